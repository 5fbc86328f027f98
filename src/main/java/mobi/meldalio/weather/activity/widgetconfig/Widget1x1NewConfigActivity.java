/*
 * Configures a one-by-one widget showing the current temperature, a max/min line from the forecast
 * and a condition icon. Each preview refresh recomputes the text sizes from the text seek bar and
 * the icon size from the icon seek bar. It then fills tvTemp, tvTempMaxMin, the two icon views and
 * the refresh and settings buttons inside widgetView.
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
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider;
import weather.model.Reading;

public class Widget1x1NewConfigActivity extends BaseWidgetConfigActivity {
  @Override
  public boolean defaultShadowChecked() {
    return true;
  }

  @Override
  public boolean showEventItems() {
    return false;
  }

  @Override
  public String defaultBackgroundColor() {
    return "#00000000";
  }

  @Override
  public int getColumns() {
    return 1;
  }

  @Override
  public int getWidgetLayoutRes() {
    // The shadow checkbox chooses between the shadowed and plain layouts.
    int res = shadowCheckBox.isChecked() ? R.layout.widget_layout_1x1_new_shadow : R.layout.widget_layout_1x1_new;
    return res;
  }

  @Override
  public int getRows() {
    return 1;
  }

  @Override
  public void updateAllPreviews() {
    super.updateAllPreviews();

    // Nothing is drawn beyond the base preview until weather data exists.
    if (weatherData == null) return;

    ImageView imageView = (ImageView) widgetView.findViewById(R.id.ivWeatherIcon);
    ImageView imageViewTmp = (ImageView) widgetView.findViewById(R.id.ivWeatherIconTmp);

    float sp18 = DeviceUtils.spToPx(activityContext, 18);
    float sp13 = DeviceUtils.spToPx(activityContext, 13);
    float dp26 = DeviceUtils.dpToPx(activityContext, 26);

    // One text level scales both the 18sp temperature and the 13sp max/min size, so they grow
    // together, while the 26dp icon follows its own seek bar.
    ScaleLevel tempLvI = getWidgetSize(mSeekBar.getProgress());
    float tempSize = DeviceUtils.scaleSize(tempLvI, sp18);
    float moodSize = DeviceUtils.scaleSize(tempLvI, sp13);

    ScaleLevel iconLvI = getWidgetSize(mSeekBarIcon.getProgress());
    float iconSize = DeviceUtils.scaleSize(iconLvI, dp26);

    Reading reading = weatherData.getSlot().getCurrent();

    TextView tv = (TextView) widgetView.findViewById(R.id.tvTemp);
    tv.setText(WeatherFormatter.getInstance().getTemperatureValueText(reading.getTemperature()));
    tv.setTextColor(textColor);
    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempSize);

    // The max/min line is optional. Any exception from the forecast lookup leaves tvTempMaxMin
    // untouched while the icon and buttons still render. Max and min come from the forecast
    // reading.
    try {
      Reading readingF = weatherData.getForecast().getReading(location.getTimeZone());

      String maxTemp = WeatherFormatter.getInstance().getTemperatureValueText(readingF.getTemperatureMax());

      String minTemp = WeatherFormatter.getInstance().getTemperatureValueText(readingF.getTemperatureMin());

      tv = (TextView) widgetView.findViewById(R.id.tvTempMaxMin);
      // Max comes first, so if the formatter gives 25 and 14 the line reads 25/14.
      tv.setText(maxTemp + "/" + minTemp);
      tv.setTextColor(textColor);
      tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, moodSize);
    } catch (Exception e) {
    }

    // The theme is derived from the chosen background colour. The icon is tinted with iconColor
    // only while the icon pack colour item is enabled; otherwise the tint is transparent.
    ThemeMode theme = WeatherWidgetProvider.getThemeMode(activityContext, backgroundColor);
    int tint = mItemIconPackColor.isEnabled() ? iconColor : Color.TRANSPARENT;
    // WeatherWidgetProvider builds the icon from the reading and the settings currently gathered
    // by buildWidgetConfig.
    Bitmap bitmap = WeatherWidgetProvider.buildWidgetIcon(activityContext, reading, buildWidgetConfig(), theme, iconSize, tint);

    imageView.setImageBitmap(bitmap);
    imageViewTmp.setImageBitmap(BitmapUtils.createColorBitmap(1, Math.round(iconSize), 0));

    // The buttons follow the max/min text size.
    refreshImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_refresh_new, moodSize, moodSize, textColor, shadowCheckBox.isChecked()));
    settingImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_setting_new, moodSize, moodSize, textColor, shadowCheckBox.isChecked()));
  }
}
