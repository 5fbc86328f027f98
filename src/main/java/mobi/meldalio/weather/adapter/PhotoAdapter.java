/*
 * Shows a list of ImageTask items in a RecyclerView. Each row is inflated from the item_photo_user
 * layout into a PhotoUserHolder that gets the shared click listener, and bind fills it with the
 * item at that position. The adapter keeps the list passed in rather than a copy, so later changes
 * to it show only after the adapter is notified.
 */
package mobi.meldalio.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import image.ImageTask;

import java.util.ArrayList;

import mobi.meldalio.weather.R;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoUserHolder> {

    private Context context;
    private ArrayList<ImageTask> photos;
    private PhotoClickListener listener;

    public PhotoAdapter(Context context, ArrayList<ImageTask> photos, PhotoClickListener listener) {
        this.context = context;
        this.photos = photos;
        this.listener = listener;
    }

    public interface PhotoClickListener {
        void onPhotoClick(int position);
    }

    @Override
    public void onBindViewHolder(PhotoUserHolder holder, int position) {
        holder.bind(photos.get(position));
    }

    @Override
    public PhotoUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoUserHolder(context, LayoutInflater.from(context).inflate(R.layout.item_photo_user, parent, false), listener);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to the default view type, so every row has one type and is built the same way in
        // onCreateViewHolder.
        return super.getItemViewType(position);
    }
}
