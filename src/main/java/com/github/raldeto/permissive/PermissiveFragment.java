package com.github.raldeto.permissive;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Fragment that removes itself on its first resume after being added.
 */
public final class PermissiveFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        FragmentManager fm = getFragmentManager();
        if (fm != null && isAdded()) {
            // Allowing state loss means the removal does not throw if the host has already saved
            // its state.
            fm.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

}
