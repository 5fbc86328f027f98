/*
 * Configures the preview of a 1x1 air-quality widget. It hides the icon size, icon pack and event
 * options, leaves setting and refresh unchecked by default, and uses a transparent background with
 * white text. Each preview update redraws the refresh and setting icons at a size scaled from the
 * seek bar. It then fetches air quality for the current location and draws the AQI bitmap into
 * ivAQI when the callback answers.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.widget.ImageView;

import app.airquality.AirQualityManager;
import app.airquality2.AirQualityResult;
import callbacks.AirQualityCallback;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.reciver.WeatherWidgetProvider1x1AQI;

public class Widget1x1AQIConfigActivity extends BaseWidgetConfigActivity {

  /**
   * Only delegates to the base class.
   */
  @Override
  protected void loadData() {
    super.loadData();
  }

  @Override
  public boolean showIconSizeItem() {
    return false;
  }

  @Override
  public boolean defaultSettingChecked() {
    return false;
  }

  @Override
  public boolean defaultRefreshChecked() {
    return false;
  }

  @Override
  public boolean showIconPackItems() {
    return false;
  }

  @Override
  public boolean showEventItems() {
    return false;
  }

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
    return R.layout.widget_layout_1x1_aqi;
  }

  @Override
  public String defaultBackgroundColor() {
    // An alpha byte of 00 makes the default background fully transparent.
    return "#00ffffff";
  }

  @Override
  public String defaultTextColor() {
    return "#ffffff";
  }


  @Override
  public void updateAllPreviews() {
    super.updateAllPreviews();

    // With no location there is nothing to fetch, so the icons and the AQI image keep whatever the
    // base update left.
    if (location == null) {
      return;
    }

    // Base sizes in pixels are 14sp for the icons and lower text bound and 28sp for the upper
    // bound; both are then scaled by the level chosen on mSeekBar.
    final float sDefault = DeviceUtils.spToPx(activityContext, 14);
    final float sMax = DeviceUtils.spToPx(activityContext, 28);
    final BaseWidgetConfigActivity.ScaleLevel widgetSize =
        BaseWidgetConfigActivity.getWidgetSize(mSeekBar.getProgress());
    final float sMin = DeviceUtils.scale(widgetSize, sDefault);
    final float sMax1 = DeviceUtils.scale(widgetSize, sMax);


    // Both icons are square with sMin on each side, tinted with textColor and shadowed when the
    // shadow box is checked.
    refreshImage.setImageBitmap(
        BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_refresh_new, sMin, sMin, textColor,
            shadowCheckBox.isChecked()));
    settingImage.setImageBitmap(
        BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_setting_new, sMin, sMin, textColor,
            shadowCheckBox.isChecked()));

    // The image is set from the callback, so it may change after this method returns. onStart and
    // onError leave the current image as it is.
    AirQualityManager.getInstance().fetch(location, new AirQualityCallback() {
      @Override
      public void onResult(final AirQualityResult airQualityResult, boolean fromCache) {
        // With no result or no current reading, the label is still drawn, with false as the US
        // standard flag and -1 in place of a value.
        if (airQualityResult == null || airQualityResult.getCurrent() == null) {
          ((ImageView) findViewById(R.id.ivAQI)).setImageBitmap(
              WeatherWidgetProvider1x1AQI.createAqiBitmap(activityContext, "AQI", widgetHeight, (int) sMin,
                  (int) sMax1, textColor, backgroundColor, shadowCheckBox.isChecked(), false, -1));
        } else {
          // The primary value is rounded to the nearest integer before drawing, so 42.6 becomes 43
          // and 42.4 becomes 42.
          double aqi = airQualityResult.getCurrent().getPrimary();
          ((ImageView) findViewById(R.id.ivAQI)).setImageBitmap(
              WeatherWidgetProvider1x1AQI.createAqiBitmap(activityContext, "AQI", widgetHeight, (int) sMin,
                  (int) sMax1, textColor, backgroundColor, shadowCheckBox.isChecked(),
                  airQualityResult.isUsStandard(), (int) Math.round(aqi)));
        }
      }

      @Override
      public void onStart() {

      }

      @Override
      public void onError(String error, boolean isNetworkFailure) {

      }
    });
  }

  /**
   * Left empty, so this screen starts no weather load of its own.
   */
  @Override
  public void loadWeatherData() {

  }

}
