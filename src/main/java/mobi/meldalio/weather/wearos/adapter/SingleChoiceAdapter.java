/*
 * Lists a fixed array of option strings as radio rows in a RecyclerView and checks the row whose
 * position equals selectedIndex. onCreateViewHolder inflates a row, and onBindViewHolder sets its
 * text and checked state. A click on a row passes its position to listener.
 */
package mobi.meldalio.weather.wearos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseHolder;

import butterknife.BindView;

import callback.ItemClickListener;

import mobi.meldalio.weather.R;

public final class SingleChoiceAdapter extends RecyclerView.Adapter {

    public final Context context;
    public final String[] items;
    /**
     * Read only while binding, so after a change the affected rows show the new choice only once
     * they are rebound. A value past the last index leaves every row unchecked.
     */
    public int selectedIndex;

    /**
     * Not set by the constructor; it has to be assigned before any row click reaches onItemClick.
     */
    public ItemClickListener listener;

    public SingleChoiceAdapter(Context context, String[] items, int selectedIndex) {
        this.items = items;
        this.context = context;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String item = items[position];
        SingleChoiceHolder singleChoiceHolder = (SingleChoiceHolder) holder;
        singleChoiceHolder.tvTitle.setText(item);
        // Both branches set the state because a recycled holder keeps its last checked value. With
        // selectedIndex 2, row 2 is checked and rows 0, 1 and 3 are cleared.
        if (selectedIndex == singleChoiceHolder.getAdapterPosition()) {
            singleChoiceHolder.radioButton.setChecked(true);
        } else {
            singleChoiceHolder.radioButton.setChecked(false);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new SingleChoiceHolder(inflater.inflate(R.layout.singlechoice_dialog_item, parent, false));
    }

    public class SingleChoiceHolder extends BaseHolder<String> {

        @BindView(R.id.tvTitle)
        TextView tvTitle;

        @BindView(R.id.radio)
        RadioButton radioButton;

        public SingleChoiceHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void onItemClick(View view, int position) {
            listener.onItemClick(position);
        }
    }
}
