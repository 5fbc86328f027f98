/*
 * LinearLayout subclass whose only constructor hands a null Context to its superclass.
 */
package mobi.meldalio.weather.view;

import android.widget.LinearLayout;

public class BannerAdView extends LinearLayout {

    protected BannerAdView() {
        super(null);
    }

}
