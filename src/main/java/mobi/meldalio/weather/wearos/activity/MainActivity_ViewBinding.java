/*
 * Binds MainActivity's list, loading view, no-data view and no-data text from a source view. All
 * four are required, so binding throws if any id is missing or if the list or text view has the
 * wrong type. unbind drops these references and can be called only once.
 */
package mobi.meldalio.weather.wearos.activity;

import android.view.View;
import android.widget.TextView;

import androidx.wear.widget.WearableRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.meldalio.weather.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;
    target.mWearableRecyclerView = Utils.castView(Utils.findRequiredView(source, R.id.recyclerView, "field 'mWearableRecyclerView'"), R.id.recyclerView, "field 'mWearableRecyclerView'", WearableRecyclerView.class);
    // The loading and no-data views are kept as plain View, so only their presence is checked, not
    // their type.
    target.mLoadingView = Utils.findRequiredView(source, R.id.loadingView, "field 'mLoadingView'");
    target.mNoDataView = Utils.findRequiredView(source, R.id.noDataView, "field 'mNoDataView'");
    target.mTvNoData = Utils.castView(Utils.findRequiredView(source, R.id.tvNoData, "field 'mTvNoData'"), R.id.tvNoData, "field 'mTvNoData'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWearableRecyclerView = null;
    target.mLoadingView = null;
    target.mNoDataView = null;
    target.mTvNoData = null;
  }
}
