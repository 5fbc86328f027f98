package mobi.meldalio.weather.wearos.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.view.SwipeRevealLayout;

/**
 * Binds all five views of a search row. Every id is required, so a layout without, say, ivDelete
 * fails as soon as the holder is created, even though the adapter shown never reads that view.
 */
public class SearchAdapter$SearchHolder_ViewBinding implements Unbinder {
  public SearchAdapter$SearchHolder_ViewBinding(SearchAdapter.SearchHolder target, View source) {
    target.tvPlace = Utils.castView(Utils.findRequiredView(source, R.id.tvPlace, "field 'tvPlace'"), R.id.tvPlace, "field 'tvPlace'", TextView.class);
    target.tvCountry = Utils.castView(Utils.findRequiredView(source, R.id.tvCountry, "field 'tvCountry'"), R.id.tvCountry, "field 'tvCountry'", TextView.class);
    target.swipeRevealLayout = Utils.castView(Utils.findRequiredView(source, R.id.swipeRevealLayout, "field 'swipeRevealLayout'"), R.id.swipeRevealLayout, "field 'swipeRevealLayout'", SwipeRevealLayout.class);
    target.itemResult = Utils.castView(Utils.findRequiredView(source, R.id.itemResult, "field 'itemResult'"), R.id.itemResult, "field 'itemResult'", LinearLayout.class);
    target.ivDelete = Utils.castView(Utils.findRequiredView(source, R.id.ivDelete, "field 'ivDelete'"), R.id.ivDelete, "field 'ivDelete'", ImageView.class);
  }
}
