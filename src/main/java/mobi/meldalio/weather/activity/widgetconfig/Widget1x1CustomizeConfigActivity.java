/*
 * Configures a one-by-one widget that shows a single chosen weather value with a title and a
 * tinted icon. setupListeners fills two parallel eleven-slot arrays of feature names and display
 * titles, shows the feature row and wires it to a single-choice dialog. A pick stores the name in
 * the inherited feature field, refreshes the label and triggers updateAllPreviews.
 * updateAllPreviews reads the current reading and renders at once, except for UV with no value or
 * for AQI, where it waits for an asynchronous fetch before calling renderWidgetViews.
 * renderWidgetViews picks the title, value and icon for the feature and sizes text and icon from
 * the two seek bars.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.airquality.AirQualityManager;
import app.airquality2.AirQualityResult;
import callbacks.AirQualityCallback;
import app.alerts.WeatherFormatter;
import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import app.util2.TimeFormat;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import mobi.meldalio.weather.R;
import uvindex.UvIndexProvider;
import uvindex.WeatherDotComProvider;
import weather.model.Reading;
import weather.model.WeatherData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Widget1x1CustomizeConfigActivity extends BaseWidgetConfigActivity {
  /**
   * Index i here and in weatherTypeTitles names the same feature, and the picker maps a chosen row
   * back through this array, so both arrays must be filled in the same order; every slot stays
   * null until setupListeners runs.
   */
  private String[] weatherTypeValues = new String[11];
  private String[] weatherTypeTitles = new String[11];

  @Override
  public boolean defaultShadowChecked() {
    return true;
  }

  @Override
  public boolean showEventItems() {
    return false;
  }

  @Override
  public boolean showIconPackItems() {
    return false;
  }

  @Override
  public String defaultBackgroundColor() {
    // Fully transparent ARGB, so by default only the text and icon show.
    return "#00000000";
  }

  @Override
  public int defaultIconPack() {
    return 3;
  }

  @Override
  public String defaultFeature() {
    return WeatherFeature.TEMP.name();
  }

  private void showWeatherTypePicker() {
    // indexOf yields -1 when the stored feature is not one of the eleven listed values, for
    // example WIND_DIR, which updateWeatherTypeLabel accepts but the picker does not offer.
    List<String> listValue = new ArrayList<>(Arrays.asList(weatherTypeValues));
    int currentIndex = listValue.indexOf(feature);

    new MaterialDialog.Builder(activityContext)
            .title(R.string.widget_gravity)
            .items(weatherTypeTitles)
            .negativeText(R.string.cancel)
            .autoDismiss(true)
            .onNegative(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction which) {
              }
            })
            .itemsCallbackSingleChoice(currentIndex, new MaterialDialog.ListCallbackSingleChoice() {
              @Override
              public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                // which is the row index into weatherTypeTitles, and it is valid for
                // weatherTypeValues only because both arrays are built in the same order.
                feature = weatherTypeValues[which];
                updateWeatherTypeLabel(feature);
                return false;
              }
            })
            .show();
  }

  private void updateWeatherTypeLabel(String typeString) {
    // valueOf throws IllegalArgumentException for a name that is not a WeatherFeature constant and
    // NullPointerException for null, so callers must pass a valid constant name.
    WeatherFeature type = WeatherFeature.valueOf(typeString);
    if (type == null) return;
    if (type == WeatherFeature.TEMP) {
      weatherTypeTitle.setText(getString(R.string.temperature));
    } else if (type == WeatherFeature.FEEL_LIKE) {
      weatherTypeTitle.setText(getString(R.string.feelslike));
    } else if (type == WeatherFeature.UV_INDEX) {
      weatherTypeTitle.setText(getString(R.string.uv));
    } else if (type == WeatherFeature.AQI) {
      weatherTypeTitle.setText(getString(R.string.air_quality));
    } else if (type == WeatherFeature.WIND_SPEED) {
      weatherTypeTitle.setText(getString(R.string.wind));
    } else if (type == WeatherFeature.WIND_DIR) {
      // WIND_DIR shares the wind title with WIND_SPEED.
      weatherTypeTitle.setText(getString(R.string.wind));
    } else if (type == WeatherFeature.HUMIDITY) {
      weatherTypeTitle.setText(getString(R.string.humidity));
    } else if (type == WeatherFeature.VISIBILITY) {
      weatherTypeTitle.setText(getString(R.string.visibility));
    } else if (type == WeatherFeature.DEW_POINT) {
      weatherTypeTitle.setText(getString(R.string.dewPoint));
    } else if (type == WeatherFeature.PRESSURE) {
      weatherTypeTitle.setText(getString(R.string.pressure));
    } else if (type == WeatherFeature.SUNRISE) {
      weatherTypeTitle.setText(getString(R.string.sunrise));
    } else if (type == WeatherFeature.SUNSET) {
      weatherTypeTitle.setText(getString(R.string.sunset));
    }
    // Runs after every label change, including the first call from setupListeners, so the preview
    // always matches the selected feature.
    updateAllPreviews();
  }

  @Override
  protected void setupListeners() {
    // The base listeners are set up first, and then the weather-type row is made visible for this
    // widget.
    super.setupListeners();
    mFrameWeatherType.setVisibility(View.VISIBLE);
    weatherTypeValues[0] = WeatherFeature.TEMP.name();
    weatherTypeValues[1] = WeatherFeature.FEEL_LIKE.name();
    weatherTypeValues[2] = WeatherFeature.UV_INDEX.name();
    weatherTypeValues[3] = WeatherFeature.AQI.name();
    weatherTypeValues[4] = WeatherFeature.WIND_SPEED.name();
    weatherTypeValues[5] = WeatherFeature.HUMIDITY.name();
    weatherTypeValues[6] = WeatherFeature.VISIBILITY.name();
    weatherTypeValues[7] = WeatherFeature.DEW_POINT.name();
    weatherTypeValues[8] = WeatherFeature.PRESSURE.name();
    weatherTypeValues[9] = WeatherFeature.SUNRISE.name();
    weatherTypeValues[10] = WeatherFeature.SUNSET.name();

    weatherTypeTitles[0] = getString(R.string.temperature);
    weatherTypeTitles[1] = getString(R.string.feelslike);
    weatherTypeTitles[2] = getString(R.string.uv);
    weatherTypeTitles[3] = getString(R.string.air_quality);
    weatherTypeTitles[4] = getString(R.string.wind);
    weatherTypeTitles[5] = getString(R.string.humidity);
    weatherTypeTitles[6] = getString(R.string.visibility);
    weatherTypeTitles[7] = getString(R.string.dewPoint);
    weatherTypeTitles[8] = getString(R.string.pressure);
    weatherTypeTitles[9] = getString(R.string.sunrise);
    weatherTypeTitles[10] = getString(R.string.sunset);

    // Shows the label for whatever feature is already held, which also renders the first preview
    // for it.
    updateWeatherTypeLabel(feature);

    mItemWidgetWeatherType.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showWeatherTypePicker();
      }
    });
  }

  @Override
  public int getColumns() {
    return 1;
  }

  @Override
  public int getWidgetLayoutRes() {
    // The shadow checkbox chooses between two layouts, so toggling it changes the layout this
    // returns.
    int res = shadowCheckBox.isChecked() ? R.layout.widget_layout_1x1_customize_shadow : R.layout.widget_layout_1x1_customize;
    return res;
  }

  @Override
  public int getRows() {
    return 1;
  }

  @Override
  public void updateAllPreviews() {
    super.updateAllPreviews();

    // With no data yet, nothing is drawn beyond what the base class drew.
    if (weatherData == null) return;
    final Reading reading = weatherData.getSlot().getCurrent();

    final WeatherFeature feature = getFeatureType();

    // The UV value is read from getPrecipChance and is fetched only when it is NaN. Rendering for
    // UV then waits for onResult, so if no result arrives this feature is not rendered in this
    // pass.
    if (feature == WeatherFeature.UV_INDEX && Double.isNaN(reading.getPrecipChance())) {
      WeatherDotComProvider.getInstance().fetch(location, new UvIndexProvider.UvIndexListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResult(double uvIndex, String link) {
          // Writes the fetched index into the reading so that renderWidgetViews, which reads
          // getPrecipChance for UV, shows it instead of N/A.
          reading.setPrecipChance(uvIndex);
          renderWidgetViews(activityContext, weatherData, feature, reading, null);
        }
      });
    } else if (feature == WeatherFeature.AQI) {
      // AQI always goes through the fetch and only onResult renders, so an error leaves the
      // preview as it was. isCache is ignored, so cached and fresh results render the same way.
      AirQualityManager.getInstance().fetch(location, new AirQualityCallback() {
        @Override
        public void onComplete() {
        }

        @Override
        public void onResult(AirQualityResult result, boolean isCache) {
          renderWidgetViews(activityContext, weatherData, feature, reading, result);
        }

        @Override
        public void onError(String message, boolean isCache) {
        }
      });
    } else {
      renderWidgetViews(activityContext, weatherData, feature, reading, null);
    }
  }

  /**
   * Fills tvSummary, tvTitle, ivIcon and ivIconTmp in widgetView, plus the refresh and settings
   * buttons. result is used only for AQI and may be null, which shows N/A.
   */
  private void renderWidgetViews(Context context, WeatherData weatherData, WeatherFeature feature, Reading reading, AirQualityResult result) {
    String title = null;
    String value = null;
    int iconRes = 0;

    final float sp17 = DeviceUtils.spToPx(context, 17);
    final float sp13 = DeviceUtils.spToPx(context, 13);
    final float dp24 = DeviceUtils.dpToPx(context, 24);

    // Starting from a 13sp title, a 17sp value and a 24dp icon, both text sizes scale by the text
    // seek bar level and the icon size by the icon seek bar level.
    ScaleLevel valueLvI = getWidgetSize(mSeekBar.getProgress());
    float titleSize = DeviceUtils.scaleSize(valueLvI, sp13);
    float valueSize = DeviceUtils.scaleSize(valueLvI, sp17);

    ScaleLevel iconLvI = getWidgetSize(mSeekBarIcon.getProgress());
    float iconSize = DeviceUtils.scaleSize(iconLvI, dp24);

    final android.content.res.Resources res = context.getResources();

    final float padding = DeviceUtils.dpToPx(context, 4);
    // This is the width left for the value after 4dp of padding on each side. For example, if 4dp
    // is 8 px and widgetWidth is 150, availableWidth is 134 px, and a value measuring 134 px or
    // more falls back to its short form.
    final float availableWidth = widgetWidth - padding * 2;

    if (feature == WeatherFeature.FEEL_LIKE) {
      title = res.getString(R.string.feelslike);
      value = WeatherFormatter.getInstance().getTemperatureValueText(reading.getWindChill());
      iconRes = R.drawable.ic_feels_like_new;
    } else if (feature == WeatherFeature.HUMIDITY) {
      title = res.getString(R.string.humidity);
      value = WeatherFormatter.getInstance().getHumidityText(reading);
      iconRes = R.drawable.ic_humidity_new;
    } else if (feature == WeatherFeature.UV_INDEX) {
      title = res.getString(R.string.uv);
      // NaN means no UV value has arrived, and it is shown as N/A.
      value = Double.isNaN(reading.getPrecipChance()) ? "N/A" : WeatherFormatter.getInstance().getUvIndexText(context, reading.getPrecipChance());
      iconRes = R.drawable.ic_uv_new;
    } else if (feature == WeatherFeature.VISIBILITY) {
      title = res.getString(R.string.visibility);
      value = WeatherFormatter.getInstance().getDistanceText(reading.getSnowfall());
      // use the shorter form when the text does not fit the widget width
      if (DeviceUtils.textWidth(value, valueSize) >= availableWidth) {
        value = WeatherFormatter.getInstance().getDistanceValueText(reading.getSnowfall());
      }
      iconRes = R.drawable.ic_visibility_new;
    } else if (feature == WeatherFeature.DEW_POINT) {
      title = res.getString(R.string.dewPoint);
      // The dew point is read from getPressure, and NaN gives N/A.
      value = Double.isNaN(reading.getPressure()) ? "N/A" : WeatherFormatter.getInstance().getTemperatureWithUnit(reading.getPressure());
      iconRes = R.drawable.ic_dewpoint_new;
    } else if (feature == WeatherFeature.PRESSURE) {
      title = res.getString(R.string.pressure);
      // Pressure is read from getFogChance. The full text is tried first, and the value-only text
      // is used when the full text would not fit.
      value = WeatherFormatter.getInstance().getPressureText(reading.getFogChance());
      if (DeviceUtils.textWidth(value, valueSize) >= availableWidth) {
        value = WeatherFormatter.getInstance().getPressureValueText(reading.getFogChance());
      }
      iconRes = R.drawable.ic_pressure_new;
    } else if (feature == WeatherFeature.AQI) {
      // Both a missing result and a result with no current entry show N/A. Otherwise the primary
      // value is rounded, so 42.6 shows as 43.
      value = result == null ? "N/A" : result.getCurrent() == null ? "N/A" : "" + Math.round(result.getCurrent().getPrimary());
      // The title is a fixed string, not a resource, so it is the same in every locale.
      title = "AQI";
      iconRes = R.drawable.ic_aqi_new_scale;
    } else if (feature == WeatherFeature.WIND_DIR || feature == WeatherFeature.WIND_SPEED) {
      title = res.getString(R.string.wind);
      // Wind speed is read from getHumidity. The short form is the rounded numeric speed, so 12.4
      // becomes 12.
      value = WeatherFormatter.getInstance().getWindSpeedText(reading.getHumidity());
      if (DeviceUtils.textWidth(value, valueSize) >= availableWidth) {
        value = "" + Math.round(WeatherFormatter.getInstance().getWindSpeedValue(reading.getHumidity()));
      }
      iconRes = R.drawable.ic_navigation;
    } else if (feature == WeatherFeature.SUNRISE) {
      title = res.getString(R.string.sunrise);
      iconRes = R.drawable.ic_sunrise_new;
      try {
        // Sunrise comes from the forecast reading for the location's time zone. Any exception from
        // the lookup or the formatting leaves the value empty, while the title and icon still
        // show.
        Reading readingF = weatherData.getForecast().getReading(location.getTimeZone());
        value = TimeFormat.formatTimeWithAmPm(readingF.getSunrise(),
                location.getTimeZone(), getLocale());
        // The fallback drops the AM/PM form and keeps only the time.
        if (DeviceUtils.textWidth(value, valueSize) >= availableWidth) {
          value = TimeFormat.formatTimeOnly(readingF.getSunrise(),
                  location.getTimeZone(), getLocale());
        }
      } catch (Exception e) {
        value = "";
      }
    } else if (feature == WeatherFeature.SUNSET) {
      title = res.getString(R.string.sunset);
      iconRes = R.drawable.ic_sunrise_new;
      try {
        // Uses the same lookup, fallback and empty-on-exception rule as sunrise, but reads
        // getSunset.
        Reading readingF = weatherData.getForecast().getReading(location.getTimeZone());
        value = TimeFormat.formatTimeWithAmPm(readingF.getSunset(),
                location.getTimeZone(), getLocale());
        if (DeviceUtils.textWidth(value, valueSize) >= availableWidth) {
          value = TimeFormat.formatTimeOnly(readingF.getSunset(),
                  location.getTimeZone(), getLocale());
        }
      } catch (Exception e) {
        value = "";
      }
    } else {
      // TEMP and any feature not matched above land here and show the current temperature.
      title = res.getString(R.string.temperature);
      value = WeatherFormatter.getInstance().getTemperatureValueText(reading.getTemperature());
      iconRes = R.drawable.ic_feels_like_new;
    }

    // Sizes are set in raw pixels because they were already converted from sp and dp and then
    // scaled.
    TextView tvValue = (TextView) widgetView.findViewById(R.id.tvSummary);
    tvValue.setTextColor(textColor);
    tvValue.setText(value);
    tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);

    TextView tvTitle = (TextView) widgetView.findViewById(R.id.tvTitle);
    tvTitle.setTextColor(textColor);
    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
    tvTitle.setText(title);

    ImageView imageView = (ImageView) widgetView.findViewById(R.id.ivIcon);
    ImageView imageViewTmp = (ImageView) widgetView.findViewById(R.id.ivIconTmp);

    // The icon is drawn at the rounded icon size in the text colour, with the shadow state taken
    // from the checkbox.
    Bitmap bitmap = BitmapUtils.createMarkerIcon(context, iconRes, Math.round(iconSize), Math.round(iconSize), textColor, shadowCheckBox.isChecked());

    // rotate the wind icon by the wind bearing when one is known
    if (feature == WeatherFeature.WIND_DIR || feature == WeatherFeature.WIND_SPEED) {
      // The bearing is read from getVisibility. When that is NaN it falls back to degrees derived
      // from the reading's cardinal direction, and if that is also NaN the arrow is left
      // unrotated. Degrees are rounded, so 247.6 rotates by 248.
      double degrees = reading.getVisibility();
      if (Double.isNaN(degrees)) {
        degrees = WeatherFormatter.cardinalToDegrees(reading);
      }
      if (!Double.isNaN(degrees)) {
        bitmap = BitmapUtils.rotateBitmap(bitmap, Math.round(degrees));
      }
    }

    // Rotation happens before trimming, so the trim fits the rotated arrow.
    imageView.setImageBitmap(BitmapUtils.trimBitmap(bitmap));
    // ivIconTmp gets a separate placeholder bitmap built from 1, the rounded icon size and colour
    // 0, not the icon itself.
    imageViewTmp.setImageBitmap(BitmapUtils.createColorBitmap(1, Math.round(iconSize), 0));


    // The refresh and settings buttons follow the title size rather than the icon seek bar, and
    // they use activityContext rather than the context parameter.
    refreshImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_refresh_new, titleSize, titleSize, textColor, shadowCheckBox.isChecked()));
    settingImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_setting_new, titleSize, titleSize, textColor, shadowCheckBox.isChecked()));
  }
}
