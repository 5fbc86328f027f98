/*
 * ButterKnife binding for ConditionsView: the parent constructor first binds the optional title
 * view, then each card view is looked up as required and cast to its field type.
 */
package mobi.meldalio.weather.wearos.view;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;

import mobi.meldalio.weather.R;

public class ConditionsView_ViewBinding extends BaseView_ViewBinding {
    public ConditionsView_ViewBinding(ConditionsView t, View source) {
        super(t, source);
        // findRequiredView throws if the id is absent from the layout, and castView throws if the
        // view has another type, so a layout missing any of these ids fails during inflation
        // rather than later in bindData.
        t.mTvTemp = Utils.castView(Utils.findRequiredView(source, R.id.tvTemp, "field 'mTvTemp'"), R.id.tvTemp, "field 'mTvTemp'", TextView.class);
        t.mTvMaxMin = Utils.castView(Utils.findRequiredView(source, R.id.tvMaxMin, "field 'mTvMaxMin'"), R.id.tvMaxMin, "field 'mTvMaxMin'", TextView.class);
        t.mTvDate = Utils.castView(Utils.findRequiredView(source, R.id.tvDate, "field 'mTvDate'"), R.id.tvDate, "field 'mTvDate'", TextView.class);
        // tvPlace must be a DrawableClickTextView in the layout, since updatePlaceView sets its
        // drawable click listener.
        t.mTvPlace = Utils.castView(Utils.findRequiredView(source, R.id.tvPlace, "field 'mTvPlace'"), R.id.tvPlace, "field 'mTvPlace'", DrawableClickTextView.class);
        t.mTvCondition = Utils.castView(Utils.findRequiredView(source, R.id.tvCondition, "field 'mTvCondition'"), R.id.tvCondition, "field 'mTvCondition'", TextView.class);
        t.mLineChart = Utils.castView(Utils.findRequiredView(source, R.id.chart, "field 'mLineChart'"), R.id.chart, "field 'mLineChart'", LineChart.class);
        t.mHorizontalScrollView = Utils.castView(Utils.findRequiredView(source, R.id.horizontalScrollView, "field 'mHorizontalScrollView'"), R.id.horizontalScrollView, "field 'mHorizontalScrollView'", HorizontalScrollView.class);
    }
}
