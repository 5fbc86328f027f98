/*
 * Holds an ad view inside a weather view and gives the group it belongs to the localized
 * "sponsored" title. The constructors only pass through to the parent view.
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.AdView;

import mobi.meldalio.weather.R;

public class AdmobView extends BaseView {

    /**
     * Package-private so the binding class in this package can assign it from the layout's adView
     * id.
     */
    AdView mAdView;

    public AdmobView(Context context) {
        super(context);
    }

    public AdmobView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdmobView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads the title from resources on each call, so it follows the current locale.
     */
    @Override
    public String getGroupTitle() {
        return mContext.getString(R.string.sponsored);
    }

}
