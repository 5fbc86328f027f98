package mobi.meldalio.weather.wearos.view;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import mobi.meldalio.weather.R;

/**
 * Every field except the base title is looked up with a required-view lookup, so the layout must
 * contain each of these ids.
 */
public class ConditionsView_ViewBinding extends BaseView_ViewBinding {
    public ConditionsView_ViewBinding(ConditionsView t, View source) {
        super(t, source);
        // Each lookup finds the view by id and then casts it to the declared type; the field
        // description string is used to identify the field when the view is missing or has the
        // wrong type.
        t.mTvTemp = l2.a_2.a(l2.a_2.b(source, R.id.tvTemp, "field 'mTvTemp'"), R.id.tvTemp, "field 'mTvTemp'", TextView.class);
        t.mTvMaxMin = l2.a_2.a(l2.a_2.b(source, R.id.tvMaxMin, "field 'mTvMaxMin'"), R.id.tvMaxMin, "field 'mTvMaxMin'", TextView.class);
        t.mTvDate = l2.a_2.a(l2.a_2.b(source, R.id.tvDate, "field 'mTvDate'"), R.id.tvDate, "field 'mTvDate'", TextView.class);
        t.mTvPlace = l2.a_2.a(l2.a_2.b(source, R.id.tvPlace, "field 'mTvPlace'"), R.id.tvPlace, "field 'mTvPlace'", DrawableClickTextView.class);
        t.mTvCondition = l2.a_2.a(l2.a_2.b(source, R.id.tvCondition, "field 'mTvCondition'"), R.id.tvCondition, "field 'mTvCondition'", TextView.class);
        t.mLineChart = l2.a_2.a(l2.a_2.b(source, R.id.chart, "field 'mLineChart'"), R.id.chart, "field 'mLineChart'", LineChart.class);
        t.mHorizontalScrollView = l2.a_2.a(l2.a_2.b(source, R.id.horizontalScrollView, "field 'mHorizontalScrollView'"), R.id.horizontalScrollView, "field 'mHorizontalScrollView'", HorizontalScrollView.class);
    }
}
