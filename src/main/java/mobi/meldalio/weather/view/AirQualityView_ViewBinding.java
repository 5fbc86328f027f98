/*
 * Fills the fifteen view fields of AirQualityView by looking up ids in a source view, and clears
 * them again on unbind. All lookups happen eagerly in the constructor. The string passed with each
 * id names the field in the error raised when a required view is absent.
 */
package mobi.meldalio.weather.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.view.weather.air.AQIView;
import mobi.meldalio.weather.view.weather.air.NO2View;
import mobi.meldalio.weather.view.weather.air.O3View;
import mobi.meldalio.weather.view.weather.air.PM10View;
import mobi.meldalio.weather.view.weather.air.PM25View;
import mobi.meldalio.weather.view.weather.air.SO2View;

public class AirQualityView_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a second unbind is detected.
   */
  private AirQualityView target;

  public AirQualityView_ViewBinding(AirQualityView target, View source) {
    this.target = target;

    target.mViewAirDetail2 = Utils.findRequiredView(source, R.id.viewAirDetail2, "field 'mViewAirDetail2'");
    target.mViewAirDetail1 = Utils.findRequiredView(source, R.id.viewAirDetail, "field 'mViewAirDetail1'");
    // The AsType variants also check that the found view is of the field's declared class before
    // assigning it.
    target.mViewDetail = Utils.findRequiredViewAsType(source, R.id.viewDetail, "field 'mViewDetail'", LinearLayout.class);
    target.mViewDaily = Utils.findRequiredView(source, R.id.viewDaily, "field 'mViewDaily'");
    target.mViewHourly = Utils.findRequiredView(source, R.id.viewHourly, "field 'mViewHourly'");
    target.mViewAirForecastPM25 = Utils.findRequiredViewAsType(source, R.id.viewAirForecastPM25, "field 'mViewAirForecastPM25'", LinearLayout.class);
    target.mViewAirForecastPM10 = Utils.findRequiredViewAsType(source, R.id.viewAirForecastPM10, "field 'mViewAirForecastPM10'", LinearLayout.class);
    target.mViewAirForecastO3 = Utils.findRequiredViewAsType(source, R.id.viewAirForecastO3, "field 'mViewAirForecastO3'", LinearLayout.class);
    target.mAQIView = Utils.findRequiredViewAsType(source, R.id.aqiView, "field 'mAQIView'", AQIView.class);
    target.mPm25View = Utils.findRequiredViewAsType(source, R.id.pm25View, "field 'mPm25View'", PM25View.class);
    target.mPm10View = Utils.findRequiredViewAsType(source, R.id.pm10View, "field 'mPm10View'", PM10View.class);
    target.mO3View = Utils.findRequiredViewAsType(source, R.id.o3View, "field 'mO3View'", O3View.class);
    target.mSO2View = Utils.findRequiredViewAsType(source, R.id.so2View, "field 'mSO2View'", SO2View.class);
    target.mNO2View = Utils.findRequiredViewAsType(source, R.id.no2View, "field 'mNO2View'", NO2View.class);
    target.mTvAirDataSource = Utils.findRequiredViewAsType(source, R.id.tvAirDataSource, "field 'mTvAirDataSource'", TextView.class);
  }

  @Override
  public void unbind() {
    AirQualityView target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so the binding no longer holds the view.
    this.target = null;

    // Nulling every field drops this object's references to the child views.
    target.mViewAirDetail2 = null;
    target.mViewAirDetail1 = null;
    target.mViewDetail = null;
    target.mViewDaily = null;
    target.mViewHourly = null;
    target.mViewAirForecastPM25 = null;
    target.mViewAirForecastPM10 = null;
    target.mViewAirForecastO3 = null;
    target.mAQIView = null;
    target.mPm25View = null;
    target.mPm10View = null;
    target.mO3View = null;
    target.mSO2View = null;
    target.mNO2View = null;
    target.mTvAirDataSource = null;
  }
}
