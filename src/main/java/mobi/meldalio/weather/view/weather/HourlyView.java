/*
 * Builds the hourly card: a horizontally scrolling row of item views, one per hourly reading from
 * the last hour on, capped at one day. The touch listener set up after inflation keeps the page's
 * vertical scroll view from stealing sideways drags; it only works once attachScrollView has
 * supplied that scroll view. A click listener set through setMyOnClickListener is kept in a field
 * so it reaches both the items already in the row and those built by later setHourlyData calls.
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.alerts.WeatherFormatter;
import app.alerts.AppSettings;
import app.common.WeatherIconTables;
import app.graphics.LocaleManager;
import app.util2.TimeFormat;

import mobi.meldalio.weather.R;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

/**
 * The next hours in a horizontal row: hour, icon, temperature and chance of precipitation.
 */
public class HourlyView extends BaseView {

    /** At most one day of hours is shown. */
    private static final int MAX_HOURS = 24;

    /**
     * The horizontal scroll container whose touches are watched.
     */
    private View hourlyScroll;
    private LinearLayout hourlyList;
    /**
     * Stays null until attachScrollView is called; until then drags are not protected.
     */
    private ScrollView pageScrollView;
    /**
     * Kept so items inflated after setMyOnClickListener get the same listener.
     */
    private OnClickListener itemClickListener;

    public HourlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getGroupTitle() {
        return mContext.getString(R.string.hourly);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hourlyScroll = findViewById(R.id.hourlyScroll);
        hourlyList = findViewById(R.id.hourlyList);
        // While the row is dragged sideways, the page's scroll view must not take the gesture.
        hourlyScroll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only move events ask the parent not to intercept, so a plain tap still reaches
                // the items and the card.
                if (pageScrollView != null && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    pageScrollView.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the event to the horizontal scroll view, so it still
                // scrolls.
                return false;
            }
        });
    }

    /** The page's scroll view that holds this card. */
    public void attachScrollView(ScrollView scrollView) {
        this.pageScrollView = scrollView;
    }

    /**
     * Must be called after inflation, since it walks hourlyList; items built later get the
     * listener from setHourlyData instead.
     */
    public void setMyOnClickListener(OnClickListener listener) {
        this.itemClickListener = listener;
        setOnClickListener(listener);
        // The row takes the taps on its items, so each item carries the listener too.
        for (int i = 0; i < hourlyList.getChildCount(); i++) {
            hourlyList.getChildAt(i).setOnClickListener(listener);
        }
    }

    public void setHourlyData(Location2 place, WeatherData data) {
        hourlyList.removeAllViews();
        WeatherFormatter formatter = WeatherFormatter.getInstance();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        String zone = place.resolveTimeZone();
        // Hours that ended before now are skipped.
        long from = System.currentTimeMillis() - 60 * 60 * 1000;
        int count = 0;
        for (Reading hour : getHourlyReadings(data)) {
            // A reading stays if it starts less than an hour ago: at 14:20 the cutoff is 13:20, so
            // a 13:30 reading is kept and a 13:00 one is skipped.
            if (hour.getTimestamp() < from) {
                continue;
            }
            // The post-increment tests the count before adding one, so readings 0 to 23 pass and
            // the 25th kept reading ends the loop.
            if (count++ >= MAX_HOURS) {
                break;
            }
            View item = inflater.inflate(R.layout.weather_hourly_item, hourlyList, false);
            ((TextView) item.findViewById(R.id.tvHour)).setText(TimeFormat.formatTimeWithAmPm(hour.getTimestamp(), zone, LocaleManager.getInstance().getLocale()));
            ((ImageView) item.findViewById(R.id.ivIcon)).setImageResource(WeatherIconTables.getCurrentIcon(hour.getIconCode(), AppSettings.getInstance().getTheme()));
            ((TextView) item.findViewById(R.id.tvTemp)).setText(formatter.getTemperatureValueText(hour.getTemperature()));
            ((TextView) item.findViewById(R.id.tvPop)).setText(formatter.getPrecipitationText(hour));
            // When no listener has been set yet, items stay without one until setMyOnClickListener
            // walks the row.
            if (itemClickListener != null) {
                item.setOnClickListener(itemClickListener);
            }
            hourlyList.addView(item);
        }
        // Hides the card when every reading was older than the cutoff or the list was empty.
        setVisibility(hourlyList.getChildCount() > 0 ? VISIBLE : GONE);
    }
}
