/*
 * Titled weather group whose title is the air-quality string, so BaseView adds and fills a title
 * row above its children.
 */
package mobi.meldalio.weather.wearos.view;

import android.content.Context;
import android.util.AttributeSet;

import mobi.meldalio.weather.R;

public class AirQualityView extends BaseView {

    public AirQualityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getGroupTitle() {
        return context.getString(R.string.air_quality_);
    }
}
