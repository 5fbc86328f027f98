/*
 * Runnable that shows the search screen's result list and hides mNodataView, the reverse of
 * SearchFailureRunnable; it changes only visibility.
 */
package mobi.meldalio.weather.wearos.activity;

import android.view.View;

/**
 * A search found places: the list shows them.
 */
public final class SearchSuccessRunnable implements Runnable {

    private final SearchPlaceActivity activity;

    public SearchSuccessRunnable(SearchPlaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mNodataView.setVisibility(View.GONE);
        activity.mWearableRecyclerView.setVisibility(View.VISIBLE);
    }
}
