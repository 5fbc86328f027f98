/*
 * Shows preference rows, each a title with an optional summary, in a RecyclerView and reports row
 * clicks by position. Rows come from the public items list, which this class only reads.
 * onCreateViewHolder inflates a row layout whose views PreferenceHolder exposes, and
 * onBindViewHolder fills them from the item at that position. Clicks reach
 * PreferenceHolder.onItemClick, which forwards the position to the listener given at construction.
 */
package mobi.meldalio.weather.wearos.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseHolder;

import butterknife.BindView;

import callback.ItemClickListener;

import java.util.ArrayList;

import mobi.meldalio.weather.R;

import z4.PreferenceItem;

public final class PreferenceAdapter extends RecyclerView.Adapter {

    public final Activity activity;
    /**
     * Read by getItemCount and onBindViewHolder. Nothing here adds to it or notifies the
     * RecyclerView, so code that changes it has to do both.
     */
    public final ArrayList<PreferenceItem> items = new ArrayList<>();

    public final ItemClickListener listener;

    public PreferenceAdapter(@NonNull AppCompatActivity activity, @NonNull ItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PreferenceHolder preferenceHolder = (PreferenceHolder) holder;
        PreferenceItem item = items.get(position);
        // Each text view is made visible again when it has text, because a recycled holder may
        // still be GONE from an earlier row. For example, a title "Units" with a null or empty
        // summary shows the title and collapses the summary.
        if (!TextUtils.isEmpty(item.title)) {
            preferenceHolder.mTvTitle.setText(item.title);
            preferenceHolder.mTvTitle.setVisibility(View.VISIBLE);
        } else {
            preferenceHolder.mTvTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.summary)) {
            preferenceHolder.mTvSummary.setText(item.summary);
            preferenceHolder.mTvSummary.setVisibility(View.VISIBLE);
        } else {
            preferenceHolder.mTvSummary.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        return new PreferenceHolder(inflater.inflate(R.layout.preference_layout, parent, false));
    }

    public class PreferenceHolder extends BaseHolder<PreferenceItem> {

        @BindView(R.id.tvTitle)
        TextView mTvTitle;

        @BindView(R.id.tvSummary)
        TextView mTvSummary;

        public PreferenceHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void onItemClick(View view, int position) {
            // As an inner class it reaches the adapter's listener directly. Only the position is
            // passed on, not the clicked view.
            listener.onItemClick(position);
        }
    }
}
