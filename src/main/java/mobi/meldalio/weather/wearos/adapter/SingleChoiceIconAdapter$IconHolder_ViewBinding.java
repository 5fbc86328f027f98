/*
 * Connects the four icon views and the radio button of an IconHolder row to the holder, and
 * disconnects them. Every lookup is by id inside the source view, is required, and casts the view
 * to its declared class, so a row layout missing any of the five ids fails when the binding is
 * built. unbind nulls all five fields and the target; a second call throws.
 */
package mobi.meldalio.weather.wearos.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import mobi.meldalio.weather.R;

public class SingleChoiceIconAdapter$IconHolder_ViewBinding implements Unbinder {
  private SingleChoiceIconAdapter.IconHolder target;

  public SingleChoiceIconAdapter$IconHolder_ViewBinding(
      SingleChoiceIconAdapter.IconHolder target, View source) {
    this.target = target;
    target.ivIcon1 = Utils.castView(Utils.findRequiredView(source, R.id.ivIcon1, "field 'ivIcon1'"), R.id.ivIcon1, "field 'ivIcon1'", ImageView.class);
    target.ivIcon2 = Utils.castView(Utils.findRequiredView(source, R.id.ivIcon2, "field 'ivIcon2'"), R.id.ivIcon2, "field 'ivIcon2'", ImageView.class);
    target.ivIcon3 = Utils.castView(Utils.findRequiredView(source, R.id.ivIcon3, "field 'ivIcon3'"), R.id.ivIcon3, "field 'ivIcon3'", ImageView.class);
    target.ivIcon4 = Utils.castView(Utils.findRequiredView(source, R.id.ivIcon4, "field 'ivIcon4'"), R.id.ivIcon4, "field 'ivIcon4'", ImageView.class);
    target.radioButton = Utils.castView(Utils.findRequiredView(source, R.id.radio, "field 'radioButton'"), R.id.radio, "field 'radioButton'", RadioButton.class);
  }

  @Override
  public void unbind() {
    SingleChoiceIconAdapter.IconHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon1 = null;
    target.ivIcon2 = null;
    target.ivIcon3 = null;
    target.ivIcon4 = null;
    target.radioButton = null;
  }
}
