package mobi.meldalio.weather.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import mobi.meldalio.weather.R;

import v1.c_2;

public class BannerAdView_ViewBinding implements Unbinder {
    public BannerAdView_ViewBinding(BannerAdView bannerAdView, View view) {
        // Looks up banner_container in the given view as a LinearLayout, labelled with the field
        // name mBannerContainer.
        LinearLayout bannerContainer = c_2.b(view, R.id.banner_container, "field 'mBannerContainer'", LinearLayout.class);
        throw null;
    }
}
