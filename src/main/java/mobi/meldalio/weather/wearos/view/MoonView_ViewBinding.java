/*
 * Binds MoonView's three fields from source after the base binding runs; no cast is needed because
 * the fields are plain View, and a missing id throws.
 */
package mobi.meldalio.weather.wearos.view;

import android.view.View;

import butterknife.internal.Utils;

import mobi.meldalio.weather.R;

public class MoonView_ViewBinding extends BaseView_ViewBinding {
  public MoonView_ViewBinding(MoonView target, View source) {
    super(target, source);

    target.mMoonView1 = Utils.findRequiredView(source, R.id.moonView1, "field 'mMoonView1'");
    target.mMoonView2 = Utils.findRequiredView(source, R.id.moonView2, "field 'mMoonView2'");
    target.mMoonView3 = Utils.findRequiredView(source, R.id.moonView3, "field 'mMoonView3'");
  }
}
