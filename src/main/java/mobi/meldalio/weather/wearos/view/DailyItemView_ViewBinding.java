/*
 * ButterKnife binding for DailyItemView, standalone rather than extending BaseView's binding. Each
 * of the eight views is required, so a missing id throws during bind, and unbind nulls them all.
 */
package mobi.meldalio.weather.wearos.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.meldalio.weather.R;

public class DailyItemView_ViewBinding implements Unbinder {
    private DailyItemView target;

    public DailyItemView_ViewBinding(DailyItemView t, View source) {
        this.target = t;
        // Each lookup passes the field name used in the message thrown when the view is missing or
        // has the wrong type.
        t.mViewTemp = Utils.castView(Utils.findRequiredView(source, R.id.viewTemp, "field 'mViewTemp'"), R.id.viewTemp, "field 'mViewTemp'", LinearLayout.class);
        // viewProgress stays a plain View, so no type cast is checked for it.
        t.mViewProgress = Utils.findRequiredView(source, R.id.viewProgress, "field 'mViewProgress'");
        t.mTvDate = Utils.castView(Utils.findRequiredView(source, R.id.tvDate, "field 'mTvDate'"), R.id.tvDate, "field 'mTvDate'", TextView.class);
        t.mTvTempMax = Utils.castView(Utils.findRequiredView(source, R.id.tvTempMax, "field 'mTvTempMax'"), R.id.tvTempMax, "field 'mTvTempMax'", TextView.class);
        t.mTvTempMin = Utils.castView(Utils.findRequiredView(source, R.id.tvTempMin, "field 'mTvTempMin'"), R.id.tvTempMin, "field 'mTvTempMin'", TextView.class);
        t.mIvIcon = Utils.castView(Utils.findRequiredView(source, R.id.ivWeatherIcon, "field 'mIvIcon'"), R.id.ivWeatherIcon, "field 'mIvIcon'", ImageView.class);
        t.mTvPop = Utils.castView(Utils.findRequiredView(source, R.id.tvPop, "field 'mTvPop'"), R.id.tvPop, "field 'mTvPop'", TextView.class);
        t.mBaseViewProgress = Utils.castView(Utils.findRequiredView(source, R.id.baseViewProgress, "field 'mBaseViewProgress'"), R.id.baseViewProgress, "field 'mBaseViewProgress'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        DailyItemView target = this.target;
        // Unbind works once: the target is cleared before the fields, so a second call throws
        // instead of nulling again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewTemp = null;
        target.mViewProgress = null;
        target.mTvDate = null;
        target.mTvTempMax = null;
        target.mTvTempMin = null;
        target.mIvIcon = null;
        target.mTvPop = null;
        target.mBaseViewProgress = null;
    }
}
