/*
 * Binds a list of image tasks to photo-feed rows. The list object comes from the caller and is not
 * copied, so removeItem changes the caller's list too. Each holder gets its photo along with the
 * units, the details flag and a size ratio.
 */
package app.weather.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.alerts.AppSettings;

import java.util.ArrayList;

import image.ImageTask;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.adapter.PhotoFeedHolder;

public class PhotoFeedAdapter extends RecyclerView.Adapter<PhotoFeedHolder> {

    private Context context;
    private ArrayList<ImageTask> photos;
    /**
     * NaN means no ratio. It becomes 2/3 only on a tablet when the tablet-layout setting is off.
     */
    float tabletRatio = Float.NaN;

    private String units;
    private boolean showDetails;

    public PhotoFeedAdapter(Context context, ArrayList<ImageTask> items, String units, boolean showDetails) {
        this.context = context;
        this.photos = items;
        this.units = units;
        this.showDetails = showDetails;
        // The setting is negated, so a tablet with that setting on keeps NaN.
        boolean isTabletLayout = context.getResources().getBoolean(R.bool.isTablet) && !AppSettings.getInstance().isTabletLayout();
        if (isTabletLayout) {
            tabletRatio = 2f / 3f;
        }
    }

    @Override
    public void onBindViewHolder(PhotoFeedHolder holder, int position) {
        holder.bind(photos.get(position), units, showDetails, tabletRatio);
    }

    @Override
    public PhotoFeedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoFeedHolder(context, LayoutInflater.from(this.context)
                .inflate(R.layout.item_photo_feed, parent, false));
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    /**
     * The removal happens before the notify call, so only the removed row animates out; a position
     * outside the list throws.
     */
    public void removeItem(int position) {
        photos.remove(position);
        notifyItemRemoved(position);
    }
}
