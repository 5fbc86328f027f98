/*
 * Binds the title view of a DataSourceAdapter header row with ButterKnife and releases it again.
 * The constructor finds tvTitle in the row view and stores it on the holder, and unbind clears
 * that field.
 */
package mobi.meldalio.weather.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import mobi.meldalio.weather.R;

import butterknife.internal.Utils;

public class DataSourceAdapter$DataSourceHeaderHolder_ViewBinding implements Unbinder {
  private DataSourceAdapter.DataSourceHeaderHolder target;

  public DataSourceAdapter$DataSourceHeaderHolder_ViewBinding(
      DataSourceAdapter.DataSourceHeaderHolder target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    DataSourceAdapter.DataSourceHeaderHolder target = this.target;
    // A second call to unbind throws, because the first call has already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
  }
}
