/*
 * The base for the app's screens. attachBaseContext applies the stored light or dark mode before
 * the context is attached, and onCreate then builds the screen and runs the hooks. Every screen
 * shares a non-cancelable progress dialog that is built on demand, along with static launch
 * helpers. onDestroy dismisses the dialog and releases the view bindings.
 */
package mobi.meldalio.weather.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.alerts.AppSettings;
import app.common.ThemeMode;

/**
 * Base of the app's screens. onCreate sets the layout from getLayoutId(), binds the views, sets up
 * the toolbar, then runs the subclass hooks: initViews, onSetupViews, setupListeners, initData,
 * loadData and loadBanner, in that order. The hooks are empty by default.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * All three fields point to this activity; they are set at the start of onCreate and are null
     * before then.
     */
    protected Activity activityContext;
    protected Activity mActivity;
    protected Context mContext;

    /**
     * These are bound as optional views by BaseActivity_ViewBinding, so either one stays null when
     * a layout lacks it.
     */
    public Toolbar mToolbar;
    public View topAdView;

    private Unbinder unbinder;
    /**
     * Created on the first showLoadingDialog and cleared on dismiss, so each screen has at most
     * one.
     */
    private Dialog loadingDialog;

    protected abstract int getLayoutId();

    /** The toolbar title, or 0 to keep the toolbar's own. */
    protected int getTitleResId() {
        return 0;
    }

    protected boolean shouldShowToolbar() {
        return true;
    }

    protected void initViews() {
    }

    protected void onSetupViews() {
    }

    protected void setupListeners() {
    }

    protected void initData() {
    }

    protected void loadData() {
    }

    public void setupLayerItems() {
    }

    /** Ads are never shown here: the ad space stays hidden. */
    public void loadBanner() {
        if (topAdView != null) {
            topAdView.setVisibility(View.GONE);
        }
    }

    /** The toolbar's back arrow. */
    public void closeScreen() {
        finish();
    }

    /** The theme chosen in the settings (values-night holds the dark colours). */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The night mode goes on the delegate before super.attachBaseContext, so the first
        // configuration already uses it. AppSettings must be initialised by then, which
        // WeatherApplication.onCreate does before any activity starts.
        getDelegate().setLocalNightMode(AppSettings.getInstance().getTheme() == ThemeMode.DARK
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        mActivity = this;
        mContext = this;
        // setContentView must come before ButterKnife.bind, because the binding looks the views up
        // in the inflated layout.
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        if (mToolbar != null) {
            if (shouldShowToolbar()) {
                if (getTitleResId() != 0) {
                    mToolbar.setTitle(getTitleResId());
                }
                mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeScreen();
                    }
                });
            } else {
                // When the toolbar is hidden, no back-arrow listener is set.
                mToolbar.setVisibility(View.GONE);
            }
        }
        initViews();
        onSetupViews();
        setupListeners();
        initData();
        loadData();
        loadBanner();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away. Unbinding then nulls the bound
        // fields, so later callbacks see null instead of stale views.
        dismissLoadingDialog();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(new ProgressBar(this));
            // Because it is not cancelable, the dialog stays until dismissLoadingDialog runs, for
            // example through hideProgress.
            loadingDialog.setCancelable(false);
        }
        // Callers are not counted, so a second show reuses the same dialog and a single dismiss
        // hides it for everyone.
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // The reference is dropped after dismiss, so the next show builds a new dialog.
            loadingDialog = null;
        }
    }

    public void showProgress() {
        showLoadingDialog();
    }

    public void hideProgress() {
        dismissLoadingDialog();
    }

    public static void launchActivity(Context context, Class<?> screen) {
        context.startActivity(new Intent(context, screen));
    }

    /**
     * An alias of launchActivity.
     */
    public static void start(Context context, Class<?> screen) {
        launchActivity(context, screen);
    }

    /**
     * The context must be an Activity; any other context makes the cast throw ClassCastException.
     */
    public static void launchActivityForResult(Context context, Class<?> screen, int requestCode) {
        ((Activity) context).startActivityForResult(new Intent(context, screen), requestCode);
    }

    /**
     * An alias of launchActivityForResult.
     */
    public static void launchForResult(Activity activity, Class<?> screen, int requestCode) {
        launchActivityForResult(activity, screen, requestCode);
    }
}
