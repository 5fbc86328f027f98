/*
 * Copies the places from PlaceManager into a local list, both at construction and in loadPlaces,
 * and binds each place to a row. getLayoutId and isWidgetList are public hooks, giving the row
 * layout and whether the current place is always labelled as such. Clicks look the place up in the
 * local list by the row's position at tap time.
 */
package mobi.meldalio.weather.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import app.alerts.PlaceManager;
import mobi.meldalio.weather.R;
import weather.model.Location2;

/**
 * A tappable list of places, the saved ones to start with. A row shows the place's name and its
 * country; the current place ("-1") reads "Current place" in a widget list, or while it has no
 * name yet. A tap hands the place and its position to the listener.
 */
public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.PlaceHolder> {

    public interface PlaceSelectListener {
        void onPlaceSelected(Location2 place, int position);
    }

    protected Context context;
    /**
     * A copy of PlaceManager's places. Changes there show only after loadPlaces and a notify call
     * from the caller.
     */
    protected ArrayList<Location2> places = new ArrayList<>();
    private final PlaceSelectListener listener;

    public PlaceAdapter(Context context, PlaceSelectListener listener) {
        this.context = context;
        this.listener = listener;
        loadPlaces();
    }

    public int getLayoutId() {
        return R.layout.place_item;
    }

    public void loadPlaces() {
        // Clears and refills the list but does not notify the adapter; the caller must do that.
        places.clear();
        places.addAll(PlaceManager.getInstance().getPlaces());
    }

    public boolean isWidgetList() {
        return false;
    }

    @Override
    public PlaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaceHolder(LayoutInflater.from(context).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(PlaceHolder holder, int position) {
        final Location2 place = places.get(position);
        // The place's own name wins, and the city name is the fallback.
        String name = !TextUtils.isEmpty(place.getName()) ? place.getName() : place.getCityName();
        // For the current place named "Paris", a normal list shows "Paris" with its country, while
        // a widget list shows current_place over "Paris". With no name at all, both lists show
        // current_place over an empty line.
        if (place.isPlaceUnknown() && (isWidgetList() || TextUtils.isEmpty(name))) {
            holder.placeView.setText(R.string.current_place);
            holder.countryView.setText(TextUtils.isEmpty(name) ? "" : name);
        } else {
            holder.placeView.setText(name);
            String code = place.getCountryCode();
            // The country code becomes a display name in the device locale, e.g. "FR" gives
            // "France" in an English locale. An empty code leaves the line blank.
            holder.countryView.setText(TextUtils.isEmpty(code) ? "" : new Locale("", code).getDisplayCountry());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so a row that moved since bind still hands
                // over the right place. NO_POSITION is ignored.
                int at = holder.getAdapterPosition();
                if (listener != null && at != RecyclerView.NO_POSITION) {
                    listener.onPlaceSelected(places.get(at), at);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    static class PlaceHolder extends RecyclerView.ViewHolder {
        final TextView placeView;
        final TextView countryView;

        PlaceHolder(View itemView) {
            super(itemView);
            placeView = itemView.findViewById(R.id.tvPlace);
            countryView = itemView.findViewById(R.id.tvCountry);
        }
    }
}
