/*
 * Row holder for the daily forecast that also shows the name of the bound data's provider,
 * underlined, and offers two actions. The settings button opens the settings screen through
 * SettingClickListener. A tap on the provider name starts a background refresh and opens a
 * single-choice dialog of data sources, preselected from the stored choice, and the answer goes to
 * DataSourceSelectListener.
 */
package mobi.meldalio.weather.wearos.adapter.holder;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.common.WeatherProvider;
import app.graphics.PreferenceStore;
import b5.ChoiceDialogs;

import butterknife.BindView;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.view.DailyView;

import weather.model.Location2;
import weather.model.WeatherData;

import base.BaseHolder2;
import base.DataSourceSelectListener;

import x4.DataRefreshTask;
import x4.Settings;

public class DailyHolder extends BaseHolder2<WeatherData> {

    @BindView(R.id.viewDaily)
    DailyView mDailyView;

    @BindView(R.id.tvPowered)
    TextView mTvPowered;

    @BindView(R.id.btnSetting)
    Button mBtnSetting;

    public DailyHolder(Context context, Location2 place, View v) {
        super(place, v);
        mBtnSetting.setOnClickListener(new SettingClickListener(context));
        mTvPowered.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Each tap on the name starts the refresh on a new plain thread, and the dialog
                // opens at the same time rather than after the refresh.
                new Thread(new DataRefreshTask()).start();
                // When no data source has been stored yet, DEFAULT_VALUE, which is index 0, is the
                // checked item.
                int selected = PreferenceStore.getInstance().getInt("valueIntDataSource", DEFAULT_VALUE);
                // The dialog lists the sources at indices 0 to 23 in the order
                // Settings.getDataSourceAt returns them, so the stored value is used as an index
                // into this list.
                String[] values = new String[24];
                for (int i = 0; i < values.length; i++) {
                    values[i] = Settings.instance.getDataSourceName(Settings.getDataSourceAt(i));
                }
                ChoiceDialogs.showSingleChoice(context, context.getString(R.string.data_source), values, selected,
                        new DataSourceSelectListener(selected, context));
            }
        });
    }

    @Override
    public final void onItemClick(View v, int position) {
    }

    @Override
    public final void bindData(WeatherData item) {
        mDailyView.bindDaily(place, item);
        WeatherProvider a = item.getProvider();
        String s = Settings.instance.getDataSourceName(a);
        SpannableString spannableString = new SpannableString(s);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // The span covers the whole name, from 0 to its length, with no span flags.
        spannableString.setSpan(underlineSpan, 0, spannableString.length(), 0);
        mTvPowered.setText(spannableString);
    }

    public static final int DEFAULT_VALUE = 0;

}
