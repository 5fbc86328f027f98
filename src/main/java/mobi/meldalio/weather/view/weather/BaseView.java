/*
 * Shared base of the weather page cards. Every constructor runs init, which stores the context and
 * makes the card vertical. onFinishInflate adds the title row before ButterKnife binds, so the
 * optional title TextView can be found. It also offers static helpers that read current, hourly,
 * daily and today's readings from a WeatherData, tolerating missing parts.
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import butterknife.ButterKnife;

import app.util2.TimeFormat;

import mobi.meldalio.weather.R;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

/**
 * Base of the weather page's cards: a vertical card that gets a group-title row on top when
 * getGroupTitle() is not empty, then binds its views. The lifecycle hooks are passed on by the
 * page.
 */
public abstract class BaseView extends LinearLayout {

    /**
     * mContext, context and mHostContext all hold the constructor's context; subclasses use them
     * interchangeably.
     */
    protected Context mContext;
    protected Context context;
    protected Context mHostContext;
    protected View mGroupTitleView;
    /**
     * Package-private so the generated BaseView_ViewBinding can assign it.
     */
    TextView mTvGroupTitle;

    public BaseView(Context context) {
        super(context);
        init(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        this.context = context;
        this.mHostContext = context;
        setOrientation(VERTICAL);
    }

    public abstract String getGroupTitle();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        String title = getGroupTitle();
        // A subclass may have added its own title row already (AdsViewImprove).
        if (mGroupTitleView == null && !TextUtils.isEmpty(title)) {
            // Inflated with attachToRoot false and then added at index 0, so the title sits above
            // the children from XML.
            mGroupTitleView = LayoutInflater.from(getContext()).inflate(R.layout.view_weather_group_title, this, false);
            addView(mGroupTitleView, 0);
        }
        // Binding must come after the title row is added; otherwise tvGroupTitle is not in the
        // tree and mTvGroupTitle stays null.
        ButterKnife.bind(this);
        if (mTvGroupTitle != null && !TextUtils.isEmpty(title)) {
            mTvGroupTitle.setText(title);
        }
    }

    public View getGroupTitleView() {
        return mGroupTitleView;
    }

    /**
     * The first card under the page header: its title row loses its top padding.
     */
    public void markFirst() {
        if (mGroupTitleView != null) {
            // Only the top padding is changed; calling it on an untitled card does nothing.
            mGroupTitleView.setPadding(mGroupTitleView.getPaddingLeft(), 0, mGroupTitleView.getPaddingRight(), mGroupTitleView.getPaddingBottom());
        }
    }

    /**
     * These hooks are empty by default; subclasses override the ones they need.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
    }

    /** The current conditions of a fetch, or null. */
    protected static Reading getCurrentReading(WeatherData data) {
        // Null when the data, its slot or the slot's detail is missing, so callers must check.
        return data != null && data.getSlot() != null ? data.getSlot().getDetail() : null;
    }

    /** The hourly readings of a fetch, never null. */
    protected static ArrayList<Reading> getHourlyReadings(WeatherData data) {
        if (data != null && data.getSection() != null && data.getSection().getReadings() != null) {
            return data.getSection().getReadings();
        }
        // A new empty list each time, so adding to it changes nothing in the data.
        return new ArrayList<>();
    }

    /** The daily readings of a fetch, never null. */
    protected static ArrayList<Reading> getDailyReadings(WeatherData data) {
        if (data != null && data.getForecast() != null && data.getForecast().getReadings() != null) {
            return data.getForecast().getReadings();
        }
        return new ArrayList<>();
    }

    /** The day of the daily list that is today at the place, else its first day, or null. */
    protected static Reading getTodayReading(Location2 place, WeatherData data) {
        ArrayList<Reading> days = getDailyReadings(data);
        for (Reading day : days) {
            // The place's time zone decides what today is, so a place in another zone can have a
            // different today from the device.
            if (TimeFormat.isSameDay(place.resolveTimeZone(), day.getTimestamp())) {
                return day;
            }
        }
        // When no day matches, the first day is used even if it is not today.
        return days.isEmpty() ? null : days.get(0);
    }
}
