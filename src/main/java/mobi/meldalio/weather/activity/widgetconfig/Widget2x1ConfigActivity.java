/*
 * Configures a two-by-one widget showing the current temperature, today's date, the location name
 * and a condition icon. updateAllPreviews stops early when there is no data or no current reading.
 * Otherwise it sizes the texts from the text seek bar and the icon from the icon seek bar, then
 * fills widgetView and the refresh and settings buttons.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import app.alerts.WeatherFormatter;
import app.common.ThemeMode;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import app.util2.TimeFormat;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider;
import weather.model.Reading;

public class Widget2x1ConfigActivity extends BaseWidgetConfigActivity {
  @Override
  public boolean defaultShadowChecked() {
    return true;
  }

  @Override
  public int getColumns() {
    return 2;
  }

  @Override
  public int getWidgetLayoutRes() {
    int res = shadowCheckBox.isChecked() ? R.layout.widget_layout_2x1_transparent_shadow : R.layout.widget_layout_2x1_transparent;
    return res;
  }

  @Override
  public int getRows() {
    return 1;
  }

  @Override
  public void updateAllPreviews() {
    super.updateAllPreviews();

    if (weatherData == null) return;

    Reading reading = weatherData.getSlot().getCurrent();
    // Even when data exists, a slot with no current reading skips all drawing.
    if (reading == null) return;

    // Base sizes are a 28sp temperature, a 36dp icon and a 13 summary size; the summary size is
    // converted with dpToPx, not spToPx.
    final float size = DeviceUtils.spToPx(activityContext, 28);
    final float sizeIcon = DeviceUtils.dpToPx(activityContext, 36);
    final float sizeSummary = DeviceUtils.dpToPx(activityContext, 13);

    ScaleLevel valueLvI = getWidgetSize(mSeekBar.getProgress());
    float valueSize = DeviceUtils.scaleSize(valueLvI, size);

    ScaleLevel iconLvI = getWidgetSize(mSeekBarIcon.getProgress());
    float iconSize = DeviceUtils.scaleSize(iconLvI, sizeIcon);

    // The date, location name and buttons share this title size, scaled by the same text level as
    // the temperature.
    float titleSize = DeviceUtils.scaleSize(valueLvI, sizeSummary);

    TextView tvTemp = widgetView.findViewById(R.id.tvTemp);
    TextView tvDate = widgetView.findViewById(R.id.tvDate);
    TextView tvTitle = widgetView.findViewById(R.id.tvTitle);
    ImageView ivIcon = widgetView.findViewById(R.id.ivWeatherIcon);

    tvTemp.setText(WeatherFormatter.getInstance().getTemperatureValueText(reading.getTemperature()));
    tvTemp.setTextColor(textColor);
    tvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);

    // The date is for the current time in the location's time zone, not the device's, and is
    // upper-cased with the default locale.
    tvDate.setText(TimeFormat.formatShortDayAndMonth(System.currentTimeMillis(), location.getTimeZone(), getLocale()).toUpperCase());
    tvDate.setTextColor(textColor);
    tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

    tvTitle.setText(location.getName());
    tvTitle.setTextColor(textColor);
    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

    ThemeMode theme = WeatherWidgetProvider.getThemeMode(activityContext, backgroundColor);
    // The icon is tinted with iconColor only while the icon pack colour item is enabled; otherwise
    // the tint is transparent.
    int tint = mItemIconPackColor.isEnabled() ? iconColor : Color.TRANSPARENT;
    Bitmap bitmap = WeatherWidgetProvider.buildWidgetIcon(activityContext, reading, buildWidgetConfig(), theme, iconSize, tint);
    ivIcon.setImageBitmap(bitmap);

    refreshImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_refresh_new, titleSize, titleSize, textColor, shadowCheckBox.isChecked()));
    settingImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_setting_new, titleSize, titleSize, textColor, shadowCheckBox.isChecked()));
  }
}
