/*
 * Drives the app the way a user who has finished setup would. The test places are saved, the main
 * screen is opened on one of them, and the helpers wait until the forecast shows. open() and
 * forecast() both call StandInServer first, so every request the page makes goes to the local
 * servers. The static find() is the depth-first view search the other helpers and the tests use to
 * reach cards, toggles and list views without knowing their ids.
 */
package mobi.meldalio.weather;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.alerts.PlaceDatabase;
import app.common.ForecastCallback;
import mobi.meldalio.weather.activity.MainActivity;
import mobi.meldalio.weather.activity.SplashActivity;
import mobi.meldalio.weather.fragment.ExtendedWeatherFragment;
import weather.forecast.ForecastDispatcher;
import weather.model.Location2;
import weather.model.WeatherData;

/** The weather page as a set-up user sees it: the main screen opened on one saved place. */
public final class WeatherPage {

    private WeatherPage() {
    }

    public static Location2 place(String name, double lat, double lon, String zone, String country) {
        Location2 place = new Location2();
        // The place id is the name as given (TestSupport.place lowercases it), so cache keys built
        // from the id contain the name unchanged.
        place.setPlaceId(name);
        place.setCityName(name);
        place.setLatitude(lat);
        place.setLongitude(lon);
        place.setTimeZone(zone);
        place.setCountryCode(country);
        return place;
    }

    /** Saves the place as the only page (current place off) and opens the main screen on it. */
    public static MainActivity open(Location2 place) {
        // Servers first, so the page's very first forecast request already goes to StandInServer.
        TestSupport.startServers();
        // Marks setup as done, so the test opens the main screen of a user past the first-run
        // flow.
        SplashActivity.completeSetup(RuntimeEnvironment.getApplication());
        // With the current place off and one place saved, that place is the only page and the
        // pager starts on it.
        ExtendedWeatherFragment.setTurnOffCurrentPlace(true);
        PlaceDatabase.getInstance().savePlace(place);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loading view going away is the sign that a forecast was drawn. The null check covers
        // the moment before the page's layout exists; 15 s allows for the first network round
        // trip.
        assertTrue("the page shows a forecast", TestSupport.waitFor(() -> {
            View loading = main.findViewById(R.id.loadingView);
            return loading != null && loading.getVisibility() == View.GONE;
        }, 15000));
        return main;
    }

    /** The place's forecast as the app loads it from the stand-ins (null when none came). */
    public static WeatherData forecast(Location2 place) {
        TestSupport.startServers();
        final WeatherData[] loaded = new WeatherData[1];
        ForecastDispatcher.getInstance().fetchForecastDefault(true, place, new ForecastCallback() {
            @Override
            public void onStart(Location2 location) {
            }

            @Override
            public void onComplete(Location2 location, WeatherData data) {
                // A null delivered on failure leaves loaded[0] null, so the wait below runs to its
                // 5 s limit and the method returns null.
                loaded[0] = data;
            }
        });
        TestSupport.waitFor(() -> loaded[0] != null, 5000);
        return loaded[0];
    }

    /** Taps the page's card of that type and returns the screen it starts. */
    public static Intent tap(Activity activity, Class<? extends View> card) {
        View view = find(activity.getWindow().getDecorView(), card);
        assertNotNull(card.getSimpleName(), view);
        view.performClick();
        // The intent the click started, or null if the tap opened no screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Pre-order depth-first search. The root view itself is tested first, and the first match in
     * child order is returned, so the topmost card of a type wins.
     */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
