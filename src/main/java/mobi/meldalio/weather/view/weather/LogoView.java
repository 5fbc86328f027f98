/*
 * Footer card showing when the forecast was fetched, in the place's time zone and the app's
 * locale. setIsPreview adds bottom padding so the text stays above a 56dp bar, and setWeatherData
 * writes the fetch time or clears it when there is none.
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import app.graphics.LocaleManager;
import app.graphics.DeviceUtils;
import app.util2.TimeFormat;

import mobi.meldalio.weather.R;
import weather.model.Location2;
import weather.model.WeatherData;

/**
 * The app's logo at the foot of the page, with the time the forecast was fetched. In a preview it
 * keeps clear of the preview's bottom bar.
 */
public class LogoView extends BaseView {

    private TextView tvUpdated;

    public LogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getGroupTitle() {
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvUpdated = findViewById(R.id.tvUpdated);
    }

    public void setIsPreview(boolean preview) {
        // 56dp is converted to pixels and rounded; when not a preview, the bottom padding is set
        // to 0, which replaces any bottom padding from the layout.
        int bottom = preview ? Math.round(DeviceUtils.dpToPx(getContext(), 56)) : 0;
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottom);
    }

    public void setWeatherData(Location2 place, WeatherData data) {
        // Null data or a non-positive fetch time clears the line instead of formatting a time that
        // was never set; place is only used after this check.
        if (data == null || data.getFetchTime() <= 0) {
            tvUpdated.setText("");
            return;
        }
        String time = TimeFormat.formatDateTime(data.getFetchTime(), place.resolveTimeZone(), LocaleManager.getInstance().getLocale());
        tvUpdated.setText(getContext().getString(R.string.updated_at, time));
    }
}
