/*
 * Shows place search results from a list the adapter holds itself. addCurrentLocation can put in a
 * "current place" entry with id "-1", which getView shows with an icon and a fixed subtitle. Other
 * places show their address with HTML stripped and line breaks turned into commas. setPlaces
 * replaces the whole list and refreshes the view.
 */
package app.weather.ui;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.util2.PlaceLocator;
import entity.Place;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.fragment.ExtendedWeatherFragment;

public class SearchAdapter extends ArrayAdapter<Place> {

    private ArrayList<Place> places;

    private SearchViewHolder holder;

    private Activity activity;

    private class SearchViewHolder {
        TextView placeView;
        TextView countryView;
        ImageView iconView;
    }

    public SearchAdapter(Activity activity) {
        super(activity, R.layout.search_item);
        places = new ArrayList<>();
        this.activity = activity;
    }

    @Override
    public Place getItem(int position) {
        // A position past the end, or an empty list, returns null instead of throwing, and getView
        // skips binding for null.
        if (places != null && places.size() > 0 && position < places.size()) {
            return places.get(position);
        }
        return null;
    }

    /**
     * Runs only when the device has a location feature and the current-place option is on. It
     * empties the list, leaves only the current-place entry and does not notify; a later setPlaces
     * call drops that entry.
     */
    public void addCurrentLocation() {
        boolean addCurrentLocation = PlaceLocator.hasLocationFeature(activity) && !ExtendedWeatherFragment.isCurrentPlaceTurnedOff();
        if (addCurrentLocation) {
            places.clear();
            // The id "-1" is the marker getView checks for.
            Place p = new Place("-1", activity.getString(R.string.current_place), "", 0, 0, null, null, null);
            places.add(p);
        }
    }

    public void setPlaces(ArrayList<Place> data) {
        // The old list is emptied, then the field points at the given list, or at a new empty one
        // when null is passed.
        places.clear();
        places = data != null ? data : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The field is set in the constructor and never set to null, so in practice this returns
        // the list size.
        if (places != null) return places.size();
        else return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.search_item, parent, false);
            holder = new SearchViewHolder();
            holder.placeView = convertView.findViewById(R.id.tvPlace);
            holder.countryView = convertView.findViewById(R.id.tvCountry);
            holder.iconView = convertView.findViewById(R.id.ivIcon);
            convertView.setTag(holder);
        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }

        Place place = getItem(position);
        if (place != null) {
            holder.placeView.setText(place.cityName);
            // "-1" marks the current-location entry
            if ("-1".equals(place.id)) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.countryView.setText(R.string.auto_update_location);
            } else {
                holder.iconView.setVisibility(View.GONE);
                // For example, "Paris<br>France" comes out of fromHtml with a line break and
                // becomes "Paris, France".
                holder.countryView.setText(Html.fromHtml(place.address).toString().replaceAll("\n",", ").trim());
            }
        }

        return convertView;
    }
}
