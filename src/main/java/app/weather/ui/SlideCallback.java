/*
 * Connects ItemTouchHelper gestures to the adapter. The movement flags allow dragging up or down
 * and swiping to start or end. Long-press dragging is on and swiping by touch is off. Moves and
 * the end of each gesture are passed to the adapter as positions.
 */
package app.weather.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import mobi.meldalio.weather.adapter.SlideAdapter;

public class SlideCallback extends ItemTouchHelper.Callback {

    /**
     * The adapter that receives the swipe, move and clear-view events.
     */
    private final SlideAdapter adapter;

    public SlideCallback(SlideAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Items are dragged after a long press; swiping them out is off.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Forwards only the adapter position; swiping by touch is disabled, so this runs only when
        // a swipe is started another way.
        adapter.onSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The first argument holds the drag directions and the second the swipe directions.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true for every proposed move makes the helper accept it; the adapter's onMove
        // receives the two positions to reorder.
        adapter.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The base class resets the dragged view first, then the adapter learns the gesture has
        // ended.
        super.clearView(recyclerView, viewHolder);
        adapter.onClearView();
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int direction) {
        // Adds nothing to the base behaviour.
        super.onSelectedChanged(viewHolder, direction);
    }
}
