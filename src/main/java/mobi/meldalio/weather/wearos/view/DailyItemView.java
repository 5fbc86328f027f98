/*
 * One row of the daily forecast: date, weather icon, precipitation label and a temperature bar
 * area. onFinishInflate binds the views, sizes the bar by screen class and font scale, and
 * reserves text widths. It also queues a step, run after layout, that lines the precipitation
 * label's centre up with the icon's centre. Callers then fill the row through the setters.
 */
package mobi.meldalio.weather.wearos.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.alerts.WeatherFormatter;
import app.util2.WeatherMath;

import butterknife.BindView;
import butterknife.ButterKnife;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.WearOSApplication;

import weather.model.Reading;

public class DailyItemView extends LinearLayout {

    @BindView(R.id.viewTemp)
    LinearLayout mViewTemp;
    @BindView(R.id.viewProgress)
    View mViewProgress;
    @BindView(R.id.tvDate)
    TextView mTvDate;
    @BindView(R.id.tvTempMax)
    TextView mTvTempMax;
    @BindView(R.id.tvTempMin)
    TextView mTvTempMin;
    @BindView(R.id.ivWeatherIcon)
    ImageView mIvIcon;
    @BindView(R.id.tvPop)
    TextView mTvPop;
    @BindView(R.id.baseViewProgress)
    FrameLayout mBaseViewProgress;

    public int barWidth;
    public int mRangeMin, mRangeSize, mTempMax, mTempMin;
    public int leftPadding, topPadding, rightPadding, bottomPadding;

    public DailyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this, this);

        // Named density but holds the font scale.
        float density = getResources().getConfiguration().fontScale;


        // Short side 360 or less picks small, above 440 large, otherwise normal; e.g. 390 uses
        // normal.
        if (WearOSApplication.shortSide <= 360) {
            barWidth = getResources().getDimensionPixelSize(R.dimen.dailyBarWidthSmall);
        } else if (WearOSApplication.shortSide > 440) {
            barWidth = getResources().getDimensionPixelSize(R.dimen.dailyBarWidthLarge);
        } else {
            barWidth = getResources().getDimensionPixelSize(R.dimen.dailyBarWidthNormal);
        }
        // Divided by the font scale and truncated: 20 px at scale 1.25 becomes 16 px.
        barWidth = (int) (barWidth / density);

        LinearLayout.LayoutParams params = (LayoutParams) mBaseViewProgress.getLayoutParams();
        params.width = barWidth;
        mBaseViewProgress.setLayoutParams(params);


        // Minimum widths come from measuring sample strings at each view's own text size, so
        // values shorter than those strings do not narrow the views.
        TextPaint paint = new TextPaint();
        paint.setTextSize(((TextView) mTvPop).getTextSize());
        String textLongest = "0.05mm";
        mTvPop.setMinWidth((int) paint.measureText(textLongest));


        paint.setTextSize(((TextView) mTvTempMax).getTextSize());
        textLongest = "100°";
        mTvTempMax.setMinWidth((int) paint.measureText(textLongest));
        mTvTempMin.setMinWidth((int) paint.measureText(textLongest));


        // Runs after layout, when widths and positions are known; sets the label's left margin so
        // its centre meets the icon's centre. Widths are halved with integer division, e.g. icon
        // at x 40 with width 24 and label width 30 gives 40 + 12 - 15 = 37.
        mIvIcon.post(new Runnable() {
            @Override
            public void run() {
                int distance = (int) (mIvIcon.getX() + mIvIcon.getWidth() / 2 - mTvPop.getWidth() / 2);
                LinearLayout.LayoutParams params1 = (LayoutParams) mTvPop.getLayoutParams();

                params1.setMargins(distance, 0, 0, 0);
                mTvPop.setLayoutParams(params1);
            }
        });

    }

    public void setDate(String date) {
        mTvDate.setText(date);
    }

    public void setPop(Reading forecast) {
        // Shown when there is a probability or any precipitation amount (rain and snow, kept in
        // maxTemp and minTemp) that is not NaN; it is hidden with INVISIBLE rather than GONE to
        // keep the row height.
        boolean hasPop = forecast.getPrecipProbability() > 0
                || !Double.isNaN(WeatherMath.totalPrecip(forecast.getMaxTemp(), forecast.getMinTemp()));
        if (hasPop) {
            mTvPop.setText(WeatherFormatter.getInstance().getPrecipitationText(forecast));
            mTvPop.setVisibility(VISIBLE);
        } else {
            mTvPop.setVisibility(INVISIBLE);
        }
    }

    public void setWeatherIcon(int value) {
        mIvIcon.setImageResource(value);
    }
}
