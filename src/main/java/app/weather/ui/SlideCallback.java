package app.weather.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import mobi.meldalio.weather.adapter.SlideAdapter;

/**
 * Lets list items be dragged up or down and swiped out to either side, forwarding each event to
 * the adapter.
 */
public class SlideCallback extends ItemTouchHelper.Callback {

    /**
     * The adapter that receives the swipe, move and clear-view events.
     */
    private final SlideAdapter adapter;

    public SlideCallback(SlideAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * r() returns true and q() returns false.
     */
    @Override
    public boolean r() {
        return true;
    }

    @Override
    public boolean q() {
        return false;
    }

    @Override
    public void B(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public int k(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return ItemTouchHelper.Callback.t(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean y(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true tells the helper the move was carried out, so the adapter must reorder
        // its data in onMove.
        adapter.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void c(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.c(recyclerView, viewHolder);
        adapter.onClearView();
    }

    @Override
    public void A(RecyclerView.ViewHolder viewHolder, int direction) {
        super.A(viewHolder, direction);
    }
}
