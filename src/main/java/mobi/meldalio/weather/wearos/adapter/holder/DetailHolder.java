/*
 * Row holder for the detail view; taps on the row do nothing. Once the row view runs its queued
 * work, it resizes the detail content to a square whose side is the application's short screen
 * side minus padding on both sides.
 */
package mobi.meldalio.weather.wearos.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.WearOSApplication;
import mobi.meldalio.weather.wearos.view.DetailView;

import weather.model.Location2;
import weather.model.WeatherData;

import base.BaseHolder2;

public class DetailHolder extends BaseHolder2<WeatherData> {

    @BindView(R.id.contentViewDetail)
    LinearLayout mContentViewDetail;

    @BindView(R.id.viewDetail)
    DetailView mDetailView;

    public DetailHolder(Context context, Location2 place, View v) {
        super(place, v);
        // The resize is posted, not done at once, so it runs from the view's message queue after
        // construction, when the content view's current layout params can be read and changed.
        v.post(new Runnable() {
            @Override
            public final void run() {

                // This cast needs the content view's parent to be a LinearLayout, since the layout
                // params take their type from the parent.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mContentViewDetail.getLayoutParams();
                int padding = context.getResources().getDimensionPixelSize(R.dimen.defaultPadding);
                int shortSide = WearOSApplication.shortSide;
                // For example, a short side of 400 px and a padding of 20 px give a 360 by 360 px
                // square with a 20 px top margin.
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
    public final void bindData(WeatherData item) {
        mDetailView.bindDetails(place, item);
    }

}
