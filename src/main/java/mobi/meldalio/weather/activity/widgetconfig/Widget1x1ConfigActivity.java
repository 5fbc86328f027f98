/*
 * Configures the preview of a 1x1 weather widget showing the current temperature and an icon.
 * Shadow is on by default over a fully transparent background, and the layout switches with the
 * shadow checkbox. Each update scales the text and the icon from separate seek bars and fills them
 * from the current reading.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.alerts.WeatherFormatter;
import app.common.ThemeMode;
import app.graphics.DeviceUtils;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider;
import weather.model.Reading;

public class Widget1x1ConfigActivity extends BaseWidgetConfigActivity {

  @Override
  public int getColumns() {
    return 1;
  }

  @Override
  public int getRows() {
    return 1;
  }

  @Override
  public int getWidgetLayoutRes() {
    // The result follows the checkbox, so it changes whenever shadow is toggled.
    if (shadowCheckBox.isChecked()) {
      return R.layout.widget_layout_1x1_shadow;
    }
    return R.layout.widget_layout_1x1;
  }

  @Override
  public boolean defaultShadowChecked() {
    return true;
  }

  @Override
  public boolean showEventItems() {
    return false;
  }

  @Override
  public boolean supportsGravity() {
    return true;
  }

  @Override
  public String defaultBackgroundColor() {
    return "#00000000";
  }


  @Override
  public void updateAllPreviews() {
    super.updateAllPreviews();
    // Until weather data exists, only the base preview update runs.
    if (weatherData != null) {
      View widgetView = this.widgetView;
      ImageView ivWeatherIcon = widgetView.findViewById(R.id.ivWeatherIcon);

      // Unscaled sizes are 30sp for the temperature and 44dp for the icon, converted to pixels.
      final float tDefault = DeviceUtils.spToPx(activityContext, 30);
      final float iDefault = DeviceUtils.dpToPx(activityContext, 44);

      final float tMin = DeviceUtils.scale(BaseWidgetConfigActivity.getWidgetSize(mSeekBar.getProgress()),
          tDefault);
      final float iMin = DeviceUtils.scale(
          BaseWidgetConfigActivity.getWidgetSize(mSeekBarIcon.getProgress()), iDefault);

      Reading reading = weatherData.getCurrentData().getReading();

      TextView tvTemp = widgetView.findViewById(R.id.tvTemp);
      tvTemp.setText(WeatherFormatter.getInstance().getTemperatureValueText(reading.getTemperature()));
      tvTemp.setTextColor(getTextColorValue());
      // The size is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a second
      // time.
      tvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, tMin);

      ThemeMode themeMode = WeatherWidgetProvider.getThemeMode(activityContext, backgroundColor);
      // When the icon pack colour item is disabled, 0 is passed instead of iconColor.
      ivWeatherIcon.setImageBitmap(
          WeatherWidgetProvider.createWeatherIconBitmap(activityContext, reading, buildWidgetConfig(), themeMode,
              iMin,
              mItemIconPackColor.isEnabled() ? iconColor : 0));
    }
  }

}
