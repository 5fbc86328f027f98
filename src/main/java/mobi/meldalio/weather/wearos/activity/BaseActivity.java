/*
 * Watch screen base that points context and activity at the screen itself and calls
 * onBeforeContent before the parent onCreate runs.
 */
package mobi.meldalio.weather.wearos.activity;

import android.os.Bundle;

/**
 * Base of the watch screens: the app's screen base (layout, view binding, initViews then loadData)
 * with the screen itself as context and activity, and a hook that runs before the content is set.
 */
public abstract class BaseActivity extends mobi.meldalio.weather.activity.BaseActivity {

    public BaseActivity context;
    public BaseActivity activity;

    public void onBeforeContent() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so code the parent runs from onCreate already finds both
        // non-null.
        context = this;
        activity = this;
        onBeforeContent();
        super.onCreate(savedInstanceState);
    }
}
