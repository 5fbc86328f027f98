/*
 * A vertical, horizontally centred pair of text views built in code rather than inflated: a title
 * above a larger value.
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One value of the air-quality detail row: the pollutant's name over its value. */
public class DetailAirQualityItem extends LinearLayout {

    private final TextView tvTitle;
    private final TextView tvSum;

    public DetailAirQualityItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        tvTitle = new TextView(context);
        tvSum = new TextView(context);
        // Scaled pixels, so the value follows the user's font size setting.
        tvSum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // The order of addView puts the title above the value.
        addView(tvTitle);
        addView(tvSum);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setSum(String sum) {
        tvSum.setText(sum);
    }
}
