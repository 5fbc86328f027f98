package com.github.raldeto.permissive;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Headless fragment that asks for permissions once it is started, and removes itself on the
 * first resume after the answer has arrived, then passes the answer on.
 */
public final class PermissiveFragment extends Fragment {

    private static final String PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 42;

    /** Receives the answer to the request. */
    public interface ResultListener {
        void onResult(String[] permissions, int[] grantResults);
    }

    private ResultListener listener;
    private boolean requested;
    private String[] resultPermissions;
    private int[] grantResults;

    public static PermissiveFragment create(String[] permissions, ResultListener listener) {
        PermissiveFragment fragment = new PermissiveFragment();
        Bundle args = new Bundle();
        args.putStringArray(PERMISSIONS, permissions);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across a rotation, so the answer still reaches the listener.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!requested) {
            requested = true;
            requestPermissions(getArguments().getStringArray(PERMISSIONS), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        resultPermissions = permissions;
        grantResults = results;
        if (isResumed()) {
            closeWithResult();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        closeWithResult();
    }

    private void closeWithResult() {
        FragmentManager fm = getFragmentManager();
        if (fm != null && isAdded() && grantResults != null) {
            // Allowing state loss means the removal does not throw if the host has already saved
            // its state.
            fm.beginTransaction().remove(this).commitAllowingStateLoss();
            if (listener != null) {
                listener.onResult(resultPermissions, grantResults);
                listener = null;
            }
        }
    }

}
