/*
 * Click handler for a search row that finds the adapter through the row's parent list and passes
 * the row's current adapter position to its listener.
 */
package mobi.meldalio.weather.wearos.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A tap on a place row: hands the row's position to the list's item listener.
 */
public final class SearchItemClickListener implements View.OnClickListener {

    private final SearchAdapter.SearchHolder holder;

    public SearchItemClickListener(SearchAdapter.SearchHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        RecyclerView list = (RecyclerView) holder.itemView.getParent();
        int position = holder.getAdapterPosition();
        // A detached row has no parent, and a row being removed or not yet laid out reports
        // NO_POSITION; either way the tap is dropped.
        if (list != null && position != RecyclerView.NO_POSITION) {
            ((SearchAdapter) list.getAdapter()).listener.onItemClick(position);
        }
    }
}
