/*
 * Finds the eight views of a SlideHolder in its inflated item view and assigns them to the
 * holder's fields, then clears the same fields on unbind. Every lookup is required, so whichever
 * layout is passed as the source must contain all eight ids, ivStock included, or binding throws.
 * Unbind works once, and a second call throws IllegalStateException.
 */
package mobi.meldalio.weather.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wang.avi.AVLoadingIndicatorView;

import mobi.meldalio.weather.R;
import mobi.meldalio.weatherapi.view.WeatherIconView;

import butterknife.internal.Utils;

public class SlideAdapter$SlideHolder_ViewBinding implements Unbinder {
  private SlideAdapter.SlideHolder target;

  public SlideAdapter$SlideHolder_ViewBinding(SlideAdapter.SlideHolder target, View source) {
    this.target = target;

    target.ivStock = Utils.findRequiredViewAsType(source, R.id.ivStock, "field 'ivStock'", SimpleDraweeView.class);
    // The field tvTemp is found under the id tvCurrentTemp, and mItemView under itemView, so
    // renaming a field or an id must keep each pair matched.
    target.tvTemp = Utils.findRequiredViewAsType(source, R.id.tvCurrentTemp, "field 'tvTemp'", TextView.class);
    target.tvPlace = Utils.findRequiredViewAsType(source, R.id.tvPlace, "field 'tvPlace'", TextView.class);
    target.mIvAlert = Utils.findRequiredViewAsType(source, R.id.ivAlert, "field 'mIvAlert'", ImageView.class);
    target.weatherIconView = Utils.findRequiredViewAsType(source, R.id.ivWeatherIcon, "field 'weatherIconView'", WeatherIconView.class);
    target.mItemView = Utils.findRequiredViewAsType(source, R.id.itemView, "field 'mItemView'", LinearLayout.class);
    target.mAvLoading = Utils.findRequiredViewAsType(source, R.id.avLoading, "field 'mAvLoading'", AVLoadingIndicatorView.class);
    target.mIvMore = Utils.findRequiredViewAsType(source, R.id.ivMore, "field 'mIvMore'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The target is read once and nulled before its fields are cleared, so a repeated unbind fails
    // fast instead of clearing again.
    SlideAdapter.SlideHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivStock = null;
    target.tvTemp = null;
    target.tvPlace = null;
    target.mIvAlert = null;
    target.weatherIconView = null;
    target.mItemView = null;
    target.mAvLoading = null;
    target.mIvMore = null;
  }
}
