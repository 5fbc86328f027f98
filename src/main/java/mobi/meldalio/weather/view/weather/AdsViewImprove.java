/*
 * A variant of AdsView that inflates its own ads title header, adds it as the first child, and
 * labels it with the sponsored string instead of a group title.
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import mobi.meldalio.weather.R;

public class AdsViewImprove extends AdsView {

    public AdsViewImprove(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getGroupTitle() {
        return "";
    }

    @Override
    public void onFinishInflate() {
        mGroupTitleView = LayoutInflater.from(getContext()).inflate(R.layout.weather_group_title_ads, this, false);
        // Added before super.onFinishInflate() runs, so the header is already the first child
        // during the parent's setup.
        addView(mGroupTitleView, 0);
        super.onFinishInflate();

        mTvGroupTitle.setText(mContext.getString(R.string.sponsored));
    }
}
