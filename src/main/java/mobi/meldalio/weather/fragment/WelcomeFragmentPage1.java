/*
 * First welcome page. It shows the weather view and starts a background country lookup as soon as
 * content loads. A get-started button is shown only on devices where DeviceUtils reports location
 * as unsupported; it either sends the user to pick a place or finishes setup, depending on
 * location hardware and service state. The lookup runs in a static AsyncTask that writes into the
 * LocaleProvider and AppSettings singletons, and onDestroy cancels it.
 */
package mobi.meldalio.weather.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import app.alerts.AppSettings;
import app.graphics.DeviceUtils;
import app.util2.NetworkChecker;
import app.util2.PlaceLocator;
import app.util2.WeatherClient;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.WeatherApplication;
import mobi.meldalio.weather.activity.SearchPlaceActivity;
import mobi.meldalio.weather.activity.SplashActivity;

import app.user.LocaleProvider;

import org.json.JSONObject;

public class WelcomeFragmentPage1 extends BaseFragment {

    @BindView(R.id.viewWeather)
    View mView;
    @BindView(R.id.btnGetStart)
    View mBtnGetStart;

    @Override
    protected int getLayoutId() {
        return R.layout.welcome_page_1;
    }

    @Override
    protected void readArguments(Bundle bundle) {

    }

    @Override
    protected void loadContent() {
        // Detect the country from the IP address and apply its defaults
        countryTask = new CountryLookupTask();
        countryTask.execute();
    }

    /**
     * Held so that onDestroy can cancel it; it is null until loadContent runs.
     */
    private CountryLookupTask countryTask;

    @Override
    protected void initViews(View view) {
        mView.setVisibility(View.VISIBLE);

        boolean isLocationSupported = DeviceUtils.isLocationSupported();
        if (!isLocationSupported) {
            mBtnGetStart.setVisibility(View.VISIBLE);
            mBtnGetStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // turnedOnLocationService is false whenever hasLocationFeature is false, so
                    // the test below comes down to the service being off. In that case
                    // SearchPlaceActivity is started with request code 100.
                    boolean hasLocationFeature = PlaceLocator.hasLocationFeature(activity);
                    boolean turnedOnLocationService = hasLocationFeature && PlaceLocator.isLocationEnabled(activity);
                    if (!hasLocationFeature || !turnedOnLocationService) {
                        // If device doesn't support location or location service is not turned on
                        // User will have to select a place to continue
                        ExtendedWeatherFragment.setTurnOffCurrentPlace(true);
                        SearchPlaceActivity.startForResult(activity, SearchPlaceActivity.class, 100, true);
                    } else {
                        SplashActivity.completeSetup(activity);
                    }
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countryTask != null) {
            // cancel(true) may interrupt the background fetch, and a cancelled AsyncTask runs
            // onCancelled instead of onPostExecute.
            countryTask.cancel(true);
        }
    }

    /**
     * Helper task to get the CountryCode
     *
     * This task attempts to get a CountryCode, if it is successful, it sets the
     * DataSource and other relevant values to defaults for that country.
     */
    public static class CountryLookupTask extends AsyncTask {

        /**
         * Written on the background thread and read in onPostExecute. It stays null when offline,
         * when the fetch returns empty text, or when any exception occurs, including a JSON body
         * with no country key.
         */
        private String country;


        @Override
        protected Object doInBackground(Object[] params) {
            // Only run the lookup when the network is available
            NetworkChecker networkChecker = NetworkChecker.getInstance(WeatherApplication.getContext());
            if (networkChecker.isOnline()) {
                try {
                    WeatherClient weatherClient = WeatherClient.getInstance();
                    String text = weatherClient.fetchText("https://ipinfo.io/json");
                    if (!TextUtils.isEmpty(text)) {
                        country = new JSONObject(text).getString("country");
                    }
                }catch (Exception ex) {
                    // Do nothing
                }
            }

            // With the raw AsyncTask type, params and result are plain Objects. The result is
            // always null, and only the country field carries data.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // isCancelled guards the settings writes. With a non-empty code, the locale country,
            // data source, country defaults and pollen count are all set from it, in that order.
            if (!isCancelled() && !TextUtils.isEmpty(country)) {
                LocaleProvider.getInstance().setCountryCode(country);
                AppSettings.getInstance().setDataSourceForCountry( country );
                AppSettings.getInstance().applyCountryDefaults( country );
                AppSettings.getInstance().resetPollenCount(country);
            }
            // This runs even when the lookup failed, in which case country is null.
            AppSettings.getInstance().initRadarSource( country );
        }
    }
}
