/*
 * Wraps a list row whose view may be an ad card. bind asks the card to load an ad and destroy
 * releases it, and both do nothing when the row's view is some other kind of view.
 */
package mobi.meldalio.weather.adapter;

import android.app.Activity;
import android.view.View;

import holder.BaseHolder;
import mobi.meldalio.weather.view.weather.AdsView;

/**
 * List row holding an ad card (an AdsView). bind loads the ad; destroy releases it.
 */
public class AdsHolder extends BaseHolder<Object> {

    public AdsHolder(Activity activity, View view) {
        super(activity, view);
    }

    /**
     * A tap on an ad row does nothing in this holder.
     */
    @Override
    protected void onItemClick(View v, int position) {
    }

    @Override
    public void bind(Object item) {
        if (itemView instanceof AdsView) {
            ((AdsView) itemView).refreshAds();
        }
    }

    public void destroy() {
        if (itemView instanceof AdsView) {
            ((AdsView) itemView).destroy();
        }
    }
}
