package mobi.meldalio.weather.wearos.adapter.holder;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import utils.AppPrefs;
import utils.ChoiceDialogs;

import butterknife.BindView;

import source.Attribution;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.view.DailyView;

import model.AdapterContext;
import model.Weather;

import api.ApiManager;

import base.BaseHolder2;
import base.DataSourceSelectListener;

import core.DataRefreshTask;
import core.Settings;

public class DailyHolder extends BaseHolder2<Weather> {

    @BindView(R.id.viewDaily)
    DailyView mDailyView;

    @BindView(R.id.tvPowered)
    TextView mTvPowered;

    @BindView(R.id.btnSetting)
    Button mBtnSetting;

    public DailyHolder(Context context, AdapterContext adapterContext, View v) {
        super(adapterContext, v);
        mBtnSetting.setOnClickListener(new SettingClickListener(context));
        mTvPowered.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ApiManager.getInstance();
                new Thread(new DataRefreshTask()).start();
                int selected = AppPrefs.instance.getInt("valueIntDataSource", DEFAULT_VALUE);
                String[] values = new String[24];
                for (int i = 0; i < values.length; i++) {
                    values[i] = Settings.instance.getName(Settings.fromIndex(i));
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
    public final void bindData(Weather item) {
        mDailyView.bindDaily(adapterContext, item);
        Attribution a = item.attribution;
        String s = Settings.instance.getName(a);
        SpannableString spannableString = new SpannableString(s);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        spannableString.setSpan(underlineSpan, 0, spannableString.length(), 0);
        mTvPowered.setText(spannableString);
    }

    public static final int DEFAULT_VALUE = 0;

}
