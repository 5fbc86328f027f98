/*
 * Shows the photos found near a place. initViews reads the place, its reading and the page's photo
 * from the intent, then binds the shared photos list to the adapter. loadData asks PhotoService
 * for the first page of nearby photos for the current user, using the reading's icon code.
 * showPhotos rebuilds the list with the page's photo first and drops the loaded copy of it. An
 * empty result switches to an empty view whose button opens the user's photo page.
 */
package mobi.meldalio.weather.activity;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.alerts.AppSettings;
import app.stock.PhotoService;
import app.util2.UserCache;
import app.weather.ui.PhotoFeedAdapter;
import image.ImageTask;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.view.EmptyView;
import weather.model.Location2;
import weather.model.Reading;

/**
 * Photos shared near a place in its current weather, opened from the photo on the place's page
 * (extras: extra_placeinfo, the place; extra_data_point, its current reading; extra_photo, the
 * photo shown on the page, if any, which leads the feed).
 */
public class PhotoFeedActivity extends BaseActivity {

    /**
     * Only the first page, at offset 0, is ever requested here.
     */
    private static final int PAGE_SIZE = 20;

    private RecyclerView recyclerView;
    private EmptyView emptyView;
    private View progress;

    /**
     * The adapter holds this same list, so it is refilled in place and the adapter notified rather
     * than the list replaced.
     */
    private final ArrayList<ImageTask> photos = new ArrayList<>();
    private PhotoFeedAdapter adapter;
    private Location2 place;
    private Reading current;
    private ImageTask shownPhoto;

    @Override
    protected int getLayoutId() {
        return R.layout.photo_feed_activity;
    }

    @Override
    protected int getTitleResId() {
        return R.string.photos_nearby;
    }

    @Override
    protected void initViews() {
        recyclerView = findViewById(R.id.recycleView);
        emptyView = findViewById(R.id.emptyView);
        progress = findViewById(R.id.progress);
        place = getIntent().getParcelableExtra("extra_placeinfo");
        current = getIntent().getParcelableExtra("extra_data_point");
        shownPhoto = (ImageTask) getIntent().getSerializableExtra("extra_photo");
        // The temperature unit is passed by its enum name.
        adapter = new PhotoFeedAdapter(this, photos,
                AppSettings.getInstance().getTemperatureUnit().name(), true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // Without coordinates no lookup is possible, so the screen closes at once.
        if (place == null || !place.hasCoordinates()) {
            finish();
            return;
        }
        // With no reading, the lookup is sent null conditions.
        String conditions = current != null ? current.getIconCode() : null;
        PhotoService.getInstance(this).loadNearbyPhotos(UserCache.getInstance().getUserId(),
                place.getLatitude(), place.getLongitude(), place.resolveTimeZone(), conditions, 0, PAGE_SIZE,
                new PhotoService.PhotoListCallback() {
                    @Override
                    public void onLoadStart() {
                        progress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPhotosLoaded(ArrayList<ImageTask> loaded) {
                        // An answer that arrives after the screen has closed is dropped.
                        if (isFinishing()) {
                            return;
                        }
                        progress.setVisibility(View.GONE);
                        showPhotos(loaded);
                    }
                });
    }

    private void showPhotos(ArrayList<ImageTask> loaded) {
        // Cleared first, so a repeat load replaces the list instead of adding to it.
        photos.clear();
        // The page's photo leads when it is a shared one (stock photos have no id).
        if (shownPhoto != null && shownPhoto.getId() != 0) {
            photos.add(shownPhoto);
        }
        if (loaded != null) {
            for (ImageTask photo : loaded) {
                // Skips the loaded copy of the page's photo so it is not listed twice.
                if (shownPhoto == null || photo.getId() != shownPhoto.getId()) {
                    photos.add(photo);
                }
            }
        }
        adapter.notifyDataSetChanged();
        boolean empty = photos.isEmpty();
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            emptyView.setTitle(R.string.no_photos_nearby);
            // The summary names the place's city.
            emptyView.setSummary(getString(R.string.no_photos_nearby_summary, place.getCityName()));
            emptyView.setButtonText(R.string.share_photo);
            emptyView.setOnClickButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchActivity(activityContext, PhotoUserActivity.class);
                }
            });
        }
    }
}
