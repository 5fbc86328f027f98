/*
 * Shows the forecast for one place as a page inside the host's ViewPager. newInstance packs the
 * page position and place into arguments that readArguments reads back, and initViews calls
 * inflateViews to build every section view and add them in the user's order to one or two columns.
 * onResume and the retry paths call fetchWeather, and ForecastDispatcher reports back through
 * onStart and onComplete; onComplete keeps the data and bindWeatherData pushes it into each
 * section. Scroll callbacks run updateHeaderAlpha, which shares the host MainActivity's title and
 * clock with other pages. The loading flag gates fetchWeather, and event bus subscriptions rebind
 * sections when settings or premium state change.
 */
package mobi.meldalio.weather.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import billing.PremiumManager;

import butterknife.BindView;

import com.wang.avi.AVLoadingIndicatorView;

import app.alerts.GreetingManager;
import app.alerts.PlaceDatabase;
import app.alerts.PlaceManager;
import app.alerts.AppSettings;
import app.alerts.WidgetUpdater;

import app.base.AppMarker;
import app.base.PhotoChangedEvent;
import app.base.SettingChangeEvent;

import weather.forecast.ForecastDispatcher;

import app.util2.NetworkChecker;
import app.util2.WeatherMath;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import java.io.File;
import java.util.ArrayList;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.WeatherApplication;
import mobi.meldalio.weather.activity.AirQualityActivity;
import mobi.meldalio.weather.activity.BaseActivity;
import mobi.meldalio.weather.activity.ChartActivity;
import mobi.meldalio.weather.activity.DailyActivity;
import mobi.meldalio.weather.activity.DataSourceActivity;
import mobi.meldalio.weather.activity.HourlyDetailActivity;
import mobi.meldalio.weather.activity.MainActivity;
import mobi.meldalio.weather.activity.MapActivity;
import mobi.meldalio.weather.activity.NewFeaturesActivity;
import mobi.meldalio.weather.activity.PhotoFeedActivity;
import mobi.meldalio.weather.activity.PremiumActivity;
import mobi.meldalio.weather.activity.SearchPlaceActivity;
import mobi.meldalio.weather.reciver.WidgetNotificationReceiver;
import mobi.meldalio.weather.view.EmptyView;
import mobi.meldalio.weather.view.weather.AdsView;
import mobi.meldalio.weather.view.weather.AirQualityView;
import mobi.meldalio.weather.view.weather.BaseView;
import mobi.meldalio.weather.view.weather.ChartView;
import mobi.meldalio.weather.view.weather.ConditionsView;
import mobi.meldalio.weather.view.weather.DailyView;
import mobi.meldalio.weather.view.weather.DetailView;
import mobi.meldalio.weather.view.weather.HourlyView;
import mobi.meldalio.weather.view.weather.LogoView;
import mobi.meldalio.weather.view.weather.MoonView;
import mobi.meldalio.weather.view.weather.OfflineView;
import mobi.meldalio.weather.view.weather.PhotoView;
import mobi.meldalio.weather.view.weather.PollenCountViewNew;
import mobi.meldalio.weather.view.weather.RadarView;
import mobi.meldalio.weather.view.weather.SunView;
import mobi.meldalio.weather.view.weather.WindView;

import weather.model.Location2;
import weather.model.WeatherData;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.blur.ValueListener;

import app.permission.PermissionDeniedCallback;
import app.permission.PermissionGrantedCallback;

import app.common.ForecastCallback;
import app.common.WeatherConfig;

import share.ShareCallback;

import app.graphics.DeviceUtils;
import app.graphics.PermissionHelper;
import app.graphics.PreferenceStore;
import app.graphics.Tracker;
import app.graphics.ViewShareHelper;

/**
 * Implements ForecastCallback so the dispatcher can report fetch progress, scroll callbacks to
 * fade the header, a click listener shared by the offline refresh and premium buttons, and
 * ValueListener to receive the color picked from the photo.
 */
public class WeatherFragment extends BaseFragment implements ForecastCallback, ObservableScrollViewCallbacks, View.OnClickListener, ValueListener {

    /**
     * Last non-null forecast delivered to onComplete; null until the first success, and onResume,
     * hasCurrentPlace and the event handlers test it before using it.
     */
    protected WeatherData weatherData;
    /**
     * Place shown by this page, read from arguments; loadContent may change its country code or
     * time zone and save it back to PlaceDatabase.
     */
    protected Location2 placeInfo;
    /**
     * Set in loadContent; on page 0 a non-empty greeting replaces the clock in the toolbar.
     */
    protected GreetingManager placeRepository;
    /**
     * Section views are inflated in code by inflateViews, not bound, so they are null until
     * initViews runs; onDestroy null-checks some of them for that reason.
     */
    PhotoView photoView;
    ConditionsView conditionsView;
    DetailView detailView;
    HourlyView hourlyView;
    ChartView chartView;
    DailyView dailyView;
    SunView sunView;
    @BindView(R.id.avLoading)
    AVLoadingIndicatorView mAvLoading;
    @BindView(R.id.contentView)
    LinearLayout mContentView;
    @BindView(R.id.contentView2)
    LinearLayout mContentView2;
    @BindView(R.id.emptyView)
    EmptyView mEmptyView;
    @BindView(R.id.loadingView)
    FrameLayout mLoadingView;
    @BindView(R.id.scrollView)
    ObservableScrollView mScrollView;
    /**
     * Right-hand column of the two-column layout; every use checks it for null because the layout
     * may not contain it.
     */
    @BindView(R.id.scrollView2)
    ObservableScrollView mScrollView2;
    @BindView(R.id.frameScrollView2)
    FrameLayout mFrameScrollView2;

    /**
     * Root captured into an image by shareScreenshot.
     */
    @BindView(R.id.viewForShare)
    View mViewForShare;
    MoonView moonView;
    WindView windView;

    LogoView logoView;
    RadarView radarView;
    AdsView adsView;
    AirQualityView airQualityView;

    PollenCountViewNew pollenCountView;
    /**
     * Either the offline view embedded in the photo section or a separately inflated one, chosen
     * at the end of inflateViews.
     */
    OfflineView offlineView;
    /**
     * Scroll distance in pixels over which the header fades, set by updateScrollThreshold; while
     * it is 0, any scrollY of 0 or more meets it, so updateHeaderAlpha never divides by zero.
     */
    private float scrollThreshold = 0;
    /**
     * Index of this page in the host ViewPager; page 0 alone gets the greeting header, the storage
     * setup in readArguments and the host's prompt.
     */
    protected int position;
    /**
     * The clock and title views belong to MainActivity and are shared by every page; they stay
     * null when the host is another activity, and updateHeaderAlpha then returns early.
     */
    protected TextClock clockView;
    protected TextView toolbarTitleView;
    private TextView placeNameView;
    private ImageView stockView;
    protected ViewPager viewPager;
    /**
     * Notified once at the end of inflateViews, so it must be set before initViews runs to be
     * called.
     */
    private OnLayoutReadyListener layoutListener;
    /**
     * Read through isPreview while views are built and bound: preview hides ads and puts the radar
     * in preview mode, so it must be set before initViews.
     */
    public boolean previewMode = false;
    /**
     * True from onStart until onComplete; fetchWeather does nothing while it is set, so
     * reloadPlace and refreshAfterLocationChange clear it first to force a new request.
     */
    public boolean loading = false;

    public WeatherFragment() {
    }

    /**
     * Retry path for a place with coordinates: asks the dispatcher to refresh, then forces a fetch
     * that now passes the loading check.
     */
    private void reloadPlace() {
        loading = false;
        ForecastDispatcher.getInstance().refreshForecast(placeInfo);
        fetchWeather(true);
    }

    /**
     * The FileProvider authority is the package name plus ".share.provider" and must match the
     * provider the app declares, or getUriForFile throws; the read grant lets the chosen app open
     * the URI.
     */
    private void shareImage(File file) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName()
                + ".share.provider", file);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setDataAndType(uri, activity.getContentResolver().getType(uri));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share)), 104);
    }

    private void openPhotoFeed() {
        // Without a current data point there is nothing for the photo feed to show, so the tap is
        // ignored.
        if (weatherData == null || weatherData.getSlot() == null || weatherData.getSlot().getDataPoint() == null) {
            return;
        }
        Intent intent = new Intent(activity, PhotoFeedActivity.class);
        intent.putExtra("extra_photo", photoView.getPhoto());
        intent.putExtra("extra_data_point", weatherData.getSlot().getDataPoint());
        intent.putExtra("extra_placeinfo", placeInfo);
        // Started from the activity rather than the fragment, so request code 113 comes back to
        // the activity's onActivityResult.
        activity.startActivityForResult(intent, 113);
    }

    /**
     * With stock photos on, the spinner is placed under the photo's own loading area; for example
     * an action bar of 56 px and a placeholder top of 200 px give a top margin of 256 px. Reads
     * view positions, so it must run after layout, which scheduleLoadingIndicator arranges.
     */
    protected void showLoadingIndicator() {
        int actionBarSize = activity.getResources().getDimensionPixelSize(R.dimen.actionBarSizeHome);
        if (AppSettings.getInstance().isStockPhotosEnabled()) {
            int topMarginMoreThanPaddingBottom = actionBarSize + photoView.getStockLoading().getTop();
            FrameLayout.LayoutParams paramsGTJB = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsGTJB.gravity = Gravity.CENTER_HORIZONTAL;
            paramsGTJB.setMargins(0, topMarginMoreThanPaddingBottom, 0, 0);
            mAvLoading.setLayoutParams(paramsGTJB);
        }
        updateScrollThreshold();
        mAvLoading.setVisibility(View.VISIBLE);
        updateHeaderAlpha();
    }

    /**
     * Sum of the conditions section's top, the current temperature's height and the place name's
     * height; for example 300 + 120 + 40 gives 460 px. All three are 0 before layout, which is why
     * callers post this.
     */
    private void updateScrollThreshold() {
        scrollThreshold = conditionsView.getTop() + conditionsView.getTvCurrentTemp().getHeight() + placeNameView.getHeight();
    }

    /**
     * Pushes one forecast into every section, then refreshes the host, reloads ads and rewires
     * click targets. Called from onComplete and again on every settings change, so all it does
     * must tolerate repeats. Does nothing once the activity is finishing.
     */
    private void bindWeatherData(final Location2 placeInfo, final WeatherData data) {
        if (this.activity.isFinishing()) {
            return;
        }
        mLoadingView.setVisibility(View.GONE);

        // The hourly section is given the scroll view that has it as a direct child, checking the
        // second column only when it exists.
        if (mScrollView.indexOfChild(hourlyView) != -1) {
            hourlyView.attachScrollView(mScrollView);
        } else if (mScrollView2 != null) {
            if (mScrollView2.indexOfChild(hourlyView) != -1) {
                hourlyView.attachScrollView(mScrollView2);
            }
        }

        photoView.setPhotoData(placeInfo, data);
        photoView.setPhotoData(placeInfo, data);

        conditionsView.setConditionsData(placeInfo, data);
        detailView.setWeatherData(placeInfo, data);
        sunView.setWeatherData(placeInfo, data);
        chartView.setChartData(placeInfo, data);
        moonView.setWeatherData(placeInfo, data);
        hourlyView.setHourlyData(placeInfo, data);
        dailyView.setWeatherData(placeInfo, data);
        logoView.setWeatherData(placeInfo, data);
        windView.setWeatherData(placeInfo, data);
        radarView.setRadarData(placeInfo, data);
        // Air quality and pollen only get data when their layout setting is on; the other sections
        // are always bound, attached or not.
        if (AppSettings.getInstance().isAirQualityLayout()) {
            airQualityView.setAirQualityData(placeInfo, data);
        }
        if (AppSettings.getInstance().isPollenCountLayout()) {
            pollenCountView.setWeatherData(placeInfo, data);
        }
        offlineView.setWeatherData(placeInfo, data);

        // The host refreshes its side panel on every bind; only page 0 may trigger its prompt.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).updateSlideFragment();
            if (position == 0) {
                ((MainActivity) activity).showPromptIfNeeded();
            }
        }

        // Non-premium, non-preview pages reset and reload the ad on each bind.
        if (!PremiumManager.getInstance().isPremium() && !isPreview()) {
            adsView.setLoaded(false);
            adsView.refreshAds();
        }
        // Listeners are set again on each bind so they capture this bind's data and place.
        conditionsView.setMyOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DailyActivity.startWithWeather(activity, data, placeInfo);
            }
        });

        dailyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DailyActivity.startWithWeather(activity, data, placeInfo);
            }
        });

        hourlyView.setMyOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HourlyDetailActivity.startWithWeather(activity, data, placeInfo);
            }
        });

        // Unlike the others, the chart listener reads the fields at click time rather than
        // captured values.
        chartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChartActivity.startWithInfo(activity, WeatherFragment.this.placeInfo, weatherData);
            }
        });
        airQualityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AirQualityActivity.start2(activity, placeInfo);
            }
        });
        radarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapActivity.startForPlace(activity, placeInfo);
            }
        });

        // The notification permission is asked at most once: the flag is written before the
        // request, so later binds skip it whatever the user answers. If permission is already
        // held, the settings are left as they are.
        if (!PreferenceStore.getInstance().getBoolean("keyRequestNotificationPermission", false)) {
            PreferenceStore.getInstance().putBoolean("keyRequestNotificationPermission", true);
            if (!PermissionHelper.hasNotificationPermission()) {
                PermissionHelper.requestNotificationPermission(activity, new PermissionGrantedCallback() {
                    @Override
                    public void onPermissionGranted(String[] permissions) {
                        // Posted to the content view so the settings and notification refresh run
                        // on the main thread after the grant returns.
                        mContentView.post(new Runnable() {
                            @Override
                            public void run() {
                                AppSettings.getInstance().setDailyNotification(true);
                                AppSettings.getInstance().setSevereAlert(true);
                                AppSettings.getInstance().setBarNotification(true);
                                AppSettings.getInstance().cancelNotification();
                                WeatherApplication.updateNotifications(activity);
                            }
                        });
                    }
                }, new PermissionDeniedCallback() {
                    @Override
                    public void onPermissionDenied(String[] permissions) {
                        // A denial turns off all three notification kinds the grant would have
                        // turned on.
                        AppSettings.getInstance().setBarNotification(false);
                        AppSettings.getInstance().setDailyNotification(false);
                        AppSettings.getInstance().setSevereAlert(false);
                    }
                });
            }
        }
    }

    /**
     * The argument keys must match those read in readArguments.
     */
    public static WeatherFragment newInstance(int position, Location2 placeInfo) {
        WeatherFragment fragment = new WeatherFragment();
        Bundle b = new Bundle();
        b.putInt("arg_position", position);
        b.putParcelable("arg_placeinfo", placeInfo);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * When the conditions section is enabled, the spinner waits for its next layout pass so the
     * positions read in showLoadingIndicator and updateScrollThreshold are measured; otherwise it
     * runs at once.
     */
    private void scheduleLoadingIndicator() {
        if (AppSettings.getInstance().isConditionsEnabled()) {
            conditionsView.post(new Runnable() {
                @Override
                public void run() {
                    showLoadingIndicator();
                }
            });
        } else {
            showLoadingIndicator();
        }
    }

    /**
     * Shows the loading overlay, inflates every section with no parent, then adds them in the
     * order from NewFeaturesActivity.getEnabledFeatureOrder. Codes 0 to 11 each map to one section
     * and other codes are skipped; a section not in the order is inflated but never attached.
     */
    private void inflateViews() {
        mLoadingView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(activity);
        photoView = (PhotoView) inflater.inflate(R.layout.weather_photo_view, null, false);
        photoView.setPaletteCallback(this);
        conditionsView = (ConditionsView) inflater.inflate(R.layout.weather_conditions_view, null, false);
        detailView = (DetailView) inflater.inflate(R.layout.weather_detail_view, null, false);
        hourlyView = (HourlyView) inflater.inflate(R.layout.weather_hourly_view, null, false);
        chartView = (ChartView) inflater.inflate(R.layout.weather_chart_view, null, false);
        dailyView = (DailyView) inflater.inflate(R.layout.weather_daily_view, null, false);
        sunView = (SunView) inflater.inflate(R.layout.weather_sun_view, null, false);
        moonView = (MoonView) inflater.inflate(R.layout.weather_moon_view, null, false);
        windView = (WindView) inflater.inflate(R.layout.weather_wind_view, null, false);
        radarView = (RadarView) inflater.inflate(R.layout.weather_radar_view, null, false);

        airQualityView = (AirQualityView) inflater.inflate(R.layout.weather_air_quality_view, null, false);
        pollenCountView = (PollenCountViewNew) inflater.inflate(R.layout.weather_pollen_count_view_new, null, false);

        logoView = (LogoView) inflater.inflate(R.layout.weather_logo_view, null, false);

        adsView = (AdsView) inflater.inflate(R.layout.weather_ads_view, null, false);
        ArrayList<Integer> featuresOrder = NewFeaturesActivity.getEnabledFeatureOrder();
        // Two columns are used only when both right-hand containers exist and either the tablet
        // setting is on or the device is in landscape.
        if (mFrameScrollView2 != null && mContentView2 != null && (AppSettings.getInstance().isTabletLayout() || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            mFrameScrollView2.setVisibility(View.VISIBLE);
            // The first size/2 + 1 entries go left; for example 12 features put 7 left and 5
            // right, and 5 features put 3 left and 2 right.
            int middleNumber = (int) (featuresOrder.size() / 2) + 1;
            for (int i = 0; i < featuresOrder.size(); i++) {
                switch (featuresOrder.get(i)) {
                    case 0:
                        if (i < middleNumber)
                            mContentView.addView(photoView);
                        else
                            mContentView2.addView(photoView);
                        photoView.setPhotoVisibility(View.VISIBLE);
                        break;
                    case 1:
                        if (i < middleNumber)
                            mContentView.addView(conditionsView);
                        else
                            mContentView2.addView(conditionsView);
                        break;
                    case 2:
                        if (i < middleNumber)
                            mContentView.addView(detailView);
                        else
                            mContentView2.addView(detailView);
                        break;
                    case 3:
                        if (i < middleNumber)
                            mContentView.addView(hourlyView);
                        else
                            mContentView2.addView(hourlyView);
                        break;
                    case 4:
                        if (i < middleNumber)
                            mContentView.addView(dailyView);
                        else
                            mContentView2.addView(dailyView);
                        break;
                    case 5:
                        if (i < middleNumber)
                            mContentView.addView(chartView);
                        else
                            mContentView2.addView(chartView);
                        break;
                    case 6:
                        if (i < middleNumber)
                            mContentView.addView(airQualityView);
                        else
                            mContentView2.addView(airQualityView);
                        break;
                    case 7:
                        if (i < middleNumber)
                            mContentView.addView(pollenCountView);
                        else
                            mContentView2.addView(pollenCountView);
                        break;
                    case 8:
                        if (i < middleNumber)
                            mContentView.addView(sunView);
                        else
                            mContentView2.addView(sunView);
                        break;
                    case 9:
                        if (i < middleNumber)
                            mContentView.addView(moonView);
                        else
                            mContentView2.addView(moonView);
                        break;
                    case 10:
                        if (i < middleNumber)
                            mContentView.addView(windView);
                        else
                            mContentView2.addView(windView);
                        break;
                    case 11:
                        if (i < middleNumber)
                            mContentView.addView(radarView);
                        else
                            mContentView2.addView(radarView);
                        radarView.setPreviewMode(isPreview());
                        // The radar is marked second when it is at index 1 in the order, whichever
                        // column it lands in.
                        if (i == 1) {
                            radarView.markSecond();
                        }
                        break;
                }
                // Repeated after every feature so the section currently first in the right column
                // loses the top padding of its group title.
                if (mContentView2.getChildCount() > 0) {
                    BaseView baseView = ((BaseView) mContentView2.getChildAt(0));
                    int padding = getResources().getDimensionPixelSize(R.dimen.default_padding);
                    if (baseView != null && baseView.getGroupTitleView() != null) {
                        baseView.getGroupTitleView().setPadding(padding, 0, padding, padding);
                    }
                }
            }
        } else {
            // Single-column layout: every enabled section goes into the left column in order.
            for (int i = 0; i < featuresOrder.size(); i++) {
                switch (featuresOrder.get(i)) {
                    case 0:
                        mContentView.addView(photoView);
                        photoView.setPhotoVisibility(View.VISIBLE);
                        break;
                    case 1:
                        mContentView.addView(conditionsView);
                        break;
                    case 2:
                        mContentView.addView(detailView);
                        break;
                    case 3:
                        mContentView.addView(hourlyView);
                        break;
                    case 4:
                        mContentView.addView(dailyView);
                        break;
                    case 5:
                        mContentView.addView(chartView);
                        break;
                    case 6:
                        mContentView.addView(airQualityView);
                        break;
                    case 7:
                        mContentView.addView(pollenCountView);
                        break;
                    case 8:
                        mContentView.addView(sunView);
                        break;
                    case 9:
                        mContentView.addView(moonView);
                        break;
                    case 10:
                        mContentView.addView(windView);
                        break;
                    case 11:
                        mContentView.addView(radarView);
                        radarView.setPreviewMode(isPreview());
                        if (i == 1) {
                            radarView.markSecond();
                        }
                        break;
                }
            }
        }
        // If the photo leads either column and stock photos are on, its built-in offline view is
        // used; otherwise a separate one is inserted at index 0, shifting every later index in the
        // left column by one.
        if (this.mContentView.getChildAt(0) instanceof PhotoView && AppSettings.getInstance().isStockPhotosEnabled()) {
            offlineView = photoView.getViewOfflineMode();
        } else if (mContentView2 != null && mContentView2.getChildAt(0) instanceof PhotoView && AppSettings.getInstance().isStockPhotosEnabled()) {
            offlineView = photoView.getViewOfflineMode();
        } else {
            offlineView = (OfflineView) inflater.inflate(R.layout.offline_mode_layout, mContentView, false);
            mContentView.addView(offlineView, 0);
        }
        // The ad goes at index 4 without stock photos and 3 with them, clamped to the child count;
        // for example with only 2 children it is appended at index 2.
        int indexToAddAds = (!AppSettings.getInstance().isStockPhotosEnabled()) ? 4 : 3;
        if (!PremiumManager.getInstance().isPremium() && !isPreview()) {
            int childCount = mContentView.getChildCount();
            int min = Math.min(childCount, indexToAddAds);
            mContentView.addView(adsView, min);
        }

        // The logo always goes last in the left column, after the ad is placed.
        mContentView.addView(logoView);
        if (layoutListener != null) {
            layoutListener.onLayoutReady();
        }
        // Index 0 always holds the photo or the offline view, so the section at index 1 is the
        // first content section marked for its styling.
        try {
            if (mContentView.getChildAt(1) instanceof BaseView) {
                ((BaseView) mContentView.getChildAt(1)).markFirst();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Posted to the clock so the threshold and fade are computed after the pending layout; needs
     * the MainActivity clock to be set.
     */
    public void updateHeaderLayout() {
        clockView.post(new Runnable() {
            @Override
            public void run() {
                updateScrollThreshold();
                updateHeaderAlpha();
            }
        });
    }

    /**
     * The camera icon is hidden so it does not appear in the capture and is shown again on both
     * success and error; the host must be a BaseActivity for the loading dialog calls.
     */
    public void shareScreenshot() {
        photoView.getIvCamera().setVisibility(View.GONE);
        ViewShareHelper.captureView(mViewForShare, new ShareCallback() {
            @Override
            public void onError() {
                ((BaseActivity) activity).dismissLoadingDialog();
                photoView.getIvCamera().setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(File file) {
                photoView.getIvCamera().setVisibility(View.VISIBLE);
                ((BaseActivity) activity).dismissLoadingDialog();
                shareImage(file);
            }

            @Override
            public void onStart() {
                ((BaseActivity) activity).showLoadingDialog();
            }
        });
    }

    protected void setToolbarTitle(String title) {
        toolbarTitleView.setText(title);
    }

    /**
     * Adds 42 dp of bottom padding to each scroll view, leaving room below the content in preview.
     */
    public void applyPreviewPadding() {
        // modify the layout of the logo view
        logoView.setIsPreview(true);
        // set padding for the scroll view
        mScrollView.setPadding(0, 0, 0, Math.round(DeviceUtils.dpToPx(activity, 42)));
        if (mScrollView2 != null) {
            mScrollView2.setPadding(0, 0, 0, Math.round(DeviceUtils.dpToPx(activity, 42)));
        }
    }

    public void setLayoutListener(OnLayoutReadyListener listener) {
        layoutListener = listener;
    }

    public void setPlaceName(String placeName) {
        // The place name view is only set in initViews, so earlier calls are ignored.
        if (placeNameView != null) {
            placeNameView.setText(placeName);
        }
    }

    public void setPreview(boolean previewMode) {
        this.previewMode = previewMode;
    }

    /**
     * Called by the empty view's retry button when the place has no coordinates; does nothing in
     * this class.
     */
    public void retryLoad() {

    }

    /** True once the page shows a forecast for its place. */
    protected boolean hasCurrentPlace() {
        return weatherData != null;
    }

    /** No position could be found for the place: shows the failed-location state. */
    protected void onLocationUnavailable() {
        // Hides the loading overlay so the error state set by showErrorState is visible.
        mLoadingView.setVisibility(View.GONE);
        showErrorState();
    }

    /** Only the current place's page follows location updates. */
    public void restartLocationUpdates() {
    }

    /**
     * Each column is scrolled to the top only if it is not already there; the scroll is posted so
     * it runs after pending layout.
     */
    public void scrollToTop() {
        if (!isScrolledToTop()) {
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });
        }
        if (mScrollView2 != null && mScrollView2.getScrollY() != 0) {
            mScrollView2.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView2.fullScroll(ScrollView.FOCUS_UP);
                }
            });
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Force is passed straight to the dispatcher, and this fragment is the callback that receives
     * onStart and onComplete.
     */
    protected void fetchWeather(boolean force) {

        // Places without coordinates are never fetched. While a request started by onStart is in
        // flight, further calls are ignored until onComplete clears the flag.
        if (placeInfo.hasCoordinates() == false) {
            return;
        }
        if (loading) {
            return;
        }

        // The forecast arrives later through onStart and onComplete on this fragment.
        ForecastDispatcher.getInstance().fetchForecastDefault(force, placeInfo, this);

    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        updateHeaderAlpha();
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /**
     * Chooses what the shared toolbar shows and how faded it is. Only the page the pager currently
     * shows may change it, because all pages share the same title and clock.
     */
    public void updateHeaderAlpha() {
        if (toolbarTitleView == null) {
            return;
        }
        int[] locationTextTitle = new int[2];
        toolbarTitleView.getLocationOnScreen(locationTextTitle);
        int[] locationPlaceName = new int[2];
        placeNameView.getLocationOnScreen(locationPlaceName);
        if (viewPager.getCurrentItem() != this.position) {
            return;
        }
        int scrollY = mScrollView.getScrollY();
        // When the conditions section is a direct child of the second scroll view, that column's
        // offset drives the fade instead.
        if (mScrollView2 != null && mScrollView2.indexOfChild(conditionsView) != -1) {
            scrollY = mScrollView2.getScrollY();
        }
        // A smaller screen y means the toolbar title sits above the in-page place name, so the
        // name is still visible: the toolbar shows the greeting on page 0 or the clock, set to the
        // place's time zone. Once the name scrolls past, the toolbar shows the city name instead.
        if (locationTextTitle[1] < locationPlaceName[1]) {
            if (position == 0) {
                if (TextUtils.isEmpty(placeRepository.getGreeting())) {
                    toolbarTitleView.setVisibility(View.GONE);
                    clockView.setVisibility(View.VISIBLE);
                } else {
                    setToolbarTitle(placeRepository.getGreeting());
                    toolbarTitleView.setVisibility(View.VISIBLE);
                    clockView.setVisibility(View.INVISIBLE);
                }

            } else {
                setToolbarTitle(placeInfo.getCityName());
                toolbarTitleView.setVisibility(View.INVISIBLE);
                clockView.setVisibility(View.VISIBLE);
            }

            clockView.setTimeZone(placeInfo.resolveTimeZone());
            placeNameView.setVisibility(View.VISIBLE);
        } else {
            setToolbarTitle(placeInfo.getCityName());
            toolbarTitleView.setVisibility(View.VISIBLE);
            clockView.setVisibility(View.INVISIBLE);
            placeNameView.setVisibility(View.INVISIBLE);

        }
        // Below the threshold the greeting or clock fades linearly; for example a threshold of 460
        // and scrollY 115 give alpha 0.25, so the view shows at 0.75. At or past the threshold
        // nothing changes, leaving the last alpha set.
        if (scrollY >= scrollThreshold) {
        } else {
            float alpha = scrollY / scrollThreshold;

            if (position == 0 && !TextUtils.isEmpty(placeRepository.getGreeting())) {
                toolbarTitleView.setAlpha(1 - alpha);
            } else {
                clockView.setAlpha(1 - alpha);
            }
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.weather_fragment;
    }

    /**
     * Marks a request in flight; when a forecast is already shown the overlay is made transparent
     * so the old content stays visible beneath the spinner.
     */
    @Override
    public void onStart(Location2 placeInfo) {
        loading = true;
        if (weatherData != null) {
            mLoadingView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        }
        if (mLoadingView.getVisibility() == View.GONE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        if (mEmptyView.getVisibility() == View.VISIBLE) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * For page 0 with coordinates the place is handed to WeatherConfig storage; any exception from
     * that is ignored so reading arguments still completes.
     */
    @Override
    protected void readArguments(Bundle args) {
        if (args != null) {
            this.position = args.getInt("arg_position");
            this.placeInfo = args.getParcelable("arg_placeinfo");

            if (position == 0) {
                if (placeInfo.hasCoordinates()) {
                    try {
                        WeatherConfig.requireInstance().setStorage(placeInfo);
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * Records the place's time zone for Tracker, then for places with coordinates looks up a
     * missing country code and the zone name.
     */
    @Override
    protected void loadContent() {
        placeRepository = GreetingManager.getInstance();
        Tracker.setKey("timeZone", placeInfo.resolveTimeZone());

        if (placeInfo.hasCoordinates()) {
            // attempt to fetch CountryCode
            if (TextUtils.isEmpty(placeInfo.getCountryCode())) {
                PlaceManager.getInstance().fetchCountryCode(new PlaceManager.CountryCodeCallback() {
                    @Override
                    public void onCountryCode(String countryCode) {
                        // The code is stored only if the place still lacks one when the answer
                        // arrives, so a value set in the meantime is kept.
                        if (!TextUtils.isEmpty(countryCode) && TextUtils.isEmpty(placeInfo.getCountryCode())) {
                            placeInfo.setCountryCode(countryCode);
                            PlaceDatabase.getInstance().savePlace(placeInfo);
                        }
                    }
                }, placeInfo.getLatitude(), placeInfo.getLongitude());
            }
            // fetch zoneName
            PlaceManager.getInstance().fetchZoneName(new PlaceManager.ZoneNameCallback() {
                @Override
                public void onZoneName(String zoneName) {
                    try {
                        if (!TextUtils.isEmpty(zoneName)) {
                            // A new or changed zone name is saved, the header clock is updated and
                            // the forecast is fetched again because local times depend on it;
                            // exceptions are swallowed so a late callback cannot crash the page.
                            if (TextUtils.isEmpty(placeInfo.getTimeZone2()) || !zoneName.equals(placeInfo.getTimeZone2())) {
                                placeInfo.setTimeZone(zoneName);
                                PlaceDatabase.getInstance().savePlace(placeInfo);
                                updateHeaderAlpha();
                                refreshAfterLocationChange();
                            }
                        }
                    } catch (Exception e) {

                    }

                }
            }, placeInfo.getLatitude(), placeInfo.getLongitude());
        }

    }

    /**
     * inflateViews must run first because everything after it uses the section views.
     */
    @Override
    protected void initViews(View view) {
        inflateViews();
        if (activity instanceof MainActivity) {
            toolbarTitleView = ((MainActivity) activity).getTitleView();
            clockView = ((MainActivity) activity).getTimeView();
            // A setting of 0 gives "HH:mm" (14:05), any other value "h:mm aa" (2:05 PM); the other
            // format is nulled so TextClock falls back to the one set, whichever mode the system
            // uses.
            if (AppSettings.getInstance().get24HourFormat() == 0) {
                clockView.setFormat24Hour("HH:mm");
                clockView.setFormat12Hour(null);
            } else {
                clockView.setFormat24Hour(null);
                clockView.setFormat12Hour("h:mm aa");
            }

            viewPager = ((MainActivity) activity).getViewPager();
        }

        placeNameView = (TextView) conditionsView.findViewById(R.id.tvPlace);
        stockView = (ImageView) photoView.findViewById(R.id.ivStock);
        stockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPhotoFeed();
            }
        });
        photoView.getIvCamera().setOnClickListener(v -> shareScreenshot());
        adsView.setOnClickRemove(this);
        scheduleLoadingIndicator();
        mScrollView.setScrollViewCallbacks(this);
        if (mScrollView2 != null) {
            mScrollView2.setScrollViewCallbacks(this);
        }
        mEmptyView.setOnClickButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps do nothing; a failed location detection opens place search with
                // request code 100, and other errors retry with the loading overlay shown.
                if (NetworkChecker.getInstance(activity).isOnline()) {
                    if (mEmptyView.getEmptyViewType() == EmptyView.EmptyViewType.FAILED_DETECT_LOCATION) {
                        SearchPlaceActivity.startForResult(activity, SearchPlaceActivity.class, 100, true);
                    } else {
                        mEmptyView.setVisibility(View.GONE);
                        mLoadingView.setVisibility(View.VISIBLE);
                        if (placeInfo.hasCoordinates()) {
                            reloadPlace();
                        } else {
                            retryLoad();
                        }
                    }
                }
            }
        });
        // The offline view's refresh button is routed to onClick, which handles ivRefresh.
        offlineView.setOnClickRefresh(this);
    }

    /**
     * Ignored once the activity is gone. Clears the loading flag, then binds and updates widgets
     * in separate try blocks so a binding error does not stop the widget refresh; null data shows
     * the error state instead.
     */
    @Override
    public void onComplete(final Location2 placeInfo, final WeatherData data) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        loading = false;
        mLoadingView.setVisibility(View.GONE);
        if (data != null) {
            weatherData = data;

            try {
                bindWeatherData(placeInfo, data);
            } catch (Exception e) {

            }

            try {
                WidgetUpdater.update(activity, placeInfo.getPlaceId());
                // The ongoing notification is refreshed too when it follows this place.
                if (placeInfo.getPlaceId().equals(WidgetNotificationReceiver.getOnGoingLocation())) {
                    WidgetNotificationReceiver.sendManualUpdate(activity);
                }
            } catch (Exception e) {

            }
        } else {
            showErrorState();
        }

    }

    /**
     * The install and upgrade buttons open the premium screen; the offline refresh forces a fetch
     * only when online and otherwise shows a toast.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.btnInstall && id != R.id.btnUpgrade) {
            if (id == R.id.ivRefresh) {
                if (NetworkChecker.getInstance(activity).isOnline()) {
                    fetchWeather(true);
                    offlineView.setVisibility(View.GONE);
                } else {
                    Toast.makeText(activity, getString(R.string.no_internet_summary), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            PremiumActivity.start(activity);
        }
    }

    /**
     * radarView is used right after super.onCreateView, so the section views must exist by then;
     * its state is restored from the bundle nested under "arg_map_view" by onSaveInstanceState.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle mapViewSavedInstanceState = savedInstanceState != null ? savedInstanceState.getBundle("arg_map_view") : null;
        radarView.onCreate(mapViewSavedInstanceState);
        return view;
    }

    @Override
    public void onDestroy() {
        // Each view is null-checked because destruction can come before inflateViews ran.
        if (photoView != null) {
            photoView.onDestroy();
        }
        if (radarView != null) {
            radarView.onDestroy();
        }
        if (adsView != null) {
            adsView.destroy();
        }
        if (airQualityView != null) {
            airQualityView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        radarView.onLowMemory();
        super.onLowMemory();
    }

    /**
     * Forwards the pause to the sections that hold map, animation or ad resources.
     */
    @Override
    public void onPause() {
        radarView.onPause();
        windView.onPause();
        hourlyView.onPause();
        dailyView.onPause();
        adsView.onPause();
        super.onPause();
    }

    /**
     * Subscribes to PhotoChangedEvent and shows or hides the ad section to match the current
     * premium state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPremiumChangeEvent(PhotoChangedEvent event) {
        if (PremiumManager.getInstance().isPremium()) {
            if (adsView.getVisibility() == View.VISIBLE) {
                adsView.setVisibility(View.GONE);
            }
        } else {
            if (adsView.getVisibility() == View.GONE) {
                adsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * No forecast yet gives a normal fetch; if the dispatcher holds none for this place, a forced
     * fetch happens only when the shown data has expired; if it holds one, a forced fetch runs.
     */
    @Override
    public void onResume() {
        if (weatherData == null) {
            fetchWeather(false);
        } else if (!ForecastDispatcher.getInstance().hasForecast(placeInfo)) {
            if (weatherData != null && weatherData.isExpired()) {
                fetchWeather(true);
            }
        } else {
            fetchWeather(true);
        }
        radarView.onResume();
        super.onResume();
        windView.onResume();
        hourlyView.onResume();
        dailyView.onResume();
        adsView.onResume();
        chartView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The radar writes into a copy of outState that is then nested under "arg_map_view" for
        // onCreateView to read.
        Bundle mapViewSavedInstanceState = new Bundle(outState);
        radarView.onSaveInstanceState(mapViewSavedInstanceState);
        outState.putBundle("arg_map_view", mapViewSavedInstanceState);
    }

    /**
     * Only the air quality section is rebound, and only when a forecast and place exist and its
     * layout is on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingChangeAirSourceEvent(AppMarker event) {
        if (weatherData != null && placeInfo != null) {
            if (AppSettings.getInstance().isAirQualityLayout()) {
                airQualityView.setAirQualityData(placeInfo, weatherData);
            }
        }
    }

    /**
     * A settings change rebinds every section from the held forecast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingChangeEvent(SettingChangeEvent event) {
        if (weatherData != null && placeInfo != null) {
            bindWeatherData(placeInfo, weatherData);
        }
    }

    public PhotoView getPhotoView() {
        return photoView;
    }

    public Location2 getPlaceInfo() {
        return placeInfo;
    }

    /**
     * Online with coordinates shows a generic failure with retry and a link to the data source
     * screen; offline shows the no-network state; online without coordinates shows the
     * failed-location state, whose button opens place search.
     */
    public void showErrorState() {
        if (NetworkChecker.getInstance(activity).isOnline() && placeInfo.hasCoordinates()) {
            mEmptyView.setTitle(R.string.oops);
            mEmptyView.setSummary(R.string.oops_summary);
            mEmptyView.setIcon(R.drawable.ic_data_not_found);
            mEmptyView.setButtonText(R.string.retry);
            // The source label is lowercased, then passed through WeatherMath.capitalize, and
            // underlined over its full length.
            String sourceName = activity.getString(R.string.data_source).toLowerCase();
            sourceName = WeatherMath.capitalize(sourceName);
            SpannableString sourceSpannableString = new SpannableString(sourceName);
            sourceSpannableString.setSpan(new UnderlineSpan(), 0, sourceSpannableString.length(), 0);
            mEmptyView.getTvLink().setText(sourceSpannableString);
            mEmptyView.getTvLink().setVisibility(View.VISIBLE);
            mEmptyView.getTvLink().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BaseActivity.launchActivity(activity, DataSourceActivity.class);
                        }
                    });
            mEmptyView.setEmptyViewType(EmptyView.EmptyViewType.OTHERS);

        } else {
            if (!NetworkChecker.getInstance(activity).isOnline()) {
                mEmptyView.setTitle(R.string.no_internet);
                mEmptyView.setSummary(R.string.no_internet_summary);
                mEmptyView.setIcon(R.drawable.ic_no_network);
                mEmptyView.setButtonText(R.string.retry);
                mEmptyView.setEmptyViewType(EmptyView.EmptyViewType.NO_NETWORK);
            } else if (!placeInfo.hasCoordinates()) {
                mEmptyView.setTitle(R.string.oops);
                mEmptyView.setEmptyViewType(EmptyView.EmptyViewType.FAILED_DETECT_LOCATION);
                mEmptyView.setSummary(R.string.failed_to_detect_location);
                mEmptyView.setIcon(R.drawable.ic_data_not_found);
                mEmptyView.setButtonText(R.string.add_new_places);
            }
        }
        mEmptyView.setVisibility(View.VISIBLE);
    }

    public boolean isPreview() {
        return previewMode;
    }

    /**
     * Checks only the left column.
     */
    public boolean isScrolledToTop() {
        return mScrollView.getScrollY() == 0;
    }

    /**
     * Receives the color the photo section reports (registered in inflateViews) and applies it to
     * the conditions section.
     */
    @Override
    public void onValue(int color) {
        conditionsView.setColorPalette(color);
    }

    /**
     * Lets the host know when inflateViews has finished placing the sections.
     */
    public interface OnLayoutReadyListener {
        void onLayoutReady();
    }

    /**
     * Clears the loading flag, asks the dispatcher to fetch and refresh this place, then forces a
     * fetch so the new time zone or location takes effect.
     */
    public void refreshAfterLocationChange() {
        loading = false;
        ForecastDispatcher.getInstance().fetchForecast(placeInfo);
        ForecastDispatcher.getInstance().refreshForecast(placeInfo);
        fetchWeather(true);
    }
}
