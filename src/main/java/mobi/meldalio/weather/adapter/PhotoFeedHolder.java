/*
 * Shows one feed photo from an ImageTask and handles its two actions. bind stores the photo in a
 * field that the like and report handlers read later, so both act on whatever photo was bound
 * last. Liking changes the ImageTask and the shown count at once, then tells PhotoService.
 * Reporting waits for PhotoService's callback before it touches the list.
 */
package mobi.meldalio.weather.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Locale;
import java.util.TimeZone;

import app.common.WeatherIconTables;
import app.stock.PhotoService;
import app.util2.TimeFormat;
import app.util2.UserCache;
import app.weather.ui.PhotoFeedAdapter;
import image.ImageTask;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.BaseActivity;
import mobi.meldalio.weather.activity.PhotoUserActivity;
import mobi.meldalio.weather.view.AspectRatioDraweeView;

/**
 * One photo of the feed: who shared it and when, the picture, its condition, its likes (a tap on
 * them likes or unlikes) and a report button that takes it out of the feed.
 */
public class PhotoFeedHolder extends RecyclerView.ViewHolder {

    /** The report type sent for a photo reported from the feed. */
    private static final int REPORT_TYPE = 0;

    private final Context context;
    private final SimpleDraweeView ivAvatar;
    private final TextView tvUserName;
    private final TextView tvTime;
    private final AspectRatioDraweeView ivPhoto;
    private final TextView tvConditions;
    private final TextView tvLikes;
    private final View btnReport;

    /**
     * Set by bind and replaced each time the holder is recycled. The click handlers read it
     * without a null check, so they rely on bind having run first.
     */
    private ImageTask photo;

    public PhotoFeedHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        ivAvatar = itemView.findViewById(R.id.ivAvatar);
        tvUserName = itemView.findViewById(R.id.tvUserName);
        tvTime = itemView.findViewById(R.id.tvTime);
        ivPhoto = itemView.findViewById(R.id.ivPhoto);
        tvConditions = itemView.findViewById(R.id.tvConditions);
        tvLikes = itemView.findViewById(R.id.tvLikes);
        btnReport = itemView.findViewById(R.id.btnReport);
        // Listeners are set once per holder, not per bind, because they read the photo field
        // rather than capturing a photo.
        tvLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike();
            }
        });
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
            }
        });
    }

    /**
     * units is the unit setting the feed was opened with; a photo carries no measured value to
     * show in it. showDetails adds the condition and time rows. A ratio other than NaN fixes the
     * picture's height to that share of its width.
     */
    public void bind(ImageTask photo, String units, boolean showDetails, float ratio) {
        this.photo = photo;
        tvUserName.setText(photo.getUserName());
        ivAvatar.setImageURI(photo.getAvatarUrl());
        // An empty colour leaves whatever placeholder an earlier bind set. A colour that
        // Color.parseColor cannot read clears the placeholder instead.
        if (!TextUtils.isEmpty(photo.getPlaceholderColor())) {
            try {
                ivPhoto.getHierarchy().setPlaceholderImage(new ColorDrawable(Color.parseColor(photo.getPlaceholderColor())));
            } catch (IllegalArgumentException e) {
                ivPhoto.getHierarchy().setPlaceholderImage(null);
            }
        }
        // NaN leaves the ratio from an earlier bind of this view in place.
        if (!Float.isNaN(ratio)) {
            ivPhoto.setAspectRatio(ratio);
        }
        ivPhoto.setImageURI(photo.getImageUrl());
        // The date taken wins and dt is the fallback. When both are 0, the time text is empty.
        long time = photo.getDateTaken() != 0 ? photo.getDateTaken() : photo.getDt();
        // Formatted in the device's default time zone and locale.
        tvTime.setText(time != 0 ? TimeFormat.formatDateTime(time, TimeZone.getDefault().getID(), Locale.getDefault()) : "");
        tvTime.setVisibility(showDetails ? View.VISIBLE : View.GONE);
        tvConditions.setText(WeatherIconTables.getTextForCondition(photo.getConditions()));
        tvConditions.setVisibility(showDetails ? View.VISIBLE : View.GONE);
        bindLikes();
    }

    private void bindLikes() {
        tvLikes.setText(context.getString(R.string.like_count, photo.getTotalLiked()));
        // The selected state marks whether the current user has liked this photo.
        tvLikes.setSelected(photo.isLiked());
    }

    /** Liking needs a user: without one the user's screen (sign-in) opens instead. */
    private void toggleLike() {
        String userId = UserCache.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            BaseActivity.launchActivity(context, PhotoUserActivity.class);
            return;
        }
        // The photo and the shown count change before PhotoService is told.
        boolean liked = !photo.isLiked();
        photo.setLiked(liked);
        // Clamped at 0, so unliking a photo whose count is 0 shows 0, not -1.
        photo.setTotalLiked(Math.max(0, photo.getTotalLiked() + (liked ? 1 : -1)));
        bindLikes();
        PhotoService.getInstance(context).setLikeStatus(userId, photo.getId(), liked);
    }

    private void report() {
        // Kept so the callback can tell whether this holder was rebound to another photo while the
        // report was pending.
        final ImageTask reported = photo;
        PhotoService.getInstance(context).reportPhoto(UserCache.getInstance().getUserId(), reported.getId(), REPORT_TYPE,
                new PhotoService.ReportCallback() {
                    @Override
                    public void onResult(boolean success) {
                        // If the activity is finishing, no toast is shown and the list is left as
                        // it is.
                        if (context instanceof Activity && ((Activity) context).isFinishing()) {
                            return;
                        }
                        if (!success) {
                            Toast.makeText(context, R.string.oops_summary, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(context, R.string.photo_reported, Toast.LENGTH_SHORT).show();
                        // The reported photo leaves the feed, wherever it now stands in it.
                        RecyclerView list = (RecyclerView) itemView.getParent();
                        // The parent is null once the row is detached, and then nothing is
                        // removed.
                        if (list != null && list.getAdapter() instanceof PhotoFeedAdapter) {
                            PhotoFeedAdapter adapter = (PhotoFeedAdapter) list.getAdapter();
                            // The position is read when the answer arrives, not when the button
                            // was tapped. The photo == reported check removes the row only while
                            // this holder still shows the reported photo; a holder recycled for
                            // another photo leaves the list unchanged.
                            int position = getAdapterPosition();
                            if (position != RecyclerView.NO_POSITION && photo == reported) {
                                adapter.removeItem(position);
                            }
                        }
                    }
                });
    }
}
