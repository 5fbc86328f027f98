/*
 * Base for the app's fragments: onCreateView inflates the subclass's layout and binds its views
 * with ButterKnife, then calls readArguments, initViews and loadContent in that order. onCreate
 * keeps the host as an AppCompatActivity and turns on the options menu. Subclasses that return
 * true from isEventBusEnabled stay registered with the default EventBus from onStart to onStop.
 */
package mobi.meldalio.weather.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {

    protected AppCompatActivity activity;

    protected abstract int getLayoutId();

    protected abstract void readArguments(Bundle arguments);

    protected abstract void loadContent();

    protected abstract void initViews(View view);

    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host is not an AppCompatActivity; subclasses
        // use this field as their context.
        activity = (AppCompatActivity) getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Bound fields must be set before initViews and loadContent touch them.
        ButterKnife.bind(this, view);
        readArguments(getArguments());
        initViews(view);
        loadContent();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isEventBusEnabled()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop mirrors registering after super.onStart.
        if (isEventBusEnabled()) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }
}
