/*
 * onCreate sets context and activity before loading the XML, so bindPreferences and initData can
 * both use them. bindPreferences runs before initData, so the preferences it looks up exist before
 * initData fills them. Both fields point to the same activity.
 */
package app.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Base of the settings screens. onCreate loads the screen's preference XML, then runs
 * bindPreferences (look the preferences up, attach listeners) and initData (fill entries and
 * summaries), in that order.
 */
public abstract class PreferenceBaseFragment extends PreferenceFragment {

    /** The hosting activity, under the two names the screens use. */
    protected Activity context;
    protected Activity activity;

    protected abstract int getPreferencesResId();

    protected abstract void bindPreferences();

    protected abstract void initData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is non-null in onCreate, because the fragment is attached by then.
        context = getActivity();
        activity = context;
        addPreferencesFromResource(getPreferencesResId());
        bindPreferences();
        initData();
    }
}
