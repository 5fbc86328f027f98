/*
 * The About screen, built on BaseActivity. initData fills the version and rating texts after the
 * views are bound. Each row's handler either calls MainActivity or MainSettingsFragment, or starts
 * an intent. Store and web addresses go through openUri, which ignores the case where no installed
 * app can open them.
 */
package mobi.meldalio.weather.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import app.settings.MainSettingsFragment;
import mobi.meldalio.weather.R;

/**
 * About screen: the app version and rows to rate the app, send feedback, join the translation
 * community and share the app.
 */
public class AboutActivity extends BaseActivity {

    /**
     * These are set by view binding in BaseActivity.onCreate, which runs before initData uses
     * them.
     */
    TextView mTvVersion;
    TextView mTvRateSume;

    @Override
    protected int getLayoutId() {
        return R.layout.about_activity;
    }

    @Override
    protected int getTitleResId() {
        return R.string.about;
    }

    @Override
    protected void initData() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            mTvVersion.setText(getString(R.string.version) + " " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, only the bare version label is shown, with no number.
            mTvVersion.setText(R.string.version);
        }
        // rate_summary takes the app name as its format argument.
        mTvRateSume.setText(getString(R.string.rate_summary, getString(R.string.app_name)));
    }

    void onClickRate() {
        MainActivity.openStoreListing(this);
    }

    void onClickFeedback() {
        MainSettingsFragment.sendFeedback(this);
    }

    void onClickCommunity() {
        openUri("https://translations.example/collaboration/project?id=PROJECT_ID");
    }

    void onClickShare() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // The store address is built from this package's own name, so the shared link points to
        // the package that is installed.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, getString(R.string.share_app)));
    }

    /** The two "more apps" rows are hidden in the layout; a tap looks the row's name up in the store. */
    void onClick1Gallery() {
        openUri("market://search?q=" + Uri.encode(getString(R.string.gallery)));
    }

    void onClickCalc() {
        openUri("market://search?q=" + Uri.encode(getString(R.string.calculator)));
    }

    /**
     * A missing handler, for example no store app for a market: address, is ignored instead of
     * crashing the screen.
     */
    private void openUri(String uri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            // nothing can open it
        }
    }
}
