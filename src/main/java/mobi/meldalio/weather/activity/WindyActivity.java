/*
 * Shows a Windy weather map for one place inside a WebView, with a retry screen for load errors
 * and an upgrade prompt for non-premium users. initViews reads the Location2 passed in the
 * launching intent, sets up the WebView and its client, and loads the map URL built from that
 * place. The nested client shows the loading indicator while a page loads and, when the main page
 * fails, loads a local placeholder page and reveals the empty view. The empty view's retry button
 * rebuilds the same URL from the stored place. The WebView is paused, resumed and destroyed along
 * with the activity.
 */
package mobi.meldalio.weather.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.MaterialDialog;
import com.wang.avi.AVLoadingIndicatorView;

import billing.PremiumManager;

import java.util.Locale;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.view.EmptyView;
import weather.model.Location2;

public class WindyActivity extends BaseActivity {

    WebView mWebView;

    public static String buildWindyUrl(Location2 placeInfo) {
        return String.format(Locale.ENGLISH, "https://www.windy.com/?%s,%s,5", placeInfo.getLatitude(), placeInfo.getLongitude());
    }

    EmptyView mEmptyView;

    AVLoadingIndicatorView mAVLoadingIndicatorView;

    Location2 placeInfo;

    private class WindyWebViewClient extends WebViewClient {
        // Navigation away from the loaded page is blocked
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Loads started with loadUrl from this class do not pass through here, so retry and
            // the data-source button still work.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Failed sub-resources are ignored, so one missing asset does not replace a page that
            // otherwise loaded.
            if (!request.isForMainFrame()) return;
            // Loading the placeholder page keeps the WebView's own error page from showing behind
            // the empty view.
            mWebView.loadUrl("file:///android_asset/url_empty.html");
            mEmptyView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mAVLoadingIndicatorView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mAVLoadingIndicatorView.setVisibility(View.GONE);
        }
    }

    /**
     * The click lambdas read placeInfo only when clicked, so running this before initViews assigns
     * placeInfo is fine.
     */
    private void initEmptyView() {
        mEmptyView.setTitle(R.string.oops);
        mEmptyView.setSummary(R.string.oops_summary);
        mEmptyView.setIcon(R.drawable.ic_data_not_found);

        mEmptyView.setButtonText(R.string.retry);
        mEmptyView.setButton2Text(R.string.data_source);
        mEmptyView.getButton2().setVisibility(View.VISIBLE);
        mEmptyView.setOnClickButtonListener(v -> {
            mWebView.loadUrl(buildWindyUrl(placeInfo));
            mEmptyView.setVisibility(View.GONE);
        });
        mEmptyView.setOnClickButton2Listener(v -> mWebView.loadUrl("https://www.windy.com/?about"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.windy_activity;
    }

    @Override
    protected void initViews() {
        initEmptyView();

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry a Location2 under "extra_placeinfo", because the URL
        // below is built from it.
        placeInfo = bundle.getParcelable("extra_placeinfo");

        WebSettings webSettings = mWebView.getSettings();
        mWebView.setBackgroundColor(Color.parseColor("#000000"));
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WindyWebViewClient());
        loadUrl(buildWindyUrl(placeInfo));

        // The map starts loading first, and the dialog opens on top of it.
        if (!PremiumManager.getInstance().isPremium()) showPremiumDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The activity's own teardown runs first, and then the WebView is released.
        mWebView.destroy();
    }

    final void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pauses the WebView's extra work while the activity is hidden, and onResume below
        // resumes it.
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    /**
     * "Upgrade" opens PremiumActivity and "later" only closes the dialog, leaving the map in use.
     */
    public void showPremiumDialog() {
        View viewGroup = LayoutInflater.from(mContext).inflate(R.layout.dialog_premium, null);
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(mContext);
        dialog.title(R.string.go_premium);
        dialog.customView(viewGroup, true);
        dialog.positiveText(R.string.upgrade);
        dialog.negativeText(R.string.later);
        dialog.onPositive((materialDialog, which) -> {
            PremiumActivity.start(mContext);
            materialDialog.dismiss();
        });
        dialog.onNegative((materialDialog, which) -> materialDialog.dismiss());
        // Cancelling the dialog, for example with back or an outside tap, is treated as a back
        // press on the activity rather than a quiet dismissal.
        dialog.cancelListener(materialDialog -> onBackPressed());
        dialog.show();
    }
}
