/*
 * Shows places in a RecyclerView, each row with a place name, a second text line and a swipe
 * layout. setItems copies a new list into items and has every row rebound. onBindViewHolder then
 * styles a row one of two ways, depending on whether the place id is "-1". The swipeable flag, set
 * from outside, decides whether ordinary rows can be dragged. Each bind gives the row fresh swipe
 * and click listeners built around the current holder and place.
 */
package mobi.meldalio.weather.wearos.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseHolder;

import butterknife.BindView;

import callback.ItemClickListener;

import java.util.ArrayList;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.view.SwipeRevealLayout;

import app.graphics.DeviceUtils;

import entity.Place;

public final class SearchAdapter extends RecyclerView.Adapter {

    public final Activity activity;
    public final ArrayList<Place> items = new ArrayList<>();
    public final ItemClickListener listener;
    /**
     * Read on every bind of a row whose id is not "-1", so a change reaches rows only once they
     * are bound again, for example after setItems.
     */
    public boolean swipeable;

    public SearchAdapter(@NonNull Activity activity, @NonNull ItemClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchHolder searchHolder = (SearchHolder) holder;
        Place item = items.get(position);
        if (item != null) {
            String city = item.cityName;
            searchHolder.tvPlace.setText(city);
            // "-1" marks the current location entry
            if ("-1".equals(item.id)) {
                // The location icon is wrapped in an InsetDrawable with a 1 pixel inset on each
                // side and placed at the end of the place text, with a 3 dp gap converted through
                // DeviceUtils.dpToPx.
                Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_location);
                InsetDrawable drawableCenter = new InsetDrawable(drawable, 1);
                int size = (int) DeviceUtils.dpToPx(activity, 16.0f);
                drawableCenter.setBounds(0, 0, size, size);
                searchHolder.tvPlace.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableCenter, null);
                searchHolder.tvPlace.setCompoundDrawablePadding((int) DeviceUtils.dpToPx(activity, 3.0f));

                searchHolder.tvCountry.setText(activity.getString(R.string.current_place));

                // This check comes after the city name was set above, so an empty or null city
                // name is replaced by the current place label. A named city keeps its name, with
                // that label shown beneath it.
                if (TextUtils.isEmpty(city)) {
                    searchHolder.tvPlace.setText(R.string.current_place);
                }
                searchHolder.swipeRevealLayout.setLockDrag(true);
            } else {
                // Clearing the drawables matters because holders are recycled: a row that last
                // showed the "-1" entry would otherwise keep its location icon.
                searchHolder.tvPlace.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // The address is read as HTML and its line breaks are joined with commas, so
                // "Paris<br>France" becomes "Paris, France".
                searchHolder.tvCountry.setText(Html.fromHtml(item.address).toString().replaceAll("\n", ", ").trim());
                // With swipeable true the lock is false and the row can be dragged; the "-1" row
                // is locked either way.
                searchHolder.swipeRevealLayout.setLockDrag(!swipeable);
            }

            searchHolder.swipeRevealLayout.setSwipeListener(new SearchSwipeListener(searchHolder, item));

            searchHolder.itemResult.setOnClickListener(new SearchItemClickListener(searchHolder));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        return new SearchHolder(inflater.inflate(R.layout.search_item, parent, false));
    }

    public final void setItems(ArrayList<Place> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public class SearchHolder extends BaseHolder<Place> {

        @BindView(R.id.tvPlace)
        TextView tvPlace;

        @BindView(R.id.tvCountry)
        TextView tvCountry;

        @BindView(R.id.swipeRevealLayout)
        SwipeRevealLayout swipeRevealLayout;

        @BindView(R.id.itemResult)
        LinearLayout itemResult;

        @BindView(R.id.ivDelete)
        ImageView ivDelete;

        public SearchHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void onItemClick(View view, int position) {

        }
    }
}
