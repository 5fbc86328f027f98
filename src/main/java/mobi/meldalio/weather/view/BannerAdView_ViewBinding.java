/*
 * Implements Butterknife's Unbinder for BannerAdView; the constructor looks up the banner
 * container in the given view but stores it nowhere.
 */
package mobi.meldalio.weather.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import mobi.meldalio.weather.R;

import butterknife.internal.Utils;

public class BannerAdView_ViewBinding implements Unbinder {
    public BannerAdView_ViewBinding(BannerAdView bannerAdView, View view) {
        // Fails, citing the quoted field name, if banner_container is absent or is not a
        // LinearLayout.
        LinearLayout bannerContainer = Utils.findRequiredViewAsType(view, R.id.banner_container, "field 'mBannerContainer'", LinearLayout.class);
        throw null;
    }

    @Override
    public void unbind() {
        // The constructor never completes, so nothing is ever bound.
    }
}
