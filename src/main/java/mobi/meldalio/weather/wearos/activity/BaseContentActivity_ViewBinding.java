/*
 * Copies the title view from a source view into the activity's field and clears it again on
 * unbind. The lookup is optional, so the field may be null.
 */
package mobi.meldalio.weather.wearos.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.meldalio.weather.R;

public class BaseContentActivity_ViewBinding implements Unbinder {
  private BaseContentActivity target;

  public BaseContentActivity_ViewBinding(BaseContentActivity target, View source) {
    this.target = target;
    target.mTvScreenTitle = Utils.castView(source.findViewById(R.id.tvScreenTitle), R.id.tvScreenTitle, "field 'mTvScreenTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseContentActivity target = this.target;
    // A second unbind call fails here because the target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvScreenTitle = null;
  }
}
