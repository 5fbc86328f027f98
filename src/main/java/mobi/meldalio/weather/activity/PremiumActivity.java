/*
 * Opens a screen that shows only the premium layout under the premium title. start launches it
 * with a plain startActivity, and openPremium makes the same call under another name.
 */
package mobi.meldalio.weather.activity;

import android.content.Context;
import android.content.Intent;

import mobi.meldalio.weather.R;

/**
 * Stand-in for the purchase screen: billing does not run here, so it only says that premium
 * cannot be bought in this build. It grants nothing.
 */
public class PremiumActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.premium_activity;
    }

    @Override
    protected int getTitleResId() {
        return R.string.premium;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, PremiumActivity.class));
    }

    public static void openPremium(Context context) {
        start(context);
    }
}
