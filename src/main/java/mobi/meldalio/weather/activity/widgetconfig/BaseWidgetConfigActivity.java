/*
 * Sets up a home-screen widget: onCreate reads the widget id and sets a cancelled result,
 * initViews fills fields and controls from saved settings or subclass defaults, loadData picks the
 * place and fetches its forecast, and each picker, checkbox or seek bar change redraws through
 * updateAllPreviews. The choices live partly in fields (colours, gravity, feature, icon pack) and
 * partly in the controls themselves (checkboxes, seek bars); buildWidgetConfig reads both. The
 * subclass hooks also decide what is saved, not only what is shown.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Locale;

import app.alerts.PlaceManager;
import app.alerts.WidgetUpdater;
import app.common.ForecastCallback;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import app.graphics.LocaleManager;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.BaseActivity;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider;
import weather.forecast.ForecastDispatcher;
import weather.model.Location2;
import weather.model.WeatherData;
import widget.WidgetConfig;

/**
 * The config screen shown when a widget is placed (APPWIDGET_CONFIGURE) or from its settings
 * button: a live preview of the widget over its settings. Subclasses give the preview layout and
 * size, the defaults and which settings show, and draw the preview in updateAllPreviews. Create
 * saves the settings under the widget id, keeps the chosen place and redraws the widget.
 */
public abstract class BaseWidgetConfigActivity extends BaseActivity {

    /**
     * A text or icon size chosen on a seek bar, smallest first with the normal size in the middle
     * (DeviceUtils.scale takes these levels).
     */
    public enum ScaleLevel {SMALLEST, SMALL, NORMAL, LARGE, LARGEST}

    /** What a one-value widget or a chart widget shows. */
    public enum WeatherFeature {
        TEMP, FEEL_LIKE, UV_INDEX, AQI, WIND_SPEED, WIND_DIR, HUMIDITY, VISIBILITY, DEW_POINT, PRESSURE,
        SUNRISE, SUNSET, CHART_PRECIP, CHART_WIND, CHART_HUMIDITY, CHART_DEWPOINT, CHART_UV_INDEX, CHART_TEMP
    }

    /**
     * Text and icon colour choices; the picker lists these strings as its items, and the chosen
     * one is parsed with Color.parseColor.
     */
    private static final String[] TEXT_COLORS = {"#ffffff", "#000000", "#9e9e9e", "#2196f3", "#f44336", "#4caf50", "#ffeb3b"};
    /**
     * Eight-digit entries carry an alpha byte, so a background can be partly or fully see-through.
     */
    private static final String[] BACKGROUND_COLORS = {"#00000000", "#40ffffff", "#EEFFFFFF", "#ffffff", "#80000000", "#000000", "#2196f3"};
    /**
     * Indexed by the gravity picker's rows, so this order must match the names built in
     * showGravityPicker.
     */
    private static final int[] GRAVITIES = {Gravity.LEFT, Gravity.CENTER, Gravity.RIGHT};
    /**
     * Cap in dp for the corner radius; getCornerRadius clamps larger seek bar values to it.
     */
    private static final int MAX_CORNER_DP = 24;

    /**
     * Views of the config layout; nothing here assigns them, yet initViews dereferences them, so
     * they must be set before it runs.
     */
    public View mItemLocation;
    public View mItemTextColor;
    public View mItemWidgetWeatherType;
    public LinearLayout mFrameWeatherType;
    public View mItemIconPack;
    public View mItemIconPackColor;
    public View mItemBackground;
    public View mItemPop;
    public View mItemGravity;
    public View mItemButtonRefresh;
    public View mItemButtonSetting;
    public View mItemButtonAlert;
    public View mItemShadow;
    public View mFrameButton;
    public Button mBtnCreate;
    public View mViewWarning;
    public View mItemEventCalendar;
    public View mItemEventClock;
    public View mLoadingView;
    public AVLoadingIndicatorView mAVLoadingIndicatorView;
    public View mViewBottom;
    public ScrollView mScrollView;
    public FrameLayout mFrameWidget;
    public SeekBar mSeekBar;
    public SeekBar mSeekBarIcon;
    public SeekBar mSeekChartHeight;
    public SeekBar mSeekBarCorner;
    public ScrollView mScrollViewBottom;
    public View mRootView;
    public View mWidgetLoading;
    public View mItemWidgetFeature;

    /**
     * Stays invalid when the intent has no widget id, which makes onCreate finish.
     */
    protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * The place for the preview and the saved widget; null shows the warning and makes Create
     * close without saving.
     */
    protected Location2 location;
    /**
     * Forecast of location; cleared on a place change so the preview never shows the old place's
     * data, and null hides the alert icon.
     */
    protected WeatherData weatherData;
    /** The preview: the widget's layout, inflated into mFrameWidget. */
    protected View widgetView;
    /**
     * Colours are ARGB ints here and are saved as eight-digit hex by toHex.
     */
    protected int textColor;
    protected int backgroundColor;
    protected int iconColor;
    protected int iconPack;
    /**
     * 0 means no gravity: the preview leaves the content's own gravity and 0 is saved.
     */
    protected int gravity;
    /**
     * Name of a WeatherFeature, or null; getFeatureType turns null or an unknown name into TEMP.
     */
    protected String feature;
    protected CheckBox shadowCheckBox;
    protected CheckBox popCheckBox;
    protected CheckBox autoRefreshCheckBox;
    protected CheckBox settingCheckBox;
    protected CheckBox alertCheckBox;
    protected CheckBox calendarCheckBox;
    protected CheckBox clockCheckBox;
    protected TextView weatherTypeTitle;
    /**
     * Looked up in the current widgetView and looked up again whenever it is re-inflated; null
     * when the layout has no such view.
     */
    protected ImageView refreshImage;
    protected ImageView settingImage;
    /** The preview size in pixels, the size of the widget on a phone home screen. */
    protected int widgetWidth;
    protected int widgetHeight;

    /**
     * Layout id that widgetView came from, so updateWidgetView can skip inflating the same layout
     * again.
     */
    private int previewLayoutRes;

    /**
     * Read on every redraw; a different id than last time makes updateWidgetView rebuild the
     * preview.
     */
    public abstract int getWidgetLayoutRes();

    /**
     * Home-screen cells; the preview takes 118 dp per row and 73 dp per column, less 16 dp each
     * way.
     */
    public abstract int getRows();

    public abstract int getColumns();

    /**
     * The default colours apply when no settings are saved, and also when a saved colour fails to
     * parse.
     */
    public String defaultBackgroundColor() {
        return "#40000000";
    }

    public String defaultTextColor() {
        return "#ffffff";
    }

    public String defaultIconColor() {
        return "#ffffff";
    }

    /** Index into app.common.PackType. */
    public int defaultIconPack() {
        return 0;
    }

    public boolean defaultShadowChecked() {
        return false;
    }

    public boolean defaultRefreshChecked() {
        return true;
    }

    public boolean defaultSettingChecked() {
        return true;
    }

    public boolean defaultPopChecked() {
        return false;
    }

    /**
     * Used only when supportsGravity is true; otherwise gravity starts at 0.
     */
    public int defaultGravity() {
        return Gravity.CENTER;
    }

    /**
     * Null, which getFeatureType reads as TEMP.
     */
    public String defaultFeature() {
        return null;
    }

    public boolean supportsGravity() {
        return false;
    }

    /**
     * Also gates saving: with event items hidden, both event flags are saved as false whatever the
     * checkboxes hold.
     */
    public boolean showEventItems() {
        return true;
    }

    public boolean showIconPackItems() {
        return true;
    }

    public boolean showIconSizeItem() {
        return true;
    }

    /**
     * Together with showIconPackItems it enables the icon colour item, and a disabled item saves a
     * null icon colour.
     */
    public boolean showIconColorItem() {
        return true;
    }

    public boolean showTextColorItem() {
        return true;
    }

    public boolean showBackgroundItem() {
        return true;
    }

    public boolean showButtonFrame() {
        return true;
    }

    public boolean showPopItem() {
        return false;
    }

    /**
     * When false, chart height is saved as 100 whatever the seek bar holds.
     */
    public boolean showChartHeight() {
        return false;
    }

    public boolean showShadowItem() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget_config;
    }

    @Override
    protected int getTitleResId() {
        return R.string.widget_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The id is read first so the cancelled result below carries it.
        Intent intent = getIntent();
        if (intent != null) {
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Backing out leaves a newly placed widget off the home screen.
        setResult(RESULT_CANCELED, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        super.onCreate(savedInstanceState);
        // No widget id means nothing to configure; super.onCreate has already run, as an activity
        // requires.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    @Override
    protected void initViews() {
        shadowCheckBox = mItemShadow.findViewById(R.id.cbShadow);
        popCheckBox = mItemPop.findViewById(R.id.cbPop);
        autoRefreshCheckBox = mItemButtonRefresh.findViewById(R.id.cbRefresh);
        settingCheckBox = mItemButtonSetting.findViewById(R.id.cbSetting);
        alertCheckBox = mItemButtonAlert.findViewById(R.id.cbAlert);
        calendarCheckBox = mItemEventCalendar.findViewById(R.id.cbEventCalendar);
        clockCheckBox = mItemEventClock.findViewById(R.id.cbEventClock);
        weatherTypeTitle = mItemWidgetWeatherType.findViewById(R.id.tvWeatherType);

        // Saved settings for this widget id, or null on first placement.
        WidgetConfig config = WidgetConfig.load(appWidgetId);
        if (config != null) {
            // A missing or malformed saved colour falls back to the subclass default.
            textColor = parseColor(config.getTextColor(), defaultTextColor());
            backgroundColor = parseColor(config.getBackgroundColor(), defaultBackgroundColor());
            iconColor = parseColor(config.getIconColor(), defaultIconColor());
            iconPack = config.getIconPack();
            gravity = config.getGravity();
            feature = config.getFeature();
            shadowCheckBox.setChecked(config.shadow);
            popCheckBox.setChecked(config.isPop());
            autoRefreshCheckBox.setChecked(config.isRefreshButton());
            settingCheckBox.setChecked(config.isSettingButton());
            alertCheckBox.setChecked(config.isAlertButton());
            calendarCheckBox.setChecked(config.isEventCalendar());
            clockCheckBox.setChecked(config.isEventClock());
            mSeekBar.setProgress(config.getTextSize());
            mSeekBarIcon.setProgress(config.getIconSize());
            mSeekChartHeight.setProgress(config.getChartHeight());
            mSeekBarCorner.setProgress(config.getCornerRadius());
        } else {
            textColor = Color.parseColor(defaultTextColor());
            backgroundColor = Color.parseColor(defaultBackgroundColor());
            iconColor = Color.parseColor(defaultIconColor());
            iconPack = defaultIconPack();
            gravity = supportsGravity() ? defaultGravity() : 0;
            feature = defaultFeature();
            shadowCheckBox.setChecked(defaultShadowChecked());
            autoRefreshCheckBox.setChecked(defaultRefreshChecked());
            settingCheckBox.setChecked(defaultSettingChecked());
            // New widgets always start with the alert button on, with no subclass hook.
            alertCheckBox.setChecked(true);
            // Size bars hold a ScaleLevel ordinal, so NORMAL puts them at 2, the middle of five.
            mSeekBar.setProgress(ScaleLevel.NORMAL.ordinal());
            mSeekBarIcon.setProgress(ScaleLevel.NORMAL.ordinal());
            // 100 is the same chart height saved when the chart item is hidden; corners start at 8
            // dp.
            mSeekChartHeight.setProgress(100);
            mSeekBarCorner.setProgress(8);
        }

        mItemTextColor.setVisibility(showTextColorItem() ? View.VISIBLE : View.GONE);
        mItemBackground.setVisibility(showBackgroundItem() ? View.VISIBLE : View.GONE);
        mItemIconPack.setVisibility(showIconPackItems() ? View.VISIBLE : View.GONE);
        mItemIconPackColor.setVisibility(showIconPackItems() && showIconColorItem() ? View.VISIBLE : View.GONE);
        // A disabled icon-colour item leaves the icons in their own colours.
        mItemIconPackColor.setEnabled(showIconPackItems() && showIconColorItem());
        mItemPop.setVisibility(showPopItem() ? View.VISIBLE : View.GONE);
        mItemGravity.setVisibility(supportsGravity() ? View.VISIBLE : View.GONE);
        mItemShadow.setVisibility(showShadowItem() ? View.VISIBLE : View.GONE);
        mFrameButton.setVisibility(showButtonFrame() ? View.VISIBLE : View.GONE);
        mItemEventCalendar.setVisibility(showEventItems() ? View.VISIBLE : View.GONE);
        mItemEventClock.setVisibility(showEventItems() ? View.VISIBLE : View.GONE);
        findViewById(R.id.viewIconSize).setVisibility(showIconSizeItem() ? View.VISIBLE : View.GONE);
        findViewById(R.id.viewChartHeight).setVisibility(showChartHeight() ? View.VISIBLE : View.GONE);
        // The warning stays hidden until loadData finds no place or a fetch returns no data.
        mFrameWeatherType.setVisibility(View.GONE);
        mViewWarning.setVisibility(View.GONE);

        // For 4 columns and 2 rows: 73×4−16 = 276 dp wide and 118×2−16 = 220 dp high, then
        // converted to pixels and rounded.
        widgetWidth = Math.round(DeviceUtils.dpToPx(this, 73 * getColumns() - 16));
        widgetHeight = Math.round(DeviceUtils.dpToPx(this, 118 * getRows() - 16));
        // Without saved settings, a default that depends on the preview size is read now.
        if (config == null) {
            popCheckBox.setChecked(defaultPopChecked());
        }
        // Runs after the size is known, because updateWidgetView lays the preview out at
        // widgetWidth by widgetHeight.
        updateColorItems();
        updateWidgetView();
    }

    @Override
    protected void setupListeners() {
        mItemLocation.setOnClickListener(v -> showLocationPicker());
        // The number selects the colour field: 0 text, 1 icon, 2 background; the icon colour
        // reuses the text palette.
        mItemTextColor.setOnClickListener(v -> showColorPicker(TEXT_COLORS, 0));
        mItemIconPackColor.setOnClickListener(v -> showColorPicker(TEXT_COLORS, 1));
        mItemBackground.setOnClickListener(v -> showColorPicker(BACKGROUND_COLORS, 2));
        mItemIconPack.setOnClickListener(v -> showIconPackPicker());
        mItemGravity.setOnClickListener(v -> showGravityPicker());

        // Calendar and clock boxes are not hooked, so toggling them changes what is saved without
        // a redraw.
        CompoundButton.OnCheckedChangeListener redraw = (button, checked) -> updateAllPreviews();
        for (CheckBox checkBox : new CheckBox[]{shadowCheckBox, popCheckBox, autoRefreshCheckBox, settingCheckBox, alertCheckBox}) {
            checkBox.setOnCheckedChangeListener(redraw);
        }
        SeekBar.OnSeekBarChangeListener seekRedraw = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set in code, as in initViews, does not redraw; only a drag by the user
                // does.
                if (fromUser) {
                    updateAllPreviews();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        for (SeekBar seekBar : new SeekBar[]{mSeekBar, mSeekBarIcon, mSeekChartHeight, mSeekBarCorner}) {
            seekBar.setOnSeekBarChangeListener(seekRedraw);
        }
    }

    /**
     * The place the widget shows (the one chosen before, else the widget's default place), then its
     * weather.
     */
    @Override
    protected void loadData() {
        String placeId = WeatherWidgetProvider.getWidgetPlaceId(appWidgetId);
        if (placeId != null) {
            location = PlaceManager.getInstance().findPlace(placeId);
        }
        // getWidgetPlace is asked only when at least one place exists; with none, location stays
        // null.
        if (location == null && !PlaceManager.getInstance().getPlaces().isEmpty()) {
            location = PlaceManager.getInstance().getWidgetPlace();
        }
        updateLocationItem();
        if (location == null) {
            mViewWarning.setVisibility(View.VISIBLE);
            return;
        }
        updateAllPreviews();
        loadWeatherData();
    }

    public void loadWeatherData() {
        if (location == null) {
            return;
        }
        mWidgetLoading.setVisibility(View.VISIBLE);
        // Snapshot of the place asked for; the callback compares it by reference with location.
        final Location2 requested = location;
        ForecastDispatcher.getInstance().fetchForecastDefault(false, requested, new ForecastCallback() {
            @Override
            public void onStart(Location2 l) {
            }

            @Override
            public void onComplete(Location2 l, WeatherData data) {
                // Drops a late result once the screen is closing or the user has picked another
                // place, so a slow old fetch cannot overwrite the new one.
                if (isFinishing() || requested != location) {
                    return;
                }
                // Only the current request hides the spinner; a dropped result leaves it for the
                // newer request.
                mWidgetLoading.setVisibility(View.GONE);
                if (data == null) {
                    mViewWarning.setVisibility(View.VISIBLE);
                    return;
                }
                mViewWarning.setVisibility(View.GONE);
                weatherData = data;
                updateAllPreviews();
            }
        });
    }

    /**
     * Brings the preview in line with the settings: the layout (which may change with the shadow),
     * background, content gravity and buttons. Subclasses then draw the weather into widgetView.
     */
    public void updateAllPreviews() {
        // The layout is brought up to date first, because the background and buttons below are
        // looked up in the possibly new widgetView.
        updateWidgetView();
        updateBackgroundImage();
        View content = widgetView.findViewById(R.id.widgetView);
        // Gravity takes effect only when the content view is a LinearLayout; with gravity 0 the
        // layout keeps its own.
        if (gravity != 0 && content instanceof LinearLayout) {
            ((LinearLayout) content).setGravity(gravity);
        }
        if (refreshImage != null) {
            refreshImage.setVisibility(autoRefreshCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        }
        if (settingImage != null) {
            settingImage.setVisibility(settingCheckBox.isChecked() ? View.VISIBLE : View.GONE);
        }
        View alert = widgetView.findViewById(R.id.ivAlert);
        if (alert != null) {
            // The alert icon needs both the checkbox and at least one alert, so it stays hidden
            // until a forecast with alerts arrives.
            boolean hasAlerts = weatherData != null && weatherData.getAlerts() != null && !weatherData.getAlerts().isEmpty();
            alert.setVisibility(alertCheckBox.isChecked() && hasAlerts ? View.VISIBLE : View.GONE);
        }
    }

    /** The widget background: the background colour with the chosen corners. */
    public void updateBackgroundImage() {
        ImageView background = widgetView.findViewById(R.id.ivBackground);
        // Layouts without a background image are left as they are.
        if (background == null) {
            return;
        }
        // Progress 30 is clamped to 24 dp and then converted to pixels; all four corners share
        // this radius.
        int radius = getCornerRadius(this, mSeekBarCorner.getProgress());
        Bitmap bitmap = BitmapUtils.createRoundedRectBitmap(widgetWidth, widgetHeight, backgroundColor, radius, radius, radius, radius);
        background.setImageBitmap(bitmap);
    }

    private void updateWidgetView() {
        int layoutRes = getWidgetLayoutRes();
        // Same layout and a preview already present: the existing view is kept, along with
        // whatever the subclass drew into it.
        if (widgetView != null && layoutRes == previewLayoutRes) {
            return;
        }
        previewLayoutRes = layoutRes;
        // The old preview is removed before the new one is added, so the frame only ever holds
        // one.
        mFrameWidget.removeAllViews();
        // Inflated with the frame as parent for its layout params but not attached; addView below
        // attaches it at the fixed preview size.
        widgetView = LayoutInflater.from(this).inflate(layoutRes, mFrameWidget, false);
        mFrameWidget.addView(widgetView, new FrameLayout.LayoutParams(widgetWidth, widgetHeight, Gravity.CENTER));
        // Button views are looked up again because the previous ones belong to the discarded
        // layout.
        refreshImage = widgetView.findViewById(R.id.ivRefresh);
        settingImage = widgetView.findViewById(R.id.ivSetting);
    }

    /** The settings as chosen on this screen. */
    public WidgetConfig buildWidgetConfig() {
        WidgetConfig config = new WidgetConfig();
        config.setTextColor(toHex(textColor));
        config.setBackgroundColor(toHex(backgroundColor));
        // A disabled icon colour item saves null, so the icons keep their own colours.
        config.setIconColor(mItemIconPackColor.isEnabled() ? toHex(iconColor) : null);
        config.setIconPack(iconPack);
        config.setShadow(shadowCheckBox.isChecked());
        config.setPop(popCheckBox.isChecked());
        config.setRefreshButton(autoRefreshCheckBox.isChecked());
        config.setSettingButton(settingCheckBox.isChecked());
        config.setAlertButton(alertCheckBox.isChecked());
        // Hidden event items save false even if their boxes are checked.
        config.setEventCalendar(showEventItems() && calendarCheckBox.isChecked());
        config.setEventClock(showEventItems() && clockCheckBox.isChecked());
        config.setTextSize(mSeekBar.getProgress());
        config.setIconSize(mSeekBarIcon.getProgress());
        config.setChartHeight(showChartHeight() ? mSeekChartHeight.getProgress() : 100);
        config.setCornerRadius(mSeekBarCorner.getProgress());
        // Widgets without gravity support always save 0.
        config.setGravity(supportsGravity() ? gravity : 0);
        config.setFeature(feature);
        return config;
    }

    public void onClickCreate() {
        // With no place, the cancelled result set in onCreate stands, so a newly placed widget is
        // not added.
        if (location == null) {
            finish();
            return;
        }
        // The settings and the place id are stored before RESULT_OK and before the widget update
        // is requested.
        buildWidgetConfig().save(appWidgetId);
        WeatherWidgetProvider.setWidgetPlaceId(appWidgetId, location.getPlaceId());
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        WidgetUpdater.update(this, location.getPlaceId());
        finish();
    }

    public Locale getLocale() {
        return LocaleManager.getInstance().getLocale();
    }

    public int getTextColorValue() {
        return textColor;
    }

    /**
     * valueOf throws on null and on unknown names, and both give TEMP; "HUMIDITY" gives HUMIDITY,
     * "foo" gives TEMP.
     */
    public WeatherFeature getFeatureType() {
        try {
            return WeatherFeature.valueOf(feature);
        } catch (Exception e) {
            return WeatherFeature.TEMP;
        }
    }

    /**
     * Same as getWidgetSize.
     */
    public ScaleLevel getTextStyle(int progress) {
        return getWidgetSize(progress);
    }

    /** The size level of a size seek bar's progress. */
    public static ScaleLevel getWidgetSize(int progress) {
        ScaleLevel[] levels = ScaleLevel.values();
        // Progress is clamped to the level range: −1 gives SMALLEST, 2 gives NORMAL, 7 gives
        // LARGEST.
        return levels[Math.max(0, Math.min(levels.length - 1, progress))];
    }

    /** The corner radius in pixels of the corner seek bar's progress (dp). */
    public static int getCornerRadius(android.content.Context context, int progress) {
        return Math.round(DeviceUtils.dpToPx(context, Math.min(progress, MAX_CORNER_DP)));
    }

    /**
     * Static so callers without this activity can read a widget's settings; same as
     * WidgetConfig.load.
     */
    public static WidgetConfig loadWidgetConfig(int appWidgetId) {
        return WidgetConfig.load(appWidgetId);
    }

    private void showLocationPicker() {
        final ArrayList<Location2> places = PlaceManager.getInstance().getPlaces();
        // With no places the picker does not open.
        if (places == null || places.isEmpty()) {
            return;
        }
        String[] names = new String[places.size()];
        // Stays −1 when the current place is not in the list, so nothing is preselected.
        int selected = -1;
        for (int i = 0; i < places.size(); i++) {
            names[i] = placeName(places.get(i));
            // Matched by place id rather than by reference.
            if (location != null && places.get(i).getPlaceId().equals(location.getPlaceId())) {
                selected = i;
            }
        }
        new MaterialDialog.Builder(this)
                .title(R.string.widget_location)
                .items(names)
                .negativeText(R.string.cancel)
                .itemsCallbackSingleChoice(selected, (dialog, itemView, which, text) -> {
                    // Old weather is cleared, the preview redraws without it, then a fetch starts
                    // for the new place.
                    location = places.get(which);
                    weatherData = null;
                    updateLocationItem();
                    updateAllPreviews();
                    loadWeatherData();
                    return true;
                })
                .show();
    }

    /** which: 0 text, 1 icon, 2 background. */
    private void showColorPicker(final String[] colors, final int which) {
        // Each pick sets only the field chosen by which and then refreshes the swatches and the
        // preview.
        new MaterialDialog.Builder(this)
                .title(which == 2 ? R.string.widget_background : which == 1 ? R.string.widget_icon_color : R.string.widget_text_color)
                .items((CharSequence[]) colors)
                .negativeText(R.string.cancel)
                .itemsCallbackSingleChoice(-1, (dialog, itemView, position, text) -> {
                    int color = Color.parseColor(colors[position]);
                    if (which == 0) {
                        textColor = color;
                    } else if (which == 1) {
                        iconColor = color;
                    } else {
                        backgroundColor = color;
                    }
                    updateColorItems();
                    updateAllPreviews();
                    return true;
                })
                .show();
    }

    private void showIconPackPicker() {
        // Names are numbered from 1 while iconPack is 0-based, so pack 0 is listed as "1".
        final int count = app.common.PackType.values().length;
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = getString(R.string.widget_icon_pack_number, i + 1);
        }
        new MaterialDialog.Builder(this)
                .title(R.string.widget_icon_pack)
                .items(names)
                .negativeText(R.string.cancel)
                .itemsCallbackSingleChoice(iconPack, (dialog, itemView, which, text) -> {
                    iconPack = which;
                    updateColorItems();
                    updateAllPreviews();
                    return true;
                })
                .show();
    }

    private void showGravityPicker() {
        String[] names = {getString(R.string.widget_gravity_left), getString(R.string.widget_gravity_center), getString(R.string.widget_gravity_right)};
        // Stays −1 when gravity is 0 or not in GRAVITIES, so nothing is preselected.
        int selected = -1;
        for (int i = 0; i < GRAVITIES.length; i++) {
            if (GRAVITIES[i] == gravity) {
                selected = i;
            }
        }
        new MaterialDialog.Builder(this)
                .title(R.string.widget_gravity)
                .items(names)
                .negativeText(R.string.cancel)
                .itemsCallbackSingleChoice(selected, (dialog, itemView, which, text) -> {
                    gravity = GRAVITIES[which];
                    updateAllPreviews();
                    return true;
                })
                .show();
    }

    /**
     * The swatches and the icon pack label mirror the fields and must be refreshed after each
     * pick.
     */
    private void updateColorItems() {
        mItemTextColor.findViewById(R.id.viewTextColor).setBackgroundColor(textColor);
        mItemBackground.findViewById(R.id.viewBackgroundColor).setBackgroundColor(backgroundColor);
        mItemIconPackColor.findViewById(R.id.viewIconColor).setBackgroundColor(iconColor);
        ((TextView) mItemIconPack.findViewById(R.id.tvIconPack)).setText(getString(R.string.widget_icon_pack_number, iconPack + 1));
    }

    private void updateLocationItem() {
        ((TextView) mItemLocation.findViewById(R.id.tvLocation)).setText(location == null ? "" : placeName(location));
    }

    private static String placeName(Location2 place) {
        // The city name is preferred; an empty one falls back to the place name.
        return TextUtils.isEmpty(place.getCityName()) ? place.getName() : place.getCityName();
    }

    /**
     * The fallback must itself parse, since its exception is not caught.
     */
    private static int parseColor(String color, String fallback) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.parseColor(fallback);
        }
    }

    private static String toHex(int color) {
        // %08X prints the int as unsigned hex, so opaque white (−1) becomes "#FFFFFFFF", which
        // Color.parseColor reads back; Locale.ROOT keeps the digits ASCII.
        return String.format(Locale.ROOT, "#%08X", color);
    }
}
