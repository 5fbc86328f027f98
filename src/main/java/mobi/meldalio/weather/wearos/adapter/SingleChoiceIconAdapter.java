/*
 * Offers a choice between icon packs as radio rows in a RecyclerView, each row previewing four
 * weather conditions drawn in one pack. The row's adapter position picks the pack, with 0 through
 * 3 mapping to PACK_1 through PACK_4, and items supplies the row count through getItemCount.
 * selectedIndex decides which radio is checked, and a click on a row hands its position to
 * listener.
 */
package mobi.meldalio.weather.wearos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseHolder;

import butterknife.BindView;

import callback.ItemClickListener;

import app.common.PackType;
import app.common.ThemeMode;
import app.common.WeatherIconTables;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.activity.BaseActivity;

public final class SingleChoiceIconAdapter extends RecyclerView.Adapter {

    public final Context context;
    public final String[] items;
    /**
     * Compared with each row's adapter position when it is bound, so a change shows on screen only
     * for rows bound afterwards.
     */
    public int selectedIndex;

    /**
     * Left unset by the constructor, so it has to be assigned before a row is clicked, since
     * IconHolder.onItemClick calls it directly.
     */
    public ItemClickListener listener;

    /**
     * Takes a BaseActivity but keeps it only as a Context, which onCreateViewHolder uses to get a
     * LayoutInflater.
     */
    public SingleChoiceIconAdapter(BaseActivity activity, String[] items, int selectedIndex) {
        this.items = items;
        this.context = activity;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String item = items[position];
        IconHolder singleChoiceHolder = (IconHolder) holder;

        // Each preview shows the same four conditions (clear-day, clear-night, partly-cloudy-day
        // and rain), looked up with WeatherIconTables.getIcon in the dark theme, so only the pack
        // differs between rows. For example, row 2 draws all four from PACK_3. A position above 3
        // sets no icons.
        int pos = singleChoiceHolder.getAdapterPosition();
        if (pos == 0) {
            singleChoiceHolder.ivIcon1.setImageResource(WeatherIconTables.getIcon("clear-day", PackType.PACK_1, ThemeMode.DARK));
            singleChoiceHolder.ivIcon2.setImageResource(WeatherIconTables.getIcon("clear-night", PackType.PACK_1, ThemeMode.DARK));
            singleChoiceHolder.ivIcon3.setImageResource(WeatherIconTables.getIcon("partly-cloudy-day", PackType.PACK_1, ThemeMode.DARK));
            singleChoiceHolder.ivIcon4.setImageResource(WeatherIconTables.getIcon("rain", PackType.PACK_1, ThemeMode.DARK));
        } else if (pos == 1) {
            singleChoiceHolder.ivIcon1.setImageResource(WeatherIconTables.getIcon("clear-day", PackType.PACK_2, ThemeMode.DARK));
            singleChoiceHolder.ivIcon2.setImageResource(WeatherIconTables.getIcon("clear-night", PackType.PACK_2, ThemeMode.DARK));
            singleChoiceHolder.ivIcon3.setImageResource(WeatherIconTables.getIcon("partly-cloudy-day", PackType.PACK_2, ThemeMode.DARK));
            singleChoiceHolder.ivIcon4.setImageResource(WeatherIconTables.getIcon("rain", PackType.PACK_2, ThemeMode.DARK));
        } else if (pos == 2) {
            singleChoiceHolder.ivIcon1.setImageResource(WeatherIconTables.getIcon("clear-day", PackType.PACK_3, ThemeMode.DARK));
            singleChoiceHolder.ivIcon2.setImageResource(WeatherIconTables.getIcon("clear-night", PackType.PACK_3, ThemeMode.DARK));
            singleChoiceHolder.ivIcon3.setImageResource(WeatherIconTables.getIcon("partly-cloudy-day", PackType.PACK_3, ThemeMode.DARK));
            singleChoiceHolder.ivIcon4.setImageResource(WeatherIconTables.getIcon("rain", PackType.PACK_3, ThemeMode.DARK));
        } else if (pos == 3) {
            singleChoiceHolder.ivIcon1.setImageResource(WeatherIconTables.getIcon("clear-day", PackType.PACK_4, ThemeMode.DARK));
            singleChoiceHolder.ivIcon2.setImageResource(WeatherIconTables.getIcon("clear-night", PackType.PACK_4, ThemeMode.DARK));
            singleChoiceHolder.ivIcon3.setImageResource(WeatherIconTables.getIcon("partly-cloudy-day", PackType.PACK_4, ThemeMode.DARK));
            singleChoiceHolder.ivIcon4.setImageResource(WeatherIconTables.getIcon("rain", PackType.PACK_4, ThemeMode.DARK));
        }

        // Both branches run so that a recycled holder does not keep a check mark from its previous
        // row; only the row at selectedIndex ends up checked.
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
        return new IconHolder(inflater.inflate(R.layout.singlechoice_icon_dialog_item, parent, false));
    }

    public class IconHolder extends BaseHolder<String> {

        @BindView(R.id.ivIcon1)
        ImageView ivIcon1;

        @BindView(R.id.ivIcon2)
        ImageView ivIcon2;

        @BindView(R.id.ivIcon3)
        ImageView ivIcon3;

        @BindView(R.id.ivIcon4)
        ImageView ivIcon4;

        @BindView(R.id.radio)
        RadioButton radioButton;

        public IconHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Forwards only the position to the adapter's listener; the clicked view is not used.
         */
        @Override
        public void onItemClick(View view, int position) {
            listener.onItemClick(position);
        }
    }
}
