/*
 * Base for row holders. The constructor binds the annotated views and registers the holder as the
 * row's click listener. onClick then turns a tap into onItemClick with the current adapter
 * position, so subclasses supply only onItemClick.
 */
package base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

/**
 * Row holder of the watch lists: binds the row's views through its ButterKnife binding and passes
 * a tap on the row to onItemClick with the row's adapter position.
 */
public abstract class BaseHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    public BaseHolder(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        // NO_POSITION means the row is being removed or the data changed before layout; such taps
        // are dropped.
        if (position != RecyclerView.NO_POSITION) {
            onItemClick(v, position);
        }
    }

    public abstract void onItemClick(View view, int position);
}
