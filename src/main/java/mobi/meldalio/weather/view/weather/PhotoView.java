/*
 * Header photo card that asks the image loader for a stock photo matching the place's current and
 * today's readings, and hands it the palette callback so colours reach the page. Loading runs
 * asynchronously: a spinner is shown first and cleared by the callbacks, and a failed load falls
 * back to a second load. The destroyed flag, set by onDestroy, makes every callback a no-op once
 * the page is gone. The camera button and offline banner are children exposed to the page through
 * getters.
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import app.alerts.AppSettings;
import app.blur.ImageCallback;
import app.blur.ValueListener;
import app.stock.ImageLoader;

import image.ImageTask;

import mobi.meldalio.weather.R;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

/**
 * The page's header photo: a stock photo matching the place's current weather (when stock photos
 * are on), its palette colour passed to the page, a camera button and the offline banner that sits
 * on the photo.
 */
public class PhotoView extends BaseView {

    private View viewPhoto;
    private SimpleDraweeView ivStock;
    private View stockLoading;
    private ImageView ivCamera;
    private OfflineView viewOfflineMode;
    /**
     * Must be set before setPhotoData, because the loads receive whatever callback is stored at
     * that moment.
     */
    private ValueListener paletteCallback;
    /**
     * Only set by a successful first load; a fallback load leaves it unchanged.
     */
    private ImageTask photo;
    /**
     * Loads finish after the call returns, so callbacks check this before touching views.
     */
    private boolean destroyed;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getGroupTitle() {
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewPhoto = findViewById(R.id.viewPhoto);
        ivStock = findViewById(R.id.ivStock);
        stockLoading = findViewById(R.id.stockLoading);
        ivCamera = findViewById(R.id.ivCamera);
        viewOfflineMode = findViewById(R.id.viewOfflineMode);
    }

    public void setPaletteCallback(ValueListener callback) {
        this.paletteCallback = callback;
    }

    public void setPhotoVisibility(int visibility) {
        viewPhoto.setVisibility(visibility);
    }

    public OfflineView getViewOfflineMode() {
        return viewOfflineMode;
    }

    public ImageView getIvCamera() {
        return ivCamera;
    }

    public View getStockLoading() {
        return stockLoading;
    }

    /** The stock photo shown, or null while none has loaded. */
    public ImageTask getPhoto() {
        return photo;
    }

    public void setPhotoData(final Location2 place, WeatherData data) {
        // With stock photos off the whole card is hidden, including the offline banner and camera
        // button inside it.
        if (!AppSettings.getInstance().isStockPhotosEnabled()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        final Reading current = getCurrentReading(data);
        Reading today = getTodayReading(place, data);
        // With no current reading the card stays visible but nothing is loaded and the spinner is
        // not shown.
        if (current == null) {
            return;
        }
        stockLoading.setVisibility(VISIBLE);
        ImageLoader.loadStockIntoView(getContext(), data.getProvider(), place, current, today, ivStock,
                getResources().getDimensionPixelSize(R.dimen.stock_radius), paletteCallback, new ImageCallback() {
                    @Override
                    public void onImage(ImageTask task, Bitmap bitmap) {
                        // A result that arrives after onDestroy is dropped, so no views are
                        // touched.
                        if (destroyed) return;
                        photo = task;
                        stockLoading.setVisibility(GONE);
                    }

                    @Override
                    public void onFailed(ImageTask task) {
                        if (destroyed) return;
                        // Falls back to the built-in photo for the current conditions.
                        ImageLoader.loadStockView(place, current, ivStock, getResources().getDimensionPixelSize(R.dimen.stock_radius), paletteCallback, new ImageCallback() {
                            @Override
                            public void onImage(ImageTask task, Bitmap bitmap) {
                                // Success and failure of the fallback both clear the spinner, so
                                // it never stays up after the second attempt.
                                if (!destroyed) stockLoading.setVisibility(GONE);
                            }

                            @Override
                            public void onFailed(ImageTask task) {
                                if (!destroyed) stockLoading.setVisibility(GONE);
                            }
                        });
                    }
                });
    }

    public void onDestroy() {
        // The flag is raised before destroy so that any callback still pending sees it.
        destroyed = true;
        destroy();
    }
}
