/*
 * Wires the search screen's text field, list, loading indicator, no-data view and no-data text
 * into the activity's fields. Each one is required, so a missing id or wrong view type throws
 * during binding. unbind clears every field so the activity no longer holds the views, and a
 * second call throws IllegalStateException.
 */
package mobi.meldalio.weather.wearos.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.wear.widget.WearableRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wang.avi.AVLoadingIndicatorView;

import mobi.meldalio.weather.R;

public class SearchPlaceActivity_ViewBinding implements Unbinder {
  private SearchPlaceActivity target;

  public SearchPlaceActivity_ViewBinding(SearchPlaceActivity target, View source) {
    this.target = target;
    target.mSearchView = Utils.castView(Utils.findRequiredView(source, R.id.searchView, "field 'mSearchView'"), R.id.searchView, "field 'mSearchView'", EditText.class);
    target.mWearableRecyclerView = Utils.castView(Utils.findRequiredView(source, R.id.recyclerView, "field 'mWearableRecyclerView'"), R.id.recyclerView, "field 'mWearableRecyclerView'", WearableRecyclerView.class);
    target.mAVLoadingIndicatorView = Utils.castView(Utils.findRequiredView(source, R.id.avLoading, "field 'mAVLoadingIndicatorView'"), R.id.avLoading, "field 'mAVLoadingIndicatorView'", AVLoadingIndicatorView.class);
    // The no-data container is only checked for presence; its text view is cast separately so that
    // setText can be called on it.
    target.mNodataView = Utils.findRequiredView(source, R.id.noDataView, "field 'mNodataView'");
    target.mTvNoData = Utils.castView(Utils.findRequiredView(source, R.id.tvNoData, "field 'mTvNoData'"), R.id.tvNoData, "field 'mTvNoData'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchPlaceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so the guard above rejects any later call.
    this.target = null;

    target.mSearchView = null;
    target.mWearableRecyclerView = null;
    target.mAVLoadingIndicatorView = null;
    target.mNodataView = null;
    target.mTvNoData = null;
  }
}
