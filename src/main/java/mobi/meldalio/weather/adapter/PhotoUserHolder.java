/*
 * Binds an ImageTask into a photo cell and passes taps on as adapter positions to the listener
 * given at construction. With a null listener, taps do nothing.
 */
package mobi.meldalio.weather.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import app.common.WeatherIconTables;
import image.ImageTask;
import mobi.meldalio.weather.R;

/** One of the user's own photos: the picture, its condition and its likes; a tap reports the row. */
public class PhotoUserHolder extends RecyclerView.ViewHolder {

    private final Context context;
    private final SimpleDraweeView ivPhoto;
    private final TextView tvInfo;

    public PhotoUserHolder(Context context, View itemView, final PhotoAdapter.PhotoClickListener listener) {
        super(itemView);
        this.context = context;
        ivPhoto = itemView.findViewById(R.id.ivPhoto);
        tvInfo = itemView.findViewById(R.id.tvInfo);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so moves and removals since bind are counted.
                // NO_POSITION is ignored.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    listener.onPhotoClick(position);
                }
            }
        });
    }

    public void bind(ImageTask photo) {
        // An empty colour leaves the placeholder from an earlier bind, and a colour
        // Color.parseColor cannot read clears it.
        if (!TextUtils.isEmpty(photo.getPlaceholderColor())) {
            try {
                ivPhoto.getHierarchy().setPlaceholderImage(new ColorDrawable(Color.parseColor(photo.getPlaceholderColor())));
            } catch (IllegalArgumentException e) {
                ivPhoto.getHierarchy().setPlaceholderImage(null);
            }
        }
        ivPhoto.setImageURI(photo.getImageUrl());
        // The condition text, a middle dot, then like_count formatted with the photo's total
        // likes.
        tvInfo.setText(WeatherIconTables.getTextForCondition(photo.getConditions()) + " · "
                + context.getString(R.string.like_count, photo.getTotalLiked()));
    }
}
