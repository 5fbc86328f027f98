/*
 * A base row holder for RecyclerView lists: the constructor binds the annotated views with
 * ButterKnife and sends every tap on the row to the subclass's onItemClick, while bind fills the
 * row from one item.
 */
package holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

/**
 * A list row: binds its views on creation and passes a tap on the row to onItemClick with the
 * row's current adapter position.
 */
public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {

    /**
     * Both fields hold the same context, the one passed to the constructor.
     */
    protected final Context mContext;
    protected final Context context;

    public BaseHolder(Context context, View itemView) {
        super(itemView);
        this.mContext = context;
        this.context = context;
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the row is bound, so it
                // follows inserts and removals; it can be -1 (NO_POSITION) while the row is being
                // removed or laid out.
                onItemClick(v, getAdapterPosition());
            }
        });
    }

    public abstract void bind(T item);

    protected abstract void onItemClick(View v, int position);
}
