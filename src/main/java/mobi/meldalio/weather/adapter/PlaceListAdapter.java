/*
 * Supplies widget setup with places, either the saved ones from PlaceManager or Place search
 * results turned into Location2 objects. Both loadPlaces and setPlaces clear the inherited places
 * list before refilling it. Only setPlaces also notifies the adapter afterwards.
 */
package mobi.meldalio.weather.adapter;

import android.content.Context;

import weather.model.Location2;

import app.alerts.PlaceManager;

import java.util.ArrayList;

import entity.Place;

import mobi.meldalio.weather.R;

/**
 * Lists the saved places, or the given search results when there are any.
 */
public class PlaceListAdapter extends PlaceAdapter {

    public PlaceListAdapter(Context context, PlaceAdapter.PlaceSelectListener listener) {
        super(context, listener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.widget_place_item;
    }

    @Override
    public void loadPlaces() {
        places.clear();
        places.addAll(PlaceManager.getInstance().getPlaces());
    }

    @Override
    public boolean isWidgetList() {
        return true;
    }


    public void setPlaces(ArrayList<Place> places) {
        this.places.clear();
        // An empty result list falls back to the saved places, so the list does not go blank when
        // a search returns nothing.
        if (places.size() > 0) {
            for (Place place : places) {
                Location2 location = new Location2();
                location.setCityName(place.cityName);
                location.setLatitude(place.latitude);
                location.setLongitude(place.longitude);
                // The Place id becomes the location's place id, and the next line reuses the city
                // name as the display name.
                location.setPlaceId(place.id);
                location.setName(place.cityName);
                location.setCountryCode(place.countryCode);
                this.places.add(location);
            }
        } else {
            this.places.addAll(PlaceManager.getInstance().getPlaces());
        }
        notifyDataSetChanged();
    }
}
