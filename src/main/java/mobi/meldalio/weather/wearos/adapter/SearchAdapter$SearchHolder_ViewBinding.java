/*
 * Attaches the five views of a search result row to a SearchHolder and releases them. The
 * constructor finds each required id inside the row view and casts it to the declared type, so a
 * missing id or a view of another type fails at once instead of leaving a null field. unbind nulls
 * every field and the target.
 */
package mobi.meldalio.weather.wearos.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.view.SwipeRevealLayout;

public class SearchAdapter$SearchHolder_ViewBinding implements Unbinder {
  private SearchAdapter.SearchHolder target;

  public SearchAdapter$SearchHolder_ViewBinding(SearchAdapter.SearchHolder target, View source) {
    this.target = target;
    target.tvPlace = Utils.castView(Utils.findRequiredView(source, R.id.tvPlace, "field 'tvPlace'"), R.id.tvPlace, "field 'tvPlace'", TextView.class);
    target.tvCountry = Utils.castView(Utils.findRequiredView(source, R.id.tvCountry, "field 'tvCountry'"), R.id.tvCountry, "field 'tvCountry'", TextView.class);
    target.swipeRevealLayout = Utils.castView(Utils.findRequiredView(source, R.id.swipeRevealLayout, "field 'swipeRevealLayout'"), R.id.swipeRevealLayout, "field 'swipeRevealLayout'", SwipeRevealLayout.class);
    target.itemResult = Utils.castView(Utils.findRequiredView(source, R.id.itemResult, "field 'itemResult'"), R.id.itemResult, "field 'itemResult'", LinearLayout.class);
    target.ivDelete = Utils.castView(Utils.findRequiredView(source, R.id.ivDelete, "field 'ivDelete'"), R.id.ivDelete, "field 'ivDelete'", ImageView.class);
  }

  @Override
  public void unbind() {
    SearchAdapter.SearchHolder target = this.target;
    // A null target marks that unbind has already run, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPlace = null;
    target.tvCountry = null;
    target.swipeRevealLayout = null;
    target.itemResult = null;
    target.ivDelete = null;
  }
}
