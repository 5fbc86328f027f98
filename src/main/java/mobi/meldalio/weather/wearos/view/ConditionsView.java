/*
 * Renders the current-conditions card: temperature, local date, place name with a status icon,
 * condition summary and a horizontally scrolling chart of hourly temperatures. bindData fills the
 * text views from the slot's detail reading and passes the place row to updatePlaceView for its
 * icon and clicks. It then builds the chart from the section's readings, sized per point and by
 * screen class. The chart's renderer and hour formatter share one padded reading list whose
 * indices match the plotted points. BaseView.onFinishInflate must have bound the views first.
 */
package mobi.meldalio.weather.wearos.view;

import a3.h_2;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.github.mikephil.charting.charts.LineChart;

import app.alerts.AppSettings;
import app.alerts.LocationHelper;
import app.alerts.WeatherFormatter;
import app.graphics.DeviceUtils;
import app.graphics.LocaleManager;
import app.util2.NetworkChecker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import listener.DrawableClickListener;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.WearOSApplication;
import mobi.meldalio.weather.wearos.activity.MainActivity;

import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

import renderer.TemperatureChartRenderer;

import support.ChartFillFormatter;
import support.HourValueFormatter;
import support.LocationDeniedCallback;
import support.LocationGrantedCallback;

public class ConditionsView extends BaseView {

    public static final int DEFAULT_VALUE = 0;

    @BindView(R.id.tvTemp)
    TextView mTvTemp;
    @BindView(R.id.tvMaxMin)
    TextView mTvMaxMin;
    @BindView(R.id.tvDate)
    TextView mTvDate;
    @BindView(R.id.tvPlace)
    DrawableClickTextView mTvPlace;
    @BindView(R.id.tvCondition)
    TextView mTvCondition;
    @BindView(R.id.chart)
    LineChart mLineChart;
    @BindView(R.id.horizontalScrollView)
    HorizontalScrollView mHorizontalScrollView;

    public ConditionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getGroupTitle() {
        // A null title makes BaseView skip the title row, so mTvGroupTitle stays null here.
        return null;
    }

    @Override
    public final void onFinishInflate() {
        // super runs the ButterKnife binding, so mLineChart is only set after it; the empty
        // no-data text keeps the chart blank until data arrives.
        super.onFinishInflate();
        mLineChart.setNoDataText("");
    }

    /**
     * Does nothing if the slot, its detail reading or the section is missing. With an empty
     * reading list the text views and place row are still updated, but the chart keeps whatever it
     * showed before.
     */
    public final void bindData(Location2 place, final WeatherData weather) {
        if (weather.getSlot() == null || weather.getSlot().getDetail() == null || weather.getSection() == null) {
            return;
        }

        Reading current = weather.getSlot().getDetail();
        mTvTemp.setText(WeatherFormatter.getInstance().getTemperatureValueText(current.getTemperature()));

        long now = System.currentTimeMillis();
        String timezone = place.resolveTimeZone();
        Locale locale = LocaleManager.getInstance().getLocale();
        // Fallback pattern, kept when getBestDateTimePattern throws; otherwise the locale's own
        // order of weekday, month and day replaces it.
        String datePattern = "EEE, MMMM d";
        if (locale == null) {
            locale = Locale.getDefault();
        }
        try {
            datePattern = DateFormat.getBestDateTimePattern(locale, "EEE, MMMM d");
        } catch (Exception ignored) {
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, locale);
        // A place without a time zone leaves the formatter on the device's zone, so the date shown
        // is the device's date rather than the place's.
        if (!TextUtils.isEmpty(timezone)) {
            dateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        mTvDate.setText(dateFormat.format(now));

        if (!TextUtils.isEmpty(place.getCityName())) {
            mTvPlace.setText(place.getCityName());
        } else {
            mTvPlace.setText("N/A");
        }
        mTvCondition.setText(current.getSummaryDay());

        updatePlaceView(place, weather);

        ArrayList<Reading> forecasts = weather.getSection().getReadings();
        if (forecasts.isEmpty()) {
            return;
        }

        mLineChart.invalidate();

        mLineChart.d_3 = null;
        mLineChart.A = false;
        mLineChart.B = null;

        mLineChart.p.d = null;
        mLineChart.invalidate();

        Context context = this.context;

        // Named density but holds the font scale, e.g. 1.0 by default or 1.3 with larger text; it
        // scales the bottom offset, the chart text size and, in 12-hour mode, the item width.
        float density = context.getResources().getConfiguration().fontScale;

        mLineChart.getDescription().a = false;
        mLineChart.setPinchZoom(false);
        mLineChart.setDrawGridBackground(false);

        mLineChart.setTouchEnabled(false);

        mLineChart.setExtraBottomOffset(10 * density);

        // Plots at most getChartSize() points: 30 readings give 24, 5 readings give 5.
        int count = Math.min(forecasts.size(), getChartSize());

        int width = getChartItemWidth(density);
        int height = 0;
        // Long style wins whenever the long side exceeds 470, even if the short side is also above
        // 440; e.g. 480 by 480 uses chartHeightLong, 454 by 454 chartHeightLarge.
        if (WearOSApplication.longSide > 470) {//style long
            height = context.getResources().getDimensionPixelSize(R.dimen.chartHeightLong);
        } else if (WearOSApplication.shortSide > 440) {
            height = context.getResources().getDimensionPixelSize(R.dimen.chartHeightLarge);
        } else {
            height = context.getResources().getDimensionPixelSize(R.dimen.chartHeightNormal);
        }

        ViewGroup.LayoutParams params = mLineChart.getLayoutParams();
        // One item width per point, e.g. 40 px times 24 points gives 960 px, so the chart
        // overflows the screen inside the horizontal scroll view.
        params.width = width * count;
        params.height = height;
        mLineChart.setLayoutParams(params);

        mLineChart.setDoubleTapToZoomEnabled(false);
        mLineChart.setDoubleTapToZoomEnabled(false);

        mLineChart.setDrawBorders(false);
        mLineChart.setDrawGridBackground(false);
        mLineChart.getDescription().a = false;
        mLineChart.getLegend().a = false;

        mLineChart.getAxisLeft().p = false;
        mLineChart.getAxisLeft().r = false;
        mLineChart.getAxisLeft().q = false;
        mLineChart.getAxisLeft().i = 0;

        mLineChart.getXAxis().p = false;
        mLineChart.getXAxis().r = true;
        mLineChart.getXAxis().q = false;

        float textSizeSp = 14;
        // Base size 14 scaled by font; used clamped for the x-axis labels and unclamped further
        // down.
        float textSize = density * textSizeSp;

        mLineChart.getXAxis().e = ContextCompat.getColor(context, R.color.colorDefault);
        // axis text size is kept between 6 and 24
        a3.b_2 xAxis = mLineChart.getXAxis();
        // E.g. scale 1.3 gives 18.2, kept as is; scale 2.0 gives 28, cut to 24.
        float clampedTextSize = textSize > 24 ? 24 : textSize;
        xAxis.d_3 = i3.f_2.c(clampedTextSize < 6 ? 6 : clampedTextSize);
        mLineChart.getXAxis().C = h_2.a_2.BOTTOM;
        // label count is bounded by the axis' own limits and forced
        a3.a_2 xAxisBase = mLineChart.getXAxis();
        int labelCount = Math.min(count, xAxisBase.A);
        xAxisBase.n = Math.max(labelCount, xAxisBase.z);
        xAxisBase.o = true;
        xAxis.c = i3.f_2.c(32.5f);

        mLineChart.getAxisRight().p = false;
        mLineChart.getAxisRight().r = false;
        mLineChart.getAxisRight().q = false;

        ArrayList<Reading> forecastCount = new ArrayList<>();
        // Takes count - 1 items (at least one), then duplicates the first at the front, so the list
        // holds at least count entries.
        for (int i = 0; i < Math.max(count - 1, 1); i++) {
            forecastCount.add(forecasts.get(i));
        }
        forecastCount.add(0, forecastCount.get(0));

        ArrayList<b3.f_2> yValues = new ArrayList<>();

        double firstMin = forecastCount.get(0).getTemperature();

        // Plots the first count entries of the padded list with x as the index and y as the
        // temperature rounded to a whole degree, e.g. 21.6 becomes 22. With count 24 the list
        // reads r0, r0, r1 … r22, so the first two points carry the same value.
        for (int i = 0; i < count; i++) {
            Reading forecast = forecastCount.get(i);

            yValues.add(new b3.f_2((float) i, (float) Math.round(forecast.getTemperature())));

            if (firstMin > forecast.getTemperature()) {
                firstMin = forecast.getTemperature();
            }
        }

        // The renderer and the hour formatter both get the padded list, whose positions match the
        // x values in yValues.
        mLineChart.setRenderer(new TemperatureChartRenderer(context, forecastCount, mLineChart, mLineChart.getAnimator(), mLineChart.getViewPortHandler()));
        mLineChart.getXAxis().f = new HourValueFormatter(this, yValues, forecastCount, place);

        b3.h_2 set = new b3.h_2(yValues);
        set.E = false;

        set.x = i3.f_2.c(1.5f);
        set.m = i3.f_2.c(textSize);
        set.y = b3.h_2.a_2.CUBIC_BEZIER;

        // Vertical gradient between the two daily temperature colours over the first 100 px, held
        // at the end colours beyond that.
        Shader shader = new LinearGradient(0, 0, 0, 100, new int[]{
                ContextCompat.getColor(context, R.color.dailyTempEnd),
                ContextCompat.getColor(context, R.color.dailyTempStart)
        }, null, Shader.TileMode.CLAMP);


        // Must come after setRenderer so the gradient goes to the custom renderer rather than the
        // one it replaced.
        mLineChart.getRenderer().c.setShader(shader);

        ArrayList<f3.d> iLineDataSets = new ArrayList<>();
        iLineDataSets.add(set);

        b3.d data = new b3.g_2(iLineDataSets);

        for (f3.d i : iLineDataSets) {
            i.I();
        }

        ChartFillFormatter fillFormatter = new ChartFillFormatter(yValues);
        for (Iterator iterator = data.i.iterator(); iterator.hasNext(); ) {
            f3.d dataSet = (f3.d) iterator.next();
            dataSet.g(fillFormatter);
        }

        mLineChart.setData(data);
        mLineChart.invalidate();


        // Posted so it runs after this method returns and the new chart size has been requested;
        // it receives the per-item width.
        mLineChart.post(new ChartScrollRunnable(this, width));

    }

    /**
     * Sets the place row's leading icon and click handling. A cached result wins over an unknown
     * place: cache shows the no-internet icon, an unknown place the location icon, otherwise no
     * icon. End margin is half of icon size plus padding, e.g. at 2 px per dp a cached result
     * gives (32 + 6) / 2 = 19 px.
     */
    public void updatePlaceView(Location2 place, final WeatherData weather) {
        int iconSize = 0;
        int compoundPadding = 0;
        Drawable drawable = null;

        Context context = this.context;

        // Any failure while loading the drawable or reading layout params is swallowed, leaving
        // the previous icon and margin in place.
        try {
            iconSize = (int) DeviceUtils.dpToPx(context, 16);
            if (weather.isFromCache()) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_no_internet);
                compoundPadding = (int) DeviceUtils.dpToPx(context, 3);
            } else if (place.isPlaceUnknown()) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_location);
                compoundPadding = (int) DeviceUtils.dpToPx(context, 2.5f);
            } else {
                // No icon: size and padding both 0, so the margin becomes 0 too.
                iconSize = 0;
            }
            if (drawable != null) {
                // Inset of 1 px on each side inside the icon bounds; setCompoundDrawables uses
                // these explicit bounds, unlike the intrinsic-bounds call used to clear.
                InsetDrawable wrapperDrawable = new InsetDrawable(drawable, 1);
                wrapperDrawable.setBounds(0, 0, iconSize, iconSize);
                mTvPlace.setCompoundDrawables(wrapperDrawable, null, null, null);
            } else {
                mTvPlace.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            int right = (iconSize + compoundPadding) / 2;
            LinearLayout.LayoutParams params = (LayoutParams) mTvPlace.getLayoutParams();
            params.setMarginEnd(right);
            mTvPlace.setCompoundDrawablePadding(compoundPadding);

        } catch (Exception ignored) {
        }

        // Handlers are attached only when the context is MainActivity; they capture this place and
        // weather, and each bind replaces the previous pair.
        if (context instanceof MainActivity) {
            try {
                MainActivity mainActivity = (MainActivity) context;
                mTvPlace.setOnClickListener(new ConditionsClickListener(place, mainActivity));
                mTvPlace.setDrawableClickListener(new DrawableClickListener() {
                    @Override
                    public void onDrawableClick(DrawableClickListener.DrawablePosition target) {
                        switch (target) {
                            case LEFT:
                                // Cached data: refresh when online, otherwise a long toast. Fresh
                                // data instead asks for the current location, requesting
                                // permission first when it is not granted.
                                if (weather.isFromCache()) {
                                    if (NetworkChecker.getInstance(context).isOnline()) {
                                        mainActivity.refreshData(true);
                                    } else {
                                        Toast.makeText(context, R.string.no_internet, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    if (LocationHelper.hasLocationPermission(mainActivity)) {
                                        mainActivity.updateCurrentLocation();
                                    } else {
                                        LocationHelper.requestLocationPermission(mainActivity, new LocationGrantedCallback(mainActivity), new LocationDeniedCallback(mainActivity));
                                    }
                                }
                                break;
                        }
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Formats the hour of a time in the given zone: the 24-hour setting gives e.g. 15; otherwise,
     * in an English locale, 'ha' yields 3PM, lower-cased to 3pm. An empty result becomes N/A, and
     * a null locale falls back to the device default.
     */
    public String formatHour(long timeInMills, String timezone, Locale locale) {
        boolean twentyFourHourTimeFormat = AppSettings.getInstance().get24HourFormat() == 0;
        String format;

        if (twentyFourHourTimeFormat) {
            format = "HH";
        } else {
            format = "ha";
        }

        if (locale == null) {
            locale = Locale.getDefault();
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, locale);
        // TimeZone.getTimeZone maps an unknown ID to GMT rather than failing.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        String result = simpleDateFormat.format(timeInMills);
        if (!TextUtils.isEmpty(result)) {
            return result.toLowerCase();
        }
        return "N/A";
    }

    public int getChartSize() {
        return 24;
    }

    /**
     * Width per chart point: the 24-hour dimension as is, or the 12-hour dimension multiplied by
     * font scale and truncated, e.g. 40 px at scale 1.15 gives 46.
     */
    public int getChartItemWidth(float density) {
        int width = 0;
        if (AppSettings.getInstance().get24HourFormat() == 0) {
            width = context.getResources().getDimensionPixelSize(R.dimen.chartItemWidth24hour);
        } else {
            width = (int) (context.getResources().getDimensionPixelSize(R.dimen.chartItemWidth12hour) * density);
        }
        return width;
    }
}
