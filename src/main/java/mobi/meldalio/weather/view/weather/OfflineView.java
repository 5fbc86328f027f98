/*
 * Banner that shows only when the forecast came from the cache, with the fetch time formatted in
 * the place's zone and locale. Its text view and refresh button are bound after inflation, so
 * setOnClickRefresh and setWeatherData must come after onFinishInflate. The refresh click itself
 * is handled by whoever passes the listener in.
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.graphics.LocaleManager;
import app.util2.TimeFormat;

import mobi.meldalio.weather.R;
import weather.model.Location2;
import weather.model.WeatherData;

/**
 * Banner shown over the page while the forecast comes from the cache because the last fetch
 * failed: when it was fetched, and a refresh button (R.id.ivRefresh) the page handles.
 */
public class OfflineView extends LinearLayout {

    private TextView tvOfflineSummary;
    private View ivRefresh;

    public OfflineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvOfflineSummary = findViewById(R.id.tvOfflineSummary);
        ivRefresh = findViewById(R.id.ivRefresh);
    }

    public void setOnClickRefresh(OnClickListener listener) {
        // Replaces any earlier listener on the button.
        ivRefresh.setOnClickListener(listener);
    }

    public void setWeatherData(Location2 place, WeatherData data) {
        // Fresh data or no data hides the banner, so it never shows a time for a forecast that was
        // not cached.
        if (data == null || !data.isFromCache()) {
            setVisibility(GONE);
            return;
        }
        String updated = TimeFormat.formatDateTime(data.getFetchTime(), place.resolveTimeZone(), LocaleManager.getInstance().getLocale());
        tvOfflineSummary.setText(getContext().getString(R.string.offline_mode_summary, updated));
        setVisibility(VISIBLE);
    }
}
