package mobi.meldalio.weather.activity.widgetconfig;

import android.graphics.Color;
import android.widget.ImageView;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.worker.RadarWorkerManager;

import unnamed.ChoiceDialog;
import unnamed.ChoiceListener;
import unnamed.DimenUtils;
import unnamed.IconUtils;
import unnamed.SeekBarListener;
import unnamed.WidgetUtils;

/**
 * Configuration screen for the 4x2 radar widget; the preview is a radar image instead of weather
 * text, and the background picker is hidden.
 */
public class Widget4x2RadarConfigActivity extends BaseWidgetConfigActivity {
    public static final int DEFAULT_THEME = 0;

    @Override
    public final void onThemeSelected(int item) {
        // Theme items are 0 light, 1 dark and anything else the system theme, matching the dialog
        // order in showThemeDialog.
        if (item == 0) {
            mThemeText.setText(R.string.theme_light);
        } else if (item == 1) {
            mThemeText.setText(R.string.theme_dark);
        } else {
            mThemeText.setText(R.string.widget_theme_system);
        }
        updatePreview();
    }

    @Override
    public final void updatePreview() {
        super.updatePreview();

        // The refresh and settings icons are sized from a fixed 14sp, rounded to whole pixels, not
        // from the size seek bar.
        float iconSize = Math.round(DimenUtils.spToPx(mActivity, 14));
        int color = getThemeColor();
        mRefreshIcon.setImageBitmap(IconUtils.createIcon(mActivity,
                R.drawable.ic_refresh_new,
                iconSize,
                iconSize,
                color,
                mShadowCheckBox.isChecked()));
        mSettingIcon.setImageBitmap(IconUtils.createIcon(mActivity, R.drawable.ic_setting_new, iconSize, iconSize, color, mShadowCheckBox.isChecked()));

        ImageView ivRadar = mPreviewView.findViewById(R.id.ivRadar);
        // The system theme (2) resolves to dark (1) or light (0) from the device mode
        RadarWorkerManager.loadRadarImage(mActivity, mPlaceInfo, mThemeMode == 2 ? (WidgetUtils.isDarkMode(mActivity) ? 1 : 0) : mThemeMode, mRadarRange, mRadarFrames, new RadarImageCallback(this, ivRadar));
    }


    @Override
    public final boolean isRadarWidget() {
        return true;
    }

    @Override
    public final boolean isShadowAllowed() {
        return true;
    }

    @Override
    public final void bindListeners() {
        super.bindListeners();
        // The corner seek bar gets a listener built with 4 instead of the base one.
        mSeekBarCorner.setOnSeekBarChangeListener(new SeekBarListener(this, 4));
    }

    @Override
    public final boolean isThemeHidden() {
        return false;
    }

    @Override
    public final boolean isBorderHidden() {
        return false;
    }

    @Override
    public final boolean isCornerHidden() {
        return false;
    }

    @Override
    public final boolean isRadarHidden() {
        return false;
    }

    @Override
    public final boolean isSettingHidden() {
        return true;
    }

    @Override
    public final boolean isPreviewHidden() {
        return false;
    }

    @Override
    public final boolean isBackgroundHidden() {
        return true;
    }

    @Override
    public final void showThemeDialog() {
        ChoiceDialog dialog = new ChoiceDialog(mActivity);
        dialog.setTitle(R.string.theme);
        dialog.setItems(getString(R.string.theme_light),
                getString(R.string.theme_dark),
                getString(R.string.widget_theme_system));
        // The dialog's item positions are the theme mode values, so their order must stay light,
        // dark, system.
        dialog.setSingleChoice(mThemeMode, new ChoiceListener(17, this));
        dialog.show();
    }

    @Override
    public final String getBackgroundColor() {
        // Fully transparent, so only the radar image shows.
        return "#00FFFFFF";
    }

    @Override
    public final String getBorderColor() {
        return "#000000";
    }

    @Override
    public final String getTextColor() {
        return "#000000";
    }

    @Override
    public final int getThemeColor() {
        // Light theme draws black icons and dark theme white ones; the system theme chooses by the
        // device's dark mode.
        if (mThemeMode == 0) {
            return mActivity.getColor(R.color.colorBlack);
        } else if (mThemeMode == 1) {
            return mActivity.getColor(R.color.colorWhite);
        } else {
            return WidgetUtils.isDarkMode(mActivity) ? Color.WHITE : Color.BLACK;
        }
    }

    @Override
    public final int getSeekBarMax() {
        return 4;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.widget_layout_radar;
    }

    @Override
    public final int getColumnCount() {
        return 2;
    }
}
