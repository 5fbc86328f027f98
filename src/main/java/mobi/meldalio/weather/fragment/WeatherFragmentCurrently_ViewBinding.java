/*
 * Looks up the view R.id.tempMapView in the inflated layout and stores it as a MapView in the
 * fragment's mTempMapView, after the base class has done its own binding; findRequiredViewAsType
 * throws if the view is missing or is not a MapView.
 */
package mobi.meldalio.weather.fragment;

import android.view.View;

import butterknife.internal.Utils;
import com.google.android.gms.maps.MapView;

import mobi.meldalio.weather.R;

public class WeatherFragmentCurrently_ViewBinding extends WeatherFragment_ViewBinding {
  private WeatherFragmentCurrently target;

  public WeatherFragmentCurrently_ViewBinding(WeatherFragmentCurrently target, View source) {
    super(target, source);

    this.target = target;

    target.mTempMapView = Utils.findRequiredViewAsType(source, R.id.tempMapView, "field 'mTempMapView'", MapView.class);
  }
}
