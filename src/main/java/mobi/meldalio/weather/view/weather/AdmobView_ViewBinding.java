/*
 * Binds an ad view holder to its layout. It runs the parent binding first, then looks up the one
 * ad view by id.
 */
package mobi.meldalio.weather.view.weather;

import android.view.View;

import com.google.android.gms.ads.AdView;

import butterknife.internal.Utils;
import mobi.meldalio.weather.R;

public class AdmobView_ViewBinding extends BaseView_ViewBinding {
    private AdmobView target;

    public AdmobView_ViewBinding(AdmobView target, View source) {
        super(target, source);
        this.target = target;

        // Butter Knife's required lookup fails with an error naming the field if the id is absent
        // or not an AdView.
        target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", AdView.class);
    }
}
