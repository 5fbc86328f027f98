/*
 * Fills the activity's recycler view and title fields from a source view and nulls them on unbind.
 * The recycler view is required, so a missing or wrongly typed view stops binding with an
 * exception. The title is looked up plainly and may stay null.
 */
package mobi.meldalio.weather.wearos.activity;

import android.view.View;
import android.widget.TextView;

import androidx.wear.widget.WearableRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.meldalio.weather.R;

public class BasePreferenceActivity_ViewBinding implements Unbinder {
  private BasePreferenceActivity target;

  public BasePreferenceActivity_ViewBinding(BasePreferenceActivity target, View source) {
    this.target = target;
    target.mWearableRecyclerView = Utils.castView(Utils.findRequiredView(source, R.id.recyclerView, "field 'mWearableRecyclerView'"), R.id.recyclerView, "field 'mWearableRecyclerView'", WearableRecyclerView.class);
    target.mTvScreenTitle = Utils.castView(source.findViewById(R.id.tvScreenTitle), R.id.tvScreenTitle, "field 'mTvScreenTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    BasePreferenceActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWearableRecyclerView = null;
    target.mTvScreenTitle = null;
  }
}
