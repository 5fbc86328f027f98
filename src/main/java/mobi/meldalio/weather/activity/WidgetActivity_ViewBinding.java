/*
 * Butter Knife binding that runs the base bindings, then looks up the five notification views in
 * source and assigns them to the WidgetActivity fields. findRequiredViewAsType throws if an id is
 * absent or has the wrong view type.
 */
package mobi.meldalio.weather.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import mobi.meldalio.weather.R;

public class WidgetActivity_ViewBinding extends BaseActivity_ViewBinding {

  public WidgetActivity_ViewBinding(WidgetActivity target, View source) {
    super(target, source);

    target.mBottomNotification = Utils.findRequiredViewAsType(source, R.id.bottom_notification, "field 'mBottomNotification'", LinearLayout.class);
    target.mTvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessageNotification, "field 'mTvMessage'", TextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitleNotification, "field 'mTvTitle'", TextView.class);
    target.mBtn2 = Utils.findRequiredViewAsType(source, R.id.btnNotification2, "field 'mBtn2'", TextView.class);
    target.mBtn1 = Utils.findRequiredViewAsType(source, R.id.btnNotification1, "field 'mBtn1'", TextView.class);
  }
}
