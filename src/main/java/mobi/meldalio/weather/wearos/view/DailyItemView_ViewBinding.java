package mobi.meldalio.weather.wearos.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.meldalio.weather.R;

/**
 * Every view is required, so the layout must contain all of these ids.
 */
public class DailyItemView_ViewBinding implements Unbinder {
    public DailyItemView_ViewBinding(DailyItemView t, View source) {
        t.mViewTemp = Utils.castView(Utils.findRequiredView(source, R.id.viewTemp, "field 'mViewTemp'"), R.id.viewTemp, "field 'mViewTemp'", LinearLayout.class);
        // No type cast is applied here because the field is typed as a plain View, which any view
        // satisfies.
        t.mViewProgress = Utils.findRequiredView(source, R.id.viewProgress, "field 'mViewProgress'");
        t.mTvDate = Utils.castView(Utils.findRequiredView(source, R.id.tvDate, "field 'mTvDate'"), R.id.tvDate, "field 'mTvDate'", TextView.class);
        t.mTvTempMax = Utils.castView(Utils.findRequiredView(source, R.id.tvTempMax, "field 'mTvTempMax'"), R.id.tvTempMax, "field 'mTvTempMax'", TextView.class);
        t.mTvTempMin = Utils.castView(Utils.findRequiredView(source, R.id.tvTempMin, "field 'mTvTempMin'"), R.id.tvTempMin, "field 'mTvTempMin'", TextView.class);
        t.mIvIcon = Utils.castView(Utils.findRequiredView(source, R.id.ivWeatherIcon, "field 'mIvIcon'"), R.id.ivWeatherIcon, "field 'mIvIcon'", ImageView.class);
        t.mTvPop = Utils.castView(Utils.findRequiredView(source, R.id.tvPop, "field 'mTvPop'"), R.id.tvPop, "field 'mTvPop'", TextView.class);
        t.mBaseViewProgress = Utils.castView(Utils.findRequiredView(source, R.id.baseViewProgress, "field 'mBaseViewProgress'"), R.id.baseViewProgress, "field 'mBaseViewProgress'", FrameLayout.class);
    }
}
