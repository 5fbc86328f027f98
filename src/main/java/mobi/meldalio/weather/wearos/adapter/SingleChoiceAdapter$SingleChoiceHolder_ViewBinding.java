/*
 * Binds a SingleChoiceHolder's title text view and radio button from its row view, and releases
 * them again. Each id must exist in the source view with the expected type, or construction fails.
 * unbind clears both fields and the target, and throws if the bindings were already cleared.
 */
package mobi.meldalio.weather.wearos.adapter;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import mobi.meldalio.weather.R;

public class SingleChoiceAdapter$SingleChoiceHolder_ViewBinding implements Unbinder {
  private SingleChoiceAdapter.SingleChoiceHolder target;

  public SingleChoiceAdapter$SingleChoiceHolder_ViewBinding(
      SingleChoiceAdapter.SingleChoiceHolder target, View source) {
    this.target = target;
    target.tvTitle = Utils.castView(Utils.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'"), R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.radioButton = Utils.castView(Utils.findRequiredView(source, R.id.radio, "field 'radioButton'"), R.id.radio, "field 'radioButton'", RadioButton.class);
  }

  @Override
  public void unbind() {
    SingleChoiceAdapter.SingleChoiceHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.radioButton = null;
  }
}
