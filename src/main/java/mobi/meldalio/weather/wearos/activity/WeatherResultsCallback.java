/*
 * Puts a finished search's places into the search screen's adapter and tells
 * SearchPlaceActivity.onSearchFinished whether anything was found.
 */
package mobi.meldalio.weather.wearos.activity;

import java.util.ArrayList;

import entity.Place;

/**
 * The results of a place search (weather.com, or ArcGIS suggestions): they replace the list,
 * which no longer swipes; null (no answer) counts as no results.
 */
public final class WeatherResultsCallback implements SearchPlaceActivity.SearchCallback {

    private final SearchPlaceActivity activity;

    public WeatherResultsCallback(SearchPlaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResults(ArrayList<Place> results) {
        ArrayList<Place> found = results != null ? results : new ArrayList<Place>();
        activity.adapter.setItems(found);
        // Turning swiping off keeps search results from being swiped, which on saved places' rows
        // deletes them.
        activity.adapter.swipeable = false;
        SearchPlaceActivity.onSearchFinished(activity, !found.isEmpty());
    }
}
