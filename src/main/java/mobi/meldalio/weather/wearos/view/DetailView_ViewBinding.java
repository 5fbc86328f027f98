/*
 * Assigns DetailView's seven row fields after the base binding runs, looking up each id in source
 * and casting it to DetailItemView. findRequiredView throws if an id is absent, and castView
 * throws if the view is not a DetailItemView, so the layout must contain all seven rows for
 * DetailView to bind. The quoted field names are the text used in those error messages. The order
 * of the assignments does not matter, because each field is set independently.
 */
package mobi.meldalio.weather.wearos.view;

import android.view.View;

import butterknife.internal.Utils;

import mobi.meldalio.weather.R;

public class DetailView_ViewBinding extends BaseView_ViewBinding {
  public DetailView_ViewBinding(DetailView target, View source) {
    super(target, source);

    target.mItemFeelsLike = Utils.castView(Utils.findRequiredView(source, R.id.itemFeelsLike, "field 'mItemFeelsLike'"), R.id.itemFeelsLike, "field 'mItemFeelsLike'", DetailItemView.class);
    target.mItemHumidity = Utils.castView(Utils.findRequiredView(source, R.id.itemHumidity, "field 'mItemHumidity'"), R.id.itemHumidity, "field 'mItemHumidity'", DetailItemView.class);
    target.mItemVisibility = Utils.castView(Utils.findRequiredView(source, R.id.itemVisibility, "field 'mItemVisibility'"), R.id.itemVisibility, "field 'mItemVisibility'", DetailItemView.class);
    target.mItemUV = Utils.castView(Utils.findRequiredView(source, R.id.itemUV, "field 'mItemUV'"), R.id.itemUV, "field 'mItemUV'", DetailItemView.class);
    target.mItemPressure = Utils.castView(Utils.findRequiredView(source, R.id.itemPressure, "field 'mItemPressure'"), R.id.itemPressure, "field 'mItemPressure'", DetailItemView.class);
    target.mItemWind = Utils.castView(Utils.findRequiredView(source, R.id.itemWind, "field 'mItemWind'"), R.id.itemWind, "field 'mItemWind'", DetailItemView.class);
    target.mItemAQI = Utils.castView(Utils.findRequiredView(source, R.id.itemAQI, "field 'mItemAQI'"), R.id.itemAQI, "field 'mItemAQI'", DetailItemView.class);
  }
}
