/*
 * Swipe listener for one place row: only onOpened acts, removing the place from the database, from
 * the search screen's places and from the adapter's items, then redrawing the list. The row's
 * holder and place are fixed when the listener is made.
 */
package mobi.meldalio.weather.wearos.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.alerts.PlaceDatabase;
import entity.Place;
import mobi.meldalio.weather.wearos.activity.SearchPlaceActivity;
import mobi.meldalio.weather.wearos.view.SwipeRevealLayout;

/**
 * A saved place's row swiped open (its delete mark shown): the place is deleted and leaves the
 * list.
 */
public final class SearchSwipeListener implements SwipeRevealLayout.SwipeListener {

    private final SearchAdapter.SearchHolder holder;
    private final Place item;

    public SearchSwipeListener(SearchAdapter.SearchHolder holder, Place item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClosed(SwipeRevealLayout view) {
    }

    @Override
    public void onOpened(SwipeRevealLayout view) {
        RecyclerView list = (RecyclerView) holder.itemView.getParent();
        // A row no longer in a list has no adapter to update, so nothing is deleted.
        if (list == null) {
            return;
        }
        SearchAdapter adapter = (SearchAdapter) list.getAdapter();
        PlaceDatabase.getInstance().deletePlace(item.id);
        ((SearchPlaceActivity) adapter.activity).places.remove(item);
        adapter.items.remove(item);
        // The row is reused for the next place, so it goes back to closed.
        view.getChildAt(view.getChildCount() - 1).setTranslationX(0);
        // A full refresh, because the removed index is not tracked here.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSlide(SwipeRevealLayout view, float slideOffset) {
    }
}
