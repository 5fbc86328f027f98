/*
 * Binds DailyView's chart container after the base binding runs, looking up R.id.dailyChart in
 * source and casting it to LinearLayout; a missing view or a view of another type makes the lookup
 * throw.
 */
package mobi.meldalio.weather.wearos.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import mobi.meldalio.weather.R;

public class DailyView_ViewBinding extends BaseView_ViewBinding {
  public DailyView_ViewBinding(DailyView target, View source) {
    super(target, source);

    target.mDailyChart = Utils.castView(Utils.findRequiredView(source, R.id.dailyChart, "field 'mDailyChart'"), R.id.dailyChart, "field 'mDailyChart'", LinearLayout.class);
  }
}
