/*
 * Wires the six views of a DataSourceAdapter provider row into its holder's fields with
 * ButterKnife, and unbind clears them again. Every lookup is required, so the row layout must
 * contain each id with a view of the matching type. unbind may run only once for each binding
 * object.
 */
package mobi.meldalio.weather.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;

import com.wang.avi.AVLoadingIndicatorView;

import mobi.meldalio.weather.R;

import butterknife.internal.Utils;

public class DataSourceAdapter$DataSourceHolder_ViewBinding implements Unbinder {
  private DataSourceAdapter.DataSourceHolder target;

  public DataSourceAdapter$DataSourceHolder_ViewBinding(DataSourceAdapter.DataSourceHolder target,
      View source) {
    this.target = target;

    // The description strings passed to each lookup appear in the error raised when a view is
    // missing or has another type.
    target.radioButton = Utils.findRequiredViewAsType(source, R.id.radioButton, "field 'radioButton'", RadioButton.class);
    target.tvSource = Utils.findRequiredViewAsType(source, R.id.tvSource, "field 'tvSource'", TextView.class);
    target.tvShortInfo = Utils.findRequiredViewAsType(source, R.id.tvShortInfo, "field 'tvShortInfo'", TextView.class);
    target.tvTemp = Utils.findRequiredViewAsType(source, R.id.tvTemp, "field 'tvTemp'", TextView.class);
    target.avLoading = Utils.findRequiredViewAsType(source, R.id.avLoading, "field 'avLoading'", AVLoadingIndicatorView.class);
    target.ivLock = Utils.findRequiredViewAsType(source, R.id.ivLock, "field 'ivLock'", ImageView.class);
  }

  @Override
  public void unbind() {
    DataSourceAdapter.DataSourceHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated unbind fails at the null check above.
    this.target = null;

    target.radioButton = null;
    target.tvSource = null;
    target.tvShortInfo = null;
    target.tvTemp = null;
    target.avLoading = null;
    target.ivLock = null;
  }
}
