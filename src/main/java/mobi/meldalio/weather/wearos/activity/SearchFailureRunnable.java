/*
 * Runnable that switches the search screen to its empty state by hiding the result list and
 * showing mNodataView; it changes only visibility, not the list's items.
 */
package mobi.meldalio.weather.wearos.activity;

import android.view.View;

/**
 * A search found nothing: the "not found" text shows instead of the list.
 */
public final class SearchFailureRunnable implements Runnable {

    private final SearchPlaceActivity activity;

    public SearchFailureRunnable(SearchPlaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mWearableRecyclerView.setVisibility(View.GONE);
        activity.mNodataView.setVisibility(View.VISIBLE);
    }
}
