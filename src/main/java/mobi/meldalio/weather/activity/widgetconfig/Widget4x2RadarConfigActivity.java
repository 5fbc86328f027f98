/*
 * Configures a 4x2 radar widget whose preview is a radar image requested from RadarWorkerManager
 * rather than drawn from a weather reading. A theme (0 light, 1 dark, 2 system) is restored from
 * the saved WidgetConfig in initViews and changed through a single-choice dialog.
 * buildWidgetConfig writes it back, and it sets both the colour of the refresh and settings icons
 * and the style of the radar image. The remaining overrides are fixed flags that tell the base
 * screen which options to show.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider;
import mobi.meldalio.weather.worker.RadarWorkerManager;
import widget.WidgetConfig;

public class Widget4x2RadarConfigActivity extends BaseWidgetConfigActivity {
    public static final int DEFAULT_THEME = 0;

    /** The theme item (its row is shown by this screen only) and the theme chosen on it. */
    private View mItemTheme;
    private TextView mThemeText;
    private int mThemeMode = DEFAULT_THEME;

    /**
     * The theme is restored before super.initViews, so any base setup that calls the overridden
     * buildWidgetConfig or updateAllPreviews sees the saved value. A missing config falls back to
     * DEFAULT_THEME. onThemeSelected runs last to set the label and redraw after setup.
     */
    @Override
    protected void initViews() {
        mItemTheme = findViewById(R.id.itemTheme);
        mThemeText = findViewById(R.id.tvTheme);
        WidgetConfig config = WidgetConfig.load(appWidgetId);
        mThemeMode = config == null ? DEFAULT_THEME : config.theme;
        mItemTheme.setVisibility(View.VISIBLE);
        super.initViews();
        onThemeSelected(mThemeMode);
    }

    /**
     * Adds the theme to the base config. initViews reads this same field back through
     * WidgetConfig.load, so a saved config restores the choice.
     */
    @Override
    public WidgetConfig buildWidgetConfig() {
        WidgetConfig config = super.buildWidgetConfig();
        config.theme = mThemeMode;
        return config;
    }

    /**
     * Any value other than 0 or 1 shows the system label, matching getThemeColor, which also
     * treats every other value as system.
     */
    public final void onThemeSelected(int item) {
        if (item == 0) {
            mThemeText.setText(R.string.theme_light);
        } else if (item == 1) {
            mThemeText.setText(R.string.theme_dark);
        } else {
            mThemeText.setText(R.string.widget_theme_system);
        }
        updateAllPreviews();
    }

    @Override
    public final void updateAllPreviews() {
        super.updateAllPreviews();
        // Without a location, neither the icons nor the radar image are drawn.
        if (location == null) return;

        // Math.round gives whole pixels, e.g. 36.75 becomes 37. Unlike the clock widgets, this
        // size ignores the seek bars.
        float iconSize = Math.round(DeviceUtils.spToPx(activityContext, 14));
        // The icons take the theme colour rather than textColor.
        int color = getThemeColor();
        refreshImage.setImageBitmap(BitmapUtils.createIconBitmap(activityContext,
                R.drawable.ic_refresh_new,
                iconSize,
                iconSize,
                color,
                shadowCheckBox.isChecked()));
        settingImage.setImageBitmap(BitmapUtils.createIconBitmap(activityContext, R.drawable.ic_setting_new, iconSize, iconSize, color, shadowCheckBox.isChecked()));

        ImageView ivRadar = widgetView.findViewById(R.id.ivRadar);
        // The system theme (2) resolves to dark (1) or light (0) from the device mode
        RadarWorkerManager.requestRadarImage(activityContext, location, mThemeMode == 2 ? (WeatherWidgetProvider.isNightMode(activityContext) ? 1 : 0) : mThemeMode, widgetWidth, widgetHeight, ivRadar::setImageBitmap);
    }


    public final boolean isRadarWidget() {
        return true;
    }

    @Override
    public final boolean showShadowItem() {
        return true;
    }

    @Override
    public final void setupListeners() {
        super.setupListeners();
        mItemTheme.setOnClickListener(v -> showThemeDialog());
    }

    public final boolean isThemeHidden() {
        return false;
    }

    public final boolean isBorderHidden() {
        return false;
    }

    public final boolean isCornerHidden() {
        return false;
    }

    public final boolean isRadarHidden() {
        return false;
    }

    public final boolean isSettingHidden() {
        return true;
    }

    public final boolean isPreviewHidden() {
        return false;
    }

    @Override
    public final boolean showBackgroundItem() {
        return false;
    }

    /**
     * The current theme is preselected. mThemeMode is stored before onThemeSelected so the redraw
     * and getThemeColor use the new choice. Returning true lets the dialog accept the selection.
     */
    public final void showThemeDialog() {
        new MaterialDialog.Builder(activityContext)
                .title(R.string.theme)
                .items(getString(R.string.theme_light),
                        getString(R.string.theme_dark),
                        getString(R.string.widget_theme_system))
                .itemsCallbackSingleChoice(mThemeMode, (dialog, itemView, which, text) -> {
                    mThemeMode = which;
                    onThemeSelected(which);
                    return true;
                })
                .show();
    }

    @Override
    public final String defaultBackgroundColor() {
        // Alpha 00 makes the default background fully transparent, and showBackgroundItem
        // returning false hides the option to change it.
        return "#00FFFFFF";
    }

    public final String getBorderColor() {
        return "#000000";
    }

    @Override
    public final String defaultTextColor() {
        return "#000000";
    }

    /**
     * The light theme gives black icons and the dark theme white. Any other value follows the
     * device night mode.
     */
    public final int getThemeColor() {
        if (mThemeMode == 0) {
            return activityContext.getColor(R.color.colorBlack);
        } else if (mThemeMode == 1) {
            return activityContext.getColor(R.color.colorWhite);
        } else {
            return WeatherWidgetProvider.isNightMode(activityContext) ? Color.WHITE : Color.BLACK;
        }
    }

    public final int getSeekBarMax() {
        return 4;
    }

    @Override
    public final int getWidgetLayoutRes() {
        return R.layout.widget_layout_radar;
    }

    @Override
    public final int getRows() {
        return 2;
    }

    @Override
    public final int getColumns() {
        return 4;
    }
}
