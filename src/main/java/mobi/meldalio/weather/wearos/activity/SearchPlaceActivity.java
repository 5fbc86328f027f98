/*
 * Lets the user pick a place, either from saved places or by typing a query. loadData reads saved
 * places from the local database into places and sets up the adapter. While text is present,
 * afterTextChanged debounces input and searchRunnable starts a WeatherSearchTask or
 * ArcgisSearchTask on a thread pool; the weather search falls back to ArcgisSearchTask when its
 * response cannot be parsed. A tap saves a known location and returns to MainActivity, asks for
 * location permission for the current-location entry, fetches a missing time zone, or looks the
 * place up by id.
 */
package mobi.meldalio.weather.wearos.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import butterknife.BindView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.wang.avi.AVLoadingIndicatorView;

import app.alerts.LocationHelper;
import app.alerts.PlaceManager;
import app.graphics.DeviceUtils;
import app.graphics.LocaleManager;
import app.permission.PermissionDeniedCallback;
import app.permission.PermissionGrantedCallback;

import b5.ChoiceDialogs;

import callback.ItemClickListener;

import entity.Place;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.SearchPlaceActivity.SearchSource;
import mobi.meldalio.weather.wearos.adapter.SearchAdapter;
import mobi.meldalio.weatherapi.utils.ApiUtils;

import app.util2.WeatherClient;

import org.json.JSONArray;
import org.json.JSONObject;

import weather.model.Location2;

import x4.LocationHolder;

public class SearchPlaceActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener, TextWatcher {

    /**
     * Maps the app's language name to the language code sent to the weather search, for example
     * "in" to "id", "iw" to "he", and both "es-ES" and "es-419" to "es". Names that are not listed
     * have no entry, and the search then falls back to "en".
     */
    public static final HashMap<String, String> languageCodes = new HashMap<>();

    static {
        languageCodes.put("en", "en");
        languageCodes.put("de", "de");
        languageCodes.put("hu", "hu");
        languageCodes.put("tr", "tr");
        languageCodes.put("zh-CN", "zh-CN");
        languageCodes.put("zh-TW", "zh-TW");
        languageCodes.put("fr", "fr");
        languageCodes.put("pt-PT", "pt-PT");
        languageCodes.put("pt-BR", "pt-BR");
        languageCodes.put("pl", "pl");
        languageCodes.put("ru", "ru");
        languageCodes.put("it", "it");
        languageCodes.put("ja", "ja");
        languageCodes.put("ar", "ar");
        languageCodes.put("hi", "hi");
        languageCodes.put("cs", "cs");
        languageCodes.put("es-ES", "es");
        languageCodes.put("ro", "ro");
        languageCodes.put("nl", "nl");
        languageCodes.put("ca", "ca");
        languageCodes.put("ko", "ko");
        languageCodes.put("uk", "uk");
        languageCodes.put("hr", "hr");
        languageCodes.put("sk", "sk");
        languageCodes.put("el", "el");
        languageCodes.put("sr", "sr");
        languageCodes.put("vi", "vi");
        languageCodes.put("fa-IR", "fa-IR");
        languageCodes.put("in", "id");
        languageCodes.put("fi", "fi");
        languageCodes.put("es-419", "es");
        languageCodes.put("da", "da");
        languageCodes.put("iw", "he");
        languageCodes.put("bg", "bg");
        languageCodes.put("sv", "sv");
        languageCodes.put("bn", "bn");
        languageCodes.put("ms", "ms");
        languageCodes.put("sl", "sl");
        languageCodes.put("et-EE", "et");
        languageCodes.put("no", "no");
        languageCodes.put("bs-BA", "bs");
        languageCodes.put("ur", "ur");
        languageCodes.put("th", "th");
        languageCodes.put("lt", "lt");
        languageCodes.put("mk", "mk");
        languageCodes.put("sq", "sq");
        languageCodes.put("lv", "lv");

    }

    @BindView(R.id.searchView)
    EditText mSearchView;
    @BindView(R.id.recyclerView)
    WearableRecyclerView mWearableRecyclerView;
    @BindView(R.id.avLoading)
    AVLoadingIndicatorView mAVLoadingIndicatorView;
    @BindView(R.id.noDataView)
    View mNodataView;
    @BindView(R.id.tvNoData)
    TextView mTvNoData;

    /**
     * Used to delay and cancel searchRunnable.
     */
    public final Handler handler = new Handler();
    /**
     * Saved places loaded by loadData; they are shown again whenever the query becomes empty.
     */
    public final ArrayList<Place> places = new ArrayList<>();

    public SearchAdapter adapter;

    /**
     * Updated on each insets change; true while the on-screen keyboard is shown.
     */
    public boolean imeVisible = false;

    public static void start(BaseActivity activity) {
        Intent intent = new Intent(activity, SearchPlaceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Request code 100 identifies this screen's result to the caller's onActivityResult.
        activity.startActivityForResult(intent, 100);
    }

    public static void onImeInsets(SearchPlaceActivity act, WindowInsetsCompat insetsInfo) {
        // Reads from the platform insets whether the input method is visible. Once the keyboard
        // closes, focus moves back to the list.
        act.imeVisible = insetsInfo.toWindowInsets().isVisible(WindowInsets.Type.ime());

        if (!act.imeVisible) {
            act.mWearableRecyclerView.requestFocus();
        }
    }

    public static void onSearchFinished(SearchPlaceActivity act, boolean hasResults) {
        // The spinner is hidden in either case. The follow-up runnable is chosen by hasResults and
        // run through runOnUiThread.
        act.mAVLoadingIndicatorView.setVisibility(View.GONE);

        if (hasResults) {
            act.runOnUiThread(new SearchSuccessRunnable(act));
        } else {
            act.runOnUiThread(new SearchFailureRunnable(act));
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.search_place_activity;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void loadData() {

        // Load saved places, most recently modified first
        final LocationHolder locationHolder = LocationHolder.instance;
        // Rows are read first and converted after the cursor is closed, so the cursor stays open
        // only for the query.
        final ArrayList<Location2> savedPlaces = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Rows come back newest first by createAt. The cursor is closed in finally even when
            // the query or a row conversion throws, and a null or empty cursor just leaves the
            // list empty.
            cursor = locationHolder.db.query("placeInfoTb", LocationHolder.COLUMNS, null, null, null, null, "createAt DESC");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    savedPlaces.add(LocationHolder.fromCursor(cursor));
                }
            }
        } finally {
            LocationHolder.closeCursor(cursor);
        }
        for (Location2 cx : savedPlaces) {
            // The city name fills both name fields. The source type is null because these entries
            // come from storage rather than from a search.
            places.add(new Place(cx.getPlaceId(), cx.getCityName(), cx.getCityName(), cx.getLatitude(), cx.getLongitude(), cx.getTimeZone2(), cx.getCountryCode(), null));
        }

        // The adapter is created only here, so afterTextChanged and the click handler rely on
        // loadData having run first.
        adapter = new SearchAdapter(this, itemClickListener);
        adapter.setItems(places);
        adapter.swipeable = true;
        adapter.notifyDataSetChanged();

        mWearableRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mWearableRecyclerView.setAdapter(adapter);
        mWearableRecyclerView.requestFocus();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key at index 0 goes into every weather search URL, and searches start with the
        // WEATHER provider.
        apiKey = ApiUtils.getKey(this, 0);
        provider = SearchProvider.WEATHER;
    }

    public final PermissionGrantedCallback onPermissionGranted = new PermissionGrantedCallback() {
        @Override
        public final void onPermissionGranted(String[] permissions) {
            // Location access is checked again before saving; with it, the flow matches tapping
            // the current-location entry.
            if (LocationHelper.hasLocationPermission(context)) {
                // Get current address
                final Location2 current = LocationHolder.instance.findById("-1");
                LocationHolder.instance.save(current);
                returnToMain();
            }
        }
    };

    public final PermissionDeniedCallback onPermissionDenied = new PermissionDeniedCallback() {
        @Override
        public final void onPermissionDenied(String[] permissions) {
            // The dialog with a settings button appears only if location access is still missing
            // after the denial callback.
            if (!LocationHelper.hasLocationPermission(context)) {
                ChoiceDialogs.show(context,
                        getString(R.string.grant_permissions),
                        getString(R.string.location_permission, getString(R.string.source_todayweather)),
                        getString(R.string.settings),
                        new OpenSettingsListener(SearchPlaceActivity.this));
            }
        }
    };

    public final Runnable searchRunnable = new Runnable() {
        @Override
        public final void run() {
            // The text is read when the runnable fires, so after the 700 ms debounce the latest
            // query is searched and an empty field starts nothing.
            final String query = mSearchView.getText().toString();
            if (!TextUtils.isEmpty(query)) {

                if (provider == SearchProvider.WEATHER) {
                    // Cancelling the previous task keeps its results from being delivered, because
                    // a cancelled task skips its callback.
                    if (weatherSearchTask != null) {
                        weatherSearchTask.cancel(true);
                    }

                    String lang = languageCodes.get(LocaleManager.getInstance().getLanguageName());
                    // A null lookup from languageCodes counts as empty here, so unmapped languages
                    // search in English.
                    if (TextUtils.isEmpty(lang)) {
                        lang = "en";
                    }
                    weatherSearchTask = new WeatherSearchTask(query, new WeatherResultsCallback(SearchPlaceActivity.this), apiKey, lang);
                    // The thread pool lets the search run alongside other AsyncTasks instead of
                    // queuing behind them on the serial default executor.
                    weatherSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (provider == SearchProvider.ARCGIS) {
                    if (arcgisSearchTask != null) {
                        arcgisSearchTask.cancel(true);
                    }
                    // The ARCGIS path gets no language or key; its results arrive through the same
                    // callback type.
                    arcgisSearchTask = new ArcgisSearchTask(query, new WeatherResultsCallback(SearchPlaceActivity.this));
                    arcgisSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    };

    /**
     * The list item last tapped, set at the start of each click.
     */
    public Place selectedPlace;

    public final void returnToMain() {
        MainActivity.start(context);
        finish();
    }

    public final void showLoadingDialog() {
        // The inflated layout's inner loading view is forced visible, and the dialog uses a
        // no-action-bar theme. The dialog is kept in loadingDialog.
        View loadingView = LayoutInflater.from(context).inflate(R.layout.loading_view, null);
        loadingView.findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
        loadingDialog = new Dialog(context, R.style.AppThemeNoActionBar);
        loadingDialog.setContentView(loadingView);
        loadingDialog.show();
    }

    public Dialog loadingDialog;

    /**
     * Location assembled from a weather-search result. It is stored in a field, so it remains
     * available after the click handler returns while the time-zone lookup is pending.
     */
    public Location2 pendingPlace;

    public final ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public final void onItemClick(int position) {
            // adapter.items is whichever list is shown at the moment, so the position refers to
            // saved places or to search results depending on the query.
            selectedPlace = adapter.items.get(position);
            if (selectedPlace == null) {
                return;
            }

            // Current location entry
            if ("-1".equals(selectedPlace.id)) {
                // With permission, the stored entry for id "-1" is saved at once; otherwise the
                // permission callbacks above finish the choice.
                if (LocationHelper.hasLocationPermission(context)) {
                    // Save current place
                    final Location2 current = LocationHolder.instance.findById("-1");
                    LocationHolder.instance.save(current);
                    returnToMain();
                } else {
                    LocationHelper.requestLocationPermission(context, onPermissionGranted, onPermissionDenied);
                }
            } else {
                // Use the saved place if it exists
                final Location2 addr = LocationHolder.instance.findById(selectedPlace.id);
                if (addr != null) {
                    LocationHolder.instance.save(addr);
                    returnToMain();
                } else if (selectedPlace.type == SearchSource.WEATHER) {
                    pendingPlace = new Location2();
                    pendingPlace.setPlaceId(selectedPlace.id);
                    pendingPlace.setLongitude(selectedPlace.longitude);
                    pendingPlace.setLatitude(selectedPlace.latitude);
                    pendingPlace.setTimeZone(selectedPlace.timeZone);
                    pendingPlace.setCountryCode(selectedPlace.countryCode);
                    pendingPlace.setCityName(selectedPlace.cityName);
                    // A time zone that is empty or the literal text "null" counts as missing. For
                    // example, a result whose time zone came back as "null" goes to the geocoding
                    // branch instead of being saved.
                    if (!TextUtils.isEmpty(pendingPlace.getTimeZone2()) && !"null".equalsIgnoreCase(selectedPlace.timeZone)) {
                        LocationHolder.instance.save(pendingPlace);
                        returnToMain();
                    } else {

                        // Look up the time zone by geocoding
                        showLoadingDialog();

                        // The loading dialog covers the screen while PlaceManager resolves the
                        // zone name from the coordinates; GeocodeCallback receives the answer.
                        PlaceManager.getInstance().fetchZoneName(new GeocodeCallback(SearchPlaceActivity.this), selectedPlace.latitude, selectedPlace.longitude);
                    }
                } else {

                    // Schedule place lookup with search API
                    new PlaceLookupTask(SearchPlaceActivity.this, selectedPlace.id).execute();
                }
            }
        }
    };

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void initViews() {
        mTvNoData.setText(R.string.not_found);
        mSearchView.addTextChangedListener(this);

        // Round screens align the text to the bottom with 2.5 dp of bottom padding. Other screens
        // center it vertically with no bottom padding.
        final boolean isRound = getResources().getConfiguration().isScreenRound();
        if (isRound) {
            mSearchView.setGravity(Gravity.START | Gravity.BOTTOM);
        } else {
            mSearchView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
        mSearchView.setPaddingRelative(
                mSearchView.getPaddingStart(),
                0,
                mSearchView.getPaddingEnd(),
                isRound ? (int) DeviceUtils.dpToPx(context, 2.5f) : 0
        );

        View rootView = getWindow().getDecorView().getRootView();
        // The listener receives insets for the whole window and returns them unchanged, so child
        // views still get them.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> {
            onImeInsets(this, insets);
            return insets;
        });
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // An empty field restores the saved places and turns swiping back on. A pending search
        // stays queued but does nothing, since searchRunnable ignores empty text.
        if (s.length() == 0) {
            mAVLoadingIndicatorView.setVisibility(View.GONE);
            mWearableRecyclerView.setVisibility(View.VISIBLE);
            mNodataView.setVisibility(View.GONE);
            adapter.setItems(places);
            adapter.swipeable = true;
            adapter.notifyDataSetChanged();
        } else {
            mAVLoadingIndicatorView.setVisibility(View.VISIBLE);
            // The list is replaced with an empty one until the search callback fills it, and
            // swiping is turned off for search results.
            adapter.setItems(new ArrayList<Place>());
            mNodataView.setVisibility(View.GONE);
            // Trigger places autocomplete with 700ms delay
            handler.removeCallbacks(searchRunnable);
            // Each keystroke restarts the 700 ms timer: typing "par" and then "pari" within that
            // time runs a single search for "pari".
            handler.postDelayed(searchRunnable, 700);
            adapter.swipeable = false;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * apiKey and provider are set in onCreate. The two task fields hold the latest search so that
     * the next one can cancel it.
     */
    public String apiKey;
    public SearchProvider provider;
    public WeatherSearchTask weatherSearchTask;
    public ArcgisSearchTask arcgisSearchTask;

    /**
     * WeatherSearchTask may deliver null when the response is empty, while ArcgisSearchTask always
     * delivers its list, which may be empty.
     */
    public interface SearchCallback {
        void onResults(ArrayList<Place> results);
    }

    public enum SearchProvider {
        ARCGIS,
        WEATHER
    }

    public static final class WeatherSearchTask extends AsyncTask<Void, Void, Void> {
        public final String query;
        public final SearchCallback callback;
        public final String apiKey;
        public final String language;

        /**
         * Stays null until every JSON array has been read, which lets onPostExecute tell a parse
         * failure apart from an empty result list.
         */
        public ArrayList<Place> results;

        public boolean hasError = false;

        public WeatherSearchTask(String query, WeatherResultsCallback callback, String apiKey, String language) {
            this.query = query;
            this.callback = callback;
            this.apiKey = apiKey;
            this.language = language;
        }

        @Override
        public final Void doInBackground(Void... voids) {
            if (!isCancelled()) {
                // The query is URL-encoded; the language and key are inserted as given.
                String url = String.format(
                        Locale.ENGLISH,
                        "https://api.weather.com/v3/location/search?query=%s&language=%s&format=json&apiKey=%s",
                        Uri.encode(query),
                        language,
                        apiKey);
                final String str = WeatherClient.getInstance().get(url);
                if (!TextUtils.isEmpty(str) && !isCancelled()) {

                    // Parse Json response
                    try {
                        final JSONObject jsonObject = new JSONObject(str);
                        final JSONObject jsonLocation = jsonObject.getJSONObject("location");
                        // The response holds parallel arrays under "location", with one entry per
                        // place at the same index.
                        final JSONArray placesId = jsonLocation.getJSONArray("placeId");
                        final JSONArray displayNames = jsonLocation.getJSONArray("displayName");
                        final JSONArray placePlaces = jsonLocation.getJSONArray("address");
                        final JSONArray latitudes = jsonLocation.getJSONArray("latitude");
                        final JSONArray longitudes = jsonLocation.getJSONArray("longitude");
                        final JSONArray admin2Codes = jsonLocation.getJSONArray("countryCode");
                        final JSONArray timezoneIds = jsonLocation.getJSONArray("ianaTimeZone");

                        results = new ArrayList<>();
                        // The address array sets the loop length. An item whose fields are missing
                        // or mistyped at index i is skipped alone.
                        for (int i = 0; i < placePlaces.length(); i++) {
                            try {
                                double latitude = latitudes.getDouble(i);
                                double longitude = longitudes.getDouble(i);
                                String address = placePlaces.getString(i);

                                // Drops everything up to and including the first comma: "Paris,
                                // Île-de-France, France" becomes "Île-de-France, France". With no
                                // comma, indexOf gives -1, so the whole address stays.
                                address = address.substring(address.indexOf(",") + 1);

                                Place result = new Place(
                                        placesId.getString(i),
                                        displayNames.getString(i),
                                        address.trim(),
                                        latitude,
                                        longitude,
                                        timezoneIds.getString(i),
                                        admin2Codes.getString(i),
                                        SearchSource.WEATHER);
                                results.add(result);
                            } catch (Exception ex) {

                            }
                        }
                    } catch (Exception e) {
                        // Any failure before results is created, such as a missing array, sets
                        // hasError.
                        hasError = true;
                    }
                }
            }

            return null;
        }

        @Override
        public final void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isCancelled()) {
                // Only a failed parse with no result list falls back to ArcgisSearchTask, which
                // reuses the same callback. A parsed but empty list, or null from an empty
                // response, goes straight to the callback.
                if (hasError && results == null) {
                    // Fall back to Arcgis
                    new ArcgisSearchTask(query, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    callback.onResults(results);
                }
            }
        }
    }

    public static final class ArcgisSearchTask extends AsyncTask<Void, Void, Void> {

        public final String query;
        /**
         * Created with the task, so the callback gets an empty list rather than null when nothing
         * is found.
         */
        public final ArrayList<Place> results = new ArrayList<>();
        public final SearchCallback callback;

        public ArcgisSearchTask(String query, SearchCallback callback) {
            this.query = query;
            this.callback = callback;
        }

        @Override
        public final Void doInBackground(Void... voids) {
            if (!isCancelled()) {
                // Only the URL-encoded query is sent; each suggestion's text and magicKey are
                // read.
                String url = String.format(Locale.ENGLISH, "https://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer/suggest?text=%s&f=pjson", Uri.encode(query));
                final String response = WeatherClient.getInstance().get(url);
                if (!TextUtils.isEmpty(response) && !isCancelled()) {

                    // Parse Json response
                    try {
                        JSONObject jso = new JSONObject(response);
                        JSONArray jsonArray = jso.getJSONArray("suggestions");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                String placeId = obj.getString("magicKey");
                                String place = obj.getString("text");
                                // Suggestions without a comma are dropped. For "Paris,
                                // Île-de-France, FRA" the name is "Paris", and the admin text
                                // starts two characters after the comma, skipping the comma and
                                // the space: "Île-de-France, FRA".
                                if (place.contains(",")) {
                                    String placeName = place.substring(0, place.indexOf(","));
                                    String adminName = place.substring(place.indexOf(",") + 2);
                                    // Coordinates are NaN and the time zone and country code are
                                    // null, so tapping this result leads to PlaceLookupTask with
                                    // the magicKey unless that id is already saved.
                                    Place result = new Place(placeId, placeName, adminName, Double.NaN, Double.NaN, null, null, SearchSource.ARCGIS);
                                    results.add(result);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (Exception e) {
                        // A failed parse keeps whatever suggestions were added before it.
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isCancelled()) {
                callback.onResults(results);
            }
        }
    }
}
