/*
 * Binds AirQualityActivity's three annotated fields from the inflated layout after the base
 * binding runs. Each lookup is required, so a missing id, or a wrong view class for the two typed
 * lookups, throws at bind time.
 */
package mobi.meldalio.weather.activity;

import android.view.View;

import com.wang.avi.AVLoadingIndicatorView;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.view.AirQualityView;

import butterknife.internal.Utils;

public class AirQualityActivity_ViewBinding extends BaseActivity_ViewBinding {
  private AirQualityActivity target;

  public AirQualityActivity_ViewBinding(AirQualityActivity target, View source) {
    super(target, source);
    this.target = target;
    target.mAirQualityView = Utils.findRequiredViewAsType(source, R.id.airQualityView, "field 'mAirQualityView'", AirQualityView.class);
    target.mLoadingView = Utils.findRequiredView(source, R.id.loadingView, "field 'mLoadingView'");
    target.mAVLoading = Utils.findRequiredViewAsType(source, R.id.avLoading, "field 'mAVLoading'", AVLoadingIndicatorView.class);
  }
}
