/*
 * Binds SearchPlaceActivity's five view fields from the inflated layout, after the base class
 * binding has run; a view that is missing or of the wrong type fails here with the field's name in
 * the error message.
 */
package mobi.meldalio.weather.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import mobi.meldalio.weather.R;

import butterknife.internal.Utils;

public class SearchPlaceActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SearchPlaceActivity target;

  public SearchPlaceActivity_ViewBinding(SearchPlaceActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'mSearchView'", EditText.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
    target.mAVLoadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.avLoading, "field 'mAVLoadingIndicatorView'", AVLoadingIndicatorView.class);
    // Bound as a plain View, so no type check applies to this one field.
    target.mNodataView = Utils.findRequiredView(source, R.id.noDataView, "field 'mNodataView'");
    target.mTvNoData = Utils.findRequiredViewAsType(source, R.id.tvNoData, "field 'mTvNoData'", TextView.class);
  }
}
