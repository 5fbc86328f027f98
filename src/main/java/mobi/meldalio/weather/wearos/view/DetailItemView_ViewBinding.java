/*
 * Assigns DetailItemView's icon and text fields from source and clears them again on unbind. Each
 * lookup is required, so a layout without either id throws during construction.
 */
package mobi.meldalio.weather.wearos.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.meldalio.weather.R;

public class DetailItemView_ViewBinding implements Unbinder {
  private DetailItemView target;

  public DetailItemView_ViewBinding(DetailItemView target, View source) {
    this.target = target;
    target.mIvIcon = Utils.castView(Utils.findRequiredView(source, R.id.ivIcon, "field 'mIvIcon'"), R.id.ivIcon, "field 'mIvIcon'", ImageView.class);
    target.mTvInfo = Utils.castView(Utils.findRequiredView(source, R.id.tvInfo, "field 'mTvInfo'"), R.id.tvInfo, "field 'mTvInfo'", TextView.class);
  }

  /**
   * Nulls both fields and drops the target reference; a second call throws IllegalStateException
   * because the target is already null.
   */
  @Override
  public void unbind() {
    DetailItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvIcon = null;
    target.mTvInfo = null;
  }
}
