/*
 * Shows each saved place as a slide row with its current temperature, weather icon, alert badge
 * and, when enabled, a stock photo, and lets the user reorder, swipe away, rename or delete
 * places. The list comes from PlaceManager at construction. Binding a row starts a forecast fetch
 * through ForecastDispatcher, and its callback fills the row only if the holder still shows the
 * same place. Move and swipe events arrive through the SlideListener methods, update the list and
 * the adapter, and are passed on to a listener set with setListener. Rename and delete go through
 * PlaceDatabase, PlaceManager and the widgets, then ask the host to reload its current place, so
 * the activity must be a MainActivity.
 */
package mobi.meldalio.weather.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wang.avi.AVLoadingIndicatorView;

import app.alerts.PlaceDatabase;
import app.alerts.PlaceManager;
import app.alerts.WeatherFormatter;
import app.alerts.AppSettings;
import app.blur.ImageCallback;
import app.blur.ValueListener;
import app.common.ForecastCallback;
import app.common.ThemeMode;
import app.common.WeatherIconTables;
import app.alerts.WidgetUpdater;
import app.stock.ImageLoader;
import app.weather.ui.SlideListener;

import image.ImageTask;

import holder.BaseHolder;

import weather.forecast.ForecastDispatcher;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

import java.util.ArrayList;
import java.util.Collections;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.AlertActivity;
import mobi.meldalio.weather.activity.MainActivity;
import mobi.meldalio.weather.fragment.ExtendedWeatherFragment;
import mobi.meldalio.weather.reciver.WidgetNotificationReceiver;
import mobi.meldalio.weatherapi.view.WeatherIconView;

public class SlideAdapter extends RecyclerView.Adapter<SlideAdapter.SlideHolder> implements SlideListener {
    /**
     * Taken from PlaceManager once in the constructor; moves, swipes and bind all index into this
     * list.
     */
    ArrayList<Location2> locations;
    Activity activity;
    /**
     * Optional second receiver of slide events. It may be null, so each forward checks it first.
     */
    private SlideListener listener;

    public SlideAdapter(Activity activity) {
        this.activity = activity;
        locations = PlaceManager.getInstance().getPlaces();
    }

    /**
     * Opens a text dialog prefilled with the current city name. An empty entry changes nothing.
     * Otherwise the new name is saved to PlaceDatabase, widgets are refreshed only for places
     * where isPlaceUnknown is true, and the MainActivity host reloads its current place.
     */
    final void renameLocation(Location2 location) {
        new MaterialDialog.Builder(activity)
                .inputType(
                        1)
                .negativeText(R.string.cancel)
                .positiveText(R.string.ok)
                .input(activity.getString(R.string.enter_city), location.getCityName(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            String newName = input.toString();
                            location.setCityName(newName);
                            PlaceDatabase.getInstance().savePlace(location);
                            if (location.isPlaceUnknown()) {
                                WidgetUpdater.update(activity, location.getPlaceId());
                            }
                            // The cast needs the adapter's activity to be a MainActivity, or it
                            // throws ClassCastException.
                            MainActivity mainActivity = (MainActivity) activity;
                            mainActivity.reloadCurrentPlace();
                        }
                    }
                }).show();
    }

    /**
     * The item leaves the list before the listener is called, so the listener already sees the
     * shorter list. The notify comes last.
     */
    @Override
    public void onSwiped(int position) {
        locations.remove(position);
        if (listener != null) {
            listener.onSwiped(position);
        }
        notifyItemRemoved(position);
    }

    @Override
    public void onClearView() {
        if (listener != null) {
            listener.onClearView();
        }
    }

    /**
     * Moves the item by swapping neighbours one step at a time. Moving from 0 to 3 swaps (0,1),
     * (1,2) and (2,3), so the item ends at 3 and items 1 to 3 each shift up one. Moving from 3 to
     * 1 swaps (3,2), then (2,1).
     */
    @Override
    public void onMove(int fromPosition, int toPos) {
        if (fromPosition < toPos) {
            for (int i = fromPosition; i < toPos; i++) {
                Collections.swap(locations, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPos; i--) {
                Collections.swap(locations, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPos);
        // The new order is saved to PlaceManager on every move call, before the listener hears of
        // it.
        PlaceManager.getInstance().savePlaces(locations);

        if (listener != null) {
            listener.onMove(fromPosition, toPos);
        }
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    @Override
    public void onBindViewHolder(SlideHolder holder, int position) {
        holder.bind(locations.get(position));
    }

    /**
     * The stock-photo setting is read each time a holder is created, so rows created before and
     * after a change can use different layouts until they are recreated.
     */
    @Override
    public SlideHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (AppSettings.getInstance().isStockPhotosEnabled()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slide_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slide_item_no_photo, parent, false);
        }
        // Gives every row a 16:9 height from the parent's width with integer division. A
        // 1080-pixel-wide parent gives rows 1080 * 9 / 16 = 607 pixels tall.
        view.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, parent.getWidth() * 9 / 16));
        return new SlideHolder(parent.getContext(), view);
    }

    public void setListener(SlideListener listener) {
        this.listener = listener;
    }

    /**
     * An inner, non-static class so its callbacks can reach the adapter's activity, locations and
     * renameLocation. Clicks are wired in bind rather than through onItemClick.
     */
    public class SlideHolder extends BaseHolder<Location2> {
        @BindView(R.id.tvCurrentTemp)
        TextView tvTemp;
        @BindView(R.id.tvPlace)
        TextView tvPlace;
        @BindView(R.id.ivAlert)
        ImageView mIvAlert;
        @BindView(R.id.ivMore)
        ImageView mIvMore;
        @BindView(R.id.ivWeatherIcon)
        WeatherIconView weatherIconView;
        @BindView(R.id.ivStock)
        SimpleDraweeView ivStock;
        @BindView(R.id.itemView)
        LinearLayout mItemView;
        @BindView(R.id.avLoading)
        AVLoadingIndicatorView mAvLoading;
        /**
         * Records the place this holder was last bound to, so a late forecast callback can tell
         * whether the row still shows that place.
         */
        private Location2 boundItem;

        public SlideHolder(Context context, View v) {
            super(context, v);
        }

        public void pauseAnimation() {
            weatherIconView.pauseAnimation();
        }

        public void resumeAnimation() {
            weatherIconView.resumeAnimation();
        }

        @Override
        protected void onItemClick(View v, int position) {

        }

        /**
         * Resets the row to theme defaults, wires its click and menu handlers, then starts an
         * asynchronous forecast fetch whose callback fills in the temperature, icon, alert badge
         * and photo.
         */
        @Override
        public void bind(Location2 item) {
            boundItem = item;
            int[] attrs = new int[]{R.attr.windowBackground, R.attr.iconLocation};
            // Reads the window background and location icon from the current theme. An attribute
            // the theme lacks yields resource id 0.
            TypedArray ta = activity.getTheme().obtainStyledAttributes(attrs);
            int defValue = ta.getResourceId(0, 0);
            int defValueIconLocation = ta.getResourceId(1, 0);
            ta.recycle();
            // Puts the theme background in the photo view first, so a recycled row does not show
            // the previous place's picture while loading.
            ivStock.setImageResource(defValue);

            // Rows flagged isPlaceUnknown get a location marker after the name: the fixed
            // ic_location drawable over stock photos, otherwise the theme's icon. Other rows clear
            // any marker left from a recycled row.
            if (item.isPlaceUnknown()) {
                if (AppSettings.getInstance().isStockPhotosEnabled()) {
                    tvPlace.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_location, 0);
                } else {
                    tvPlace.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, defValueIconLocation, 0);
                }
            } else {
                tvPlace.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
            tvPlace.setText(item.getCityName());
            mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time, not bind time, so moves after binding
                    // still open the right place. A negative value means the holder has no current
                    // position, and the click is ignored.
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition >= 0) {
                        MainActivity mainActivity = (MainActivity) activity;
                        mainActivity.openPlaceFromDrawer(adapterPosition);
                    }
                }
            });

            // A new listener is made on each bind and holds this item, which the edit action later
            // renames.
            mIvMore.setOnClickListener(new ItemMenuListener(item));

            ForecastDispatcher.getInstance().fetchForecastDefault(false, item, new ForecastCallback() {
                @Override
                public void onStart(Location2 location) {
                    mAvLoading.show();
                }

                @Override
                public void onComplete(Location2 location, WeatherData data) {
                    // Identity check. If the holder was rebound to another place before this
                    // result arrived, the stale result is dropped and leaves the spinner to the
                    // newer fetch.
                    if (boundItem != item) {
                        return;
                    }
                    // Any missing piece, including an empty forecast list, hides the spinner here,
                    // because the steps below that would hide it are skipped in those cases.
                    if (data == null || data.getCurrently() == null || data.getCurrently().getReading() == null
                            || data.getForecast() == null || data.getForecast().getDataList().size() == 0) {
                        mAvLoading.hide();
                    }
                    if (data != null && data.getCurrently() != null) {
                        if (data.getCurrently().getReading() == null || data.getForecast() == null) {
                            return;
                        }
                        if (data.getForecast() != null && data.getForecast().getDataList().size() > 0) {
                            Reading current = data.getCurrently().getReading();
                            // The forecast reading is picked using the place's resolved time zone
                            // and is passed to the photo loader along with the current reading.
                            Reading forecastTimeline = data.getForecast().getReadingAt(location.resolveTimeZone());

                            // Alert
                            if (data.getAlerts() != null && data.getAlerts().size() > 0) {
                                // When alerts exist, the badge shows the advisory drawable if
                                // hasNoWarnings is true, otherwise the alert drawable. Tapping it
                                // opens AlertActivity with this place and its alerts.
                                if (WeatherFormatter.getInstance().hasNoWarnings(data.getAlerts())) {
                                    mIvAlert.setBackgroundResource(R.drawable.alert_advisory);
                                } else {
                                    mIvAlert.setBackgroundResource(R.drawable.alert);
                                }
                                mIvAlert.setVisibility(View.VISIBLE);
                                mIvAlert.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AlertActivity.start3(activity, location, data.getAlerts());
                                    }
                                });
                            } else {
                                mIvAlert.setVisibility(View.GONE);
                            }

                            tvTemp.setText(WeatherFormatter.getInstance().getTemperatureWithUnit(current.getTemperature()));


                            // With stock photos on, the icon always uses the DARK theme mode and
                            // the spinner stays until the photo load ends. With them off, the
                            // spinner is hidden at once and the icon follows the app theme.
                            if (AppSettings.getInstance().isStockPhotosEnabled()) {
                                weatherIconView.setWeatherIcon(WeatherIconTables.getCurrentIcon(current.getIcon(), ThemeMode.DARK));
                                ImageLoader.loadStockIntoView(
                                        SlideHolder.this.context,
                                        data.getProvider(),
                                        location, current, forecastTimeline, ivStock, 0, null,
                                        new ImageCallback() {
                                            @Override
                                            public void onImage(ImageTask task, Bitmap bitmap) {
                                                mAvLoading.hide();
                                            }

                                            // If the provider image fails, a second load through
                                            // loadStockView is tried. Its success and failure both
                                            // hide the spinner, and its value callback does
                                            // nothing.
                                            @Override
                                            public void onFailed(ImageTask task) {
                                                // Fall back to the default stock photo
                                                ImageLoader.loadStockView(location, current, ivStock, 0, new ValueListener() {
                                                    @Override
                                                    public void onValue(int value) {

                                                    }
                                                }, new ImageCallback() {
                                                    @Override
                                                    public void onImage(ImageTask task, Bitmap bitmap) {
                                                        mAvLoading.hide();
                                                    }

                                                    @Override
                                                    public void onFailed(ImageTask task) {
                                                        mAvLoading.hide();
                                                    }
                                                });
                                            }
                                        });
                            } else {
                                mAvLoading.hide();
                                weatherIconView.setWeatherIcon(WeatherIconTables.getCurrentIcon(current.getIcon(), AppSettings.getInstance().getTheme()));
                            }
                        }
                    }
                }
            });
        }

        class ItemMenuListener implements View.OnClickListener {
            private final Location2 location;

            ItemMenuListener(Location2 location) {
                this.location = location;
            }

            @Override
            public void onClick(View v) {
                // The popup is anchored to the row's more button and gets its click handler after
                // it is shown.
                PopupMenu popup = new PopupMenu(activity, mIvMore);
                popup.inflate(R.menu.menu_slide_item_edit);
                popup.show();

                popup.setOnMenuItemClickListener(new MenuItemClickListener());
            }

            class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    switch (item.getItemId()) {
                        case R.id.action_delete:
                            // Deleting the only remaining place is refused with a toast, so the
                            // list always keeps at least one place.
                            if (locations.size() == 1) {
                                Toast.makeText(activity, activity.getString(R.string.toast_delete_location), Toast.LENGTH_LONG).show();
                            } else {
                                // Delete uses the holder's position at click time, while edit uses
                                // the location captured at bind.
                                int adapterPosition = getAdapterPosition();
                                if (adapterPosition >= 0) {
                                    Location2 location2 = locations.get(adapterPosition);
                                    // A place where isPlaceUnknown is true is removed from the
                                    // widgets and flagged to ExtendedWeatherFragment through
                                    // setTurnOffCurrentPlace. Any other place is deleted from
                                    // PlaceDatabase by its id. Both are then removed through
                                    // PlaceManager.
                                    if (location2.isPlaceUnknown()) {
                                        ExtendedWeatherFragment.setTurnOffCurrentPlace(true);
                                        WidgetUpdater.removePlace(activity, location2.getPlaceId());
                                    } else {
                                        PlaceDatabase.getInstance().deletePlace(location2.getPlaceId());
                                    }
                                    PlaceManager.getInstance().removePlace(location2);
                                    MainActivity mainActivity = (MainActivity) activity;
                                    mainActivity.reloadCurrentPlace();
                                    // After the host reloads, the removal is announced to this
                                    // adapter and a manual update is broadcast to the widget
                                    // notification receiver.
                                    notifyItemRemoved(adapterPosition);
                                    WidgetNotificationReceiver.sendManualUpdate(activity);
                                }
                            }
                            break;
                        case R.id.action_edit:
                            renameLocation(location);
                            break;
                    }
                    // Returns false for every item, so the click is never reported as handled.
                    return false;
                }
            }
        }
    }
}
