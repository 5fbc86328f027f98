/*
 * One row of the detail panel, made of an icon and a text value and inflated from
 * view_weather_detail_item in the constructor.
 */
package mobi.meldalio.weather.wearos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import mobi.meldalio.weather.R;

public class DetailItemView extends LinearLayout {

    public DetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is added as a child before ButterKnife.bind, because the ivIcon and tvInfo
        // lookups search this view's children and would fail if bind ran first.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.view_weather_detail_item, this, false));
        ButterKnife.bind(this, this);
    }

    @BindView(R.id.ivIcon)
    ImageView mIvIcon;

    @BindView(R.id.tvInfo)
    TextView mTvInfo;

    public CharSequence getInfo() {
        return mTvInfo.getText();
    }

    /**
     * Exposes the icon view so DetailView can rotate it to show the wind direction.
     */
    public ImageView getIvIcon() {
        return mIvIcon;
    }

    public void setIcon(int iconResource) {
        mIvIcon.setImageResource(iconResource);
    }

    public void setInfo(String info) {
        mTvInfo.setText(info);
    }
}
