/*
 * Finds the tvConditions TextView in a SearchConditionsHolder's item view and assigns it to the
 * holder, then clears it on unbind. The lookup throws if the layout lacks that id. Unbind works
 * once, and a second call throws IllegalStateException.
 */
package mobi.meldalio.weather.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import mobi.meldalio.weather.R;

import butterknife.internal.Utils;

public class SearchConditionAdapter$SearchConditionsHolder_ViewBinding implements Unbinder {
  private SearchConditionAdapter.SearchConditionsHolder target;

  public SearchConditionAdapter$SearchConditionsHolder_ViewBinding(
      SearchConditionAdapter.SearchConditionsHolder target, View source) {
    this.target = target;

    target.tvConditions = Utils.findRequiredViewAsType(source, R.id.tvConditions, "field 'tvConditions'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchConditionAdapter.SearchConditionsHolder target = this.target;
    // The target is nulled before the field is cleared, so a repeated unbind fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvConditions = null;
  }
}
