package mobi.meldalio.weather.wearos.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.WearOSApplication;
import mobi.meldalio.weather.wearos.view.DetailView;

import model.AdapterContext;
import model.Weather;

import base.BaseHolder2;

public class DetailHolder extends BaseHolder2<Weather> {

    @BindView(R.id.contentViewDetail)
    LinearLayout mContentViewDetail;

    @BindView(R.id.viewDetail)
    DetailView mDetailView;

    public DetailHolder(Context context, AdapterContext adapterContext, View v) {
        super(adapterContext, v);
        v.post(new Runnable() {
            @Override
            public final void run() {

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mContentViewDetail.getLayoutParams();
                int padding = context.getResources().getDimensionPixelSize(R.dimen.defaultPadding);
                int shortSide = WearOSApplication.shortSide;
                layoutParams.width =  shortSide - 2 * padding;
                layoutParams.height = shortSide - 2 * padding;
                layoutParams.topMargin = padding;
                mContentViewDetail.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public final void onItemClick(View v, int position) {

    }

    @Override
    public final void bindData(Weather item) {
        mDetailView.bindDetails(adapterContext, item);
    }

}
