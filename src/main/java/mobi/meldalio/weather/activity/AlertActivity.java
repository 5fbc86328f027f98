/*
 * Lists the weather alerts for a place and shows each alert's text in a dialog on tap. The alerts,
 * the place and an in-app flag arrive as intent extras. handleIntent reads them on first load and
 * again in onNewIntent, builds the adapter and sets the toolbar title. The fromNotification flag
 * it sets is read by closeScreen and onBackPressed. When the screen was opened from outside the
 * app, these send the user to the main screen for that place instead of just leaving.
 */
package mobi.meldalio.weather.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import weather.model.Alert;
import weather.model.Location2;

import app.alerts.FontManager;
import app.alerts.AppSettings;
import billing.PremiumManager;
import app.util2.AnalyticsLogger;
import app.weather.ui.AlertAdapter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.view.weather.AdsView;

public class AlertActivity extends BaseActivity {
    private AlertAdapter adapter;
    /**
     * Matches one HTML-like tag: a '<', then any run of double-quoted strings, single-quoted
     * strings or characters other than quotes and '>', then a '>'. A '>' inside a quoted value
     * does not end the tag.
     */
    private Pattern htmlTagPattern = Pattern.compile("<(\"[^\"]*\"|'[^']*'|[^'\">])*>");

    private ArrayList<Alert> alerts;
    private Location2 placeInfo;
    /**
     * This is only ever set to true, in handleIntent, so once set it stays true for this activity
     * instance.
     */
    private boolean fromNotification = false;

    @BindView(R.id.listAlert)
    ListView mListAlert;

    /**
     * Sets extra_is_alerts_in_app so handleIntent leaves fromNotification false and close and back
     * behave normally.
     */
    public static void start3(Context context, Location2 location2, ArrayList<Alert> alerts) {
        Intent intent = new Intent(context, AlertActivity.class);
        intent.putExtra("extra_alerts", alerts);
        intent.putExtra("extra_placeinfo", location2);
        intent.putExtra("extra_is_alerts_in_app", true);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.alert_activity;
    }

    @Override
    protected int getTitleResId() {
        return R.string.weather_alerts;
    }

    @Override
    protected void loadData() {
        handleIntent(getIntent());
    }

    @Override
    protected void setupListeners() {

    }

    /**
     * Tall screens skip the base banner; onCreate shows the in-layout AdsView there instead for
     * non-premium users.
     */
    @Override
    public void loadBanner() {
        if (!AppSettings.getInstance().isTallScreen()) {
            super.loadBanner();
        }
    }

    @Override
    public void closeScreen() {
        // With a known place, a screen opened from outside the app closes by opening the main
        // screen for that place. Without a place it falls back to the base behaviour.
        if (fromNotification) {
            if (placeInfo != null) {
                SplashActivity.startMainWithPlaceId(activityContext, placeInfo.getPlaceId());
                return;
            }
        }
        super.closeScreen();
    }

    @Override
    public void onBackPressed() {
        // Uses the same routing as closeScreen, so back and close agree.
        if (fromNotification) {
            if (placeInfo != null) {
                SplashActivity.startMainWithPlaceId(activityContext, placeInfo.getPlaceId());
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ads view appears only for non-premium users on tall screens, and its remove action
        // opens the premium screen.
        if (!PremiumManager.getInstance().isPremium() && AppSettings.getInstance().isTallScreen()) {
            AdsView adsView = findViewById(R.id.adsView);
            adsView.setVisibility(View.VISIBLE);
            adsView.hideAdsImage();
            adsView.setOnClickRemove(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PremiumActivity.start(AlertActivity.this.activityContext);
                }
            });
            adsView.refreshAds();
        }
    }

    /**
     * An intent without extra_alerts leaves the screen unchanged, and a null intent finishes the
     * activity. Any exception during setup is caught. The user is then sent to the main screen for
     * the place extra if it can be read, or to the main screen without a place if it cannot. When
     * no place extra exists, the activity finishes.
     */
    private void handleIntent(Intent intent) {
        try {
            if (intent != null) {
                if (intent.hasExtra("extra_alerts")) {
                    if ("action.severe.alert".equals(intent.getAction())) {
                        AnalyticsLogger.getInstance(activityContext).logEvent("action.severe.alert");
                    }
                    if (intent.hasExtra("extra_placeinfo")) {
                        placeInfo = intent.getParcelableExtra("extra_placeinfo");
                        String headerText = getString(R.string.severe_alerts_for, placeInfo.getCityName());
                        mToolbar.setTitle(headerText);
                    }
                    // Opened from outside the app (e.g. a notification) unless this extra is set
                    if (!intent.hasExtra("extra_is_alerts_in_app")) {
                        fromNotification = true;
                    }
                    // A new adapter is built for every handled intent, so an intent arriving
                    // through onNewIntent replaces the whole shown list.
                    alerts = intent.getParcelableArrayListExtra("extra_alerts");
                    adapter = new AlertAdapter(activityContext, placeInfo, alerts);
                    mListAlert.setAdapter(adapter);

                    mListAlert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // The dialog title is the alert id and the body is its area text. The
                            // body is rendered as HTML when isHtml finds a tag: "<b>Flood</b>" is
                            // styled, while "temp < 5" stays plain text.
                            Alert alert = (Alert) adapterView.getItemAtPosition(i);
                            String description = alert.getArea();
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(activityContext)
                                    .typeface(FontManager.getInstance().getTypeface("medium"), Typeface.MONOSPACE)
                                    .title(alert.getAlertId())
                                    .titleColor(ContextCompat.getColor(activityContext, R.color.colorAccent))
                                    .content(isHtml(description) ? Html.fromHtml(description) : description)
                                    .positiveText(R.string.ok);
                            // The Detail button, which opens the alert URL with a VIEW intent, is
                            // added only when that URL is non-empty.
                            if (!TextUtils.isEmpty(alert.getUrl())) {
                                builder.negativeText(R.string.detail)
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(alert.getUrl()));
                                                startActivity(intent);
                                            }
                                        });
                            }
                            builder.show();
                        }
                    });
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            if (intent.hasExtra("extra_placeinfo")) {
                try {
                    placeInfo = intent.getParcelableExtra("extra_placeinfo");
                    SplashActivity.startMainWithPlaceId(activityContext, placeInfo.getPlaceId());
                } catch (Exception e1) {
                    SplashActivity.startMain(activityContext);
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Returns true if a tag appears anywhere in the text, not only when the whole string is HTML.
     * "a <br> b" gives true; "x > y" gives false because it has no '<'.
     */
    public boolean isHtml(String text) {
        Matcher matcher = htmlTagPattern.matcher(text);
        return matcher.find();
    }

}
