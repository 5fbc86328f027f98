/*
 * Lets the user find a place by typed text and add it to the saved places, or pick the device's
 * current location instead. Typing is debounced through a Handler, then one of two background
 * tasks queries a geocoding service chosen from a stored preference; a weather-service search that
 * fails to give a parsed list retries through the ArcGIS suggestion search. Tapping a result
 * resolves any missing coordinates and the time zone. The flow then either fetches a forecast,
 * when no place is saved yet, and saves the place in onComplete, or opens a preview screen. The
 * fields selectedItem, selectedPlace and loadingDialog2 carry state between the click handler, the
 * async callbacks and the dialog's dismiss listener. While loadingDialog2 is set, onComplete is
 * allowed to save the place.
 */
package mobi.meldalio.weather.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.wang.avi.AVLoadingIndicatorView;

import app.weather.ui.SearchAdapter;
import app.alerts.LocationHelper;
import app.alerts.PlaceDatabase;
import app.alerts.PlaceManager;
import app.common.ForecastCallback;
import app.graphics.LocaleManager;
import app.graphics.PreferenceStore;
import app.graphics.Tracker;
import app.util2.PlaceLocator;
import app.util2.WeatherClient;
import entity.Place;
import timezone.TimeZoneLookup;
import weather.forecast.ForecastDispatcher;
import weather.model.Location2;
import weather.model.WeatherData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.fragment.ExtendedWeatherFragment;
import mobi.meldalio.weatherapi.utils.ApiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TextWatcher drives the search as the user types, and ForecastCallback receives the forecast
 * fetched for the first place added; the connection-failure callback does nothing.
 */
public class SearchPlaceActivity extends BaseActivity implements
        GoogleApiClient.OnConnectionFailedListener,
        TextWatcher,
        ForecastCallback {

    @BindView(R.id.searchView)
    EditText mSearchView;
    @BindView(R.id.listView)
    ListView mListView;
    @BindView(R.id.avLoading)
    AVLoadingIndicatorView mAVLoadingIndicatorView;
    @BindView(R.id.noDataView)
    View mNodataView;
    @BindView(R.id.tvNoData)
    TextView mTvNoData;

    /**
     * Created with no Looper argument while the activity is built on the main thread, so
     * searchRunnable posted here runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Set in onCreate when the launching intent carries the manual-add extra; while true, the
     * current-location row is never added to the list.
     */
    private boolean manualAdd;
    private SearchAdapter adapter;
    /**
     * Read once per onCreate from preferences; performSearch uses it to choose which task runs.
     */
    private SearchSource searchSource;
    private MaterialDialog loadingDialog2;
    /**
     * Last tapped row; for ArcGIS rows its latitude and longitude are filled in later, on a
     * background thread, from the candidate lookup.
     */
    private Place selectedItem;
    /**
     * Built from selectedItem once a time zone is known; the loading dialog's dismiss listener
     * also reads it to refresh that place's forecast.
     */
    private Location2 selectedPlace;
    private String apiKey;
    /**
     * Kept so that a newer search can cancel the one still running and its stale results never
     * reach the adapter.
     */
    private WeatherSearchTask weatherTask;
    private ArcgisSearchTask suggestTask;
    /**
     * Maps the app's language name to the language code sent with the weather search, for example
     * "iw" to "he", "in" to "id" and both "es-ES" and "es-419" to "es"; getLocaleCode falls back
     * to "en" for any key not listed here.
     */
    public static HashMap<String, String> LOCALE_MAP = new HashMap<>();
    static {
        LOCALE_MAP.put("en", "en");
        LOCALE_MAP.put("de", "de");
        LOCALE_MAP.put("hu", "hu");
        LOCALE_MAP.put("tr", "tr");
        LOCALE_MAP.put("zh-CN", "zh-CN");
        LOCALE_MAP.put("zh-TW", "zh-TW");
        LOCALE_MAP.put("fr", "fr");
        LOCALE_MAP.put("pt-PT", "pt-PT");
        LOCALE_MAP.put("pt-BR", "pt-BR");
        LOCALE_MAP.put("pl", "pl");
        LOCALE_MAP.put("ru", "ru");
        LOCALE_MAP.put("it", "it");
        LOCALE_MAP.put("ja", "ja");
        LOCALE_MAP.put("ar", "ar");
        LOCALE_MAP.put("hi", "hi");
        LOCALE_MAP.put("cs", "cs");
        LOCALE_MAP.put("es-ES", "es");
        LOCALE_MAP.put("ro", "ro");
        LOCALE_MAP.put("nl", "nl");
        LOCALE_MAP.put("ca", "ca");
        LOCALE_MAP.put("ko", "ko");
        LOCALE_MAP.put("uk", "uk");
        LOCALE_MAP.put("hr", "hr");
        LOCALE_MAP.put("sk", "sk");
        LOCALE_MAP.put("el", "el");
        LOCALE_MAP.put("sr", "sr");
        LOCALE_MAP.put("vi", "vi");
        LOCALE_MAP.put("fa-IR", "fa-IR");
        LOCALE_MAP.put("in", "id");
        LOCALE_MAP.put("fi", "fi");
        LOCALE_MAP.put("es-419", "es");
        LOCALE_MAP.put("da", "da");
        LOCALE_MAP.put("iw", "he");
        LOCALE_MAP.put("bg", "bg");
        LOCALE_MAP.put("sv", "sv");
        LOCALE_MAP.put("bn", "bn");
        LOCALE_MAP.put("ms", "ms");
        LOCALE_MAP.put("sl", "sl");
        LOCALE_MAP.put("et-EE", "et");
        LOCALE_MAP.put("no", "no");
        LOCALE_MAP.put("bs-BA", "bs");
        LOCALE_MAP.put("ur", "ur");
        LOCALE_MAP.put("th", "th");
        LOCALE_MAP.put("lt", "lt");
        LOCALE_MAP.put("mk", "mk");
        LOCALE_MAP.put("sq", "sq");
        LOCALE_MAP.put("lv", "lv");
    }

    /**
     * Handles three kinds of row: the current-location entry, a place already saved, and a new
     * place from either search source, each new place ending in a forecast fetch or a preview.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
            // A null item, for example a position the adapter cannot resolve, is ignored without
            // changing any state.
            selectedItem = adapter.getItem(position);
            if (selectedItem == null) {
                return;
            }
            // "-1" marks the current location entry
            if ("-1".equals(selectedItem.id)) {
                // Without a location permission, the permission screen opens with request 103;
                // with a permission but location turned off, the location screen opens with
                // request 102. onActivityResult handles the answers from both screens.
                if (LocationHelper.hasAnyLocationPermission()) {
                    if (!PlaceLocator.isLocationEnabled(activityContext)) {
                        BaseActivity.launchActivityForResult(activityContext, LocationDisableActivity.class, 102);
                    } else {
                        // Turns the current place back on and reloads the place list before the
                        // current place is read, so the result sent back reflects the re-enabled
                        // entry.
                        ExtendedWeatherFragment.setTurnOffCurrentPlace(false);
                        PlaceManager.getInstance().reloadPlaces();
                        Intent intent = new Intent(SearchPlaceActivity.this, MainActivity.class);
                        intent.putExtra("extra_placeinfo", PlaceManager.getInstance().getCurrentPlace());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    BaseActivity.launchActivityForResult(activityContext, LocationPermissionActivity.class, 103);
                }
            } else {
                final String placeId = selectedItem.id;
                // Places are matched by id, so tapping a place that is already stored only shows a
                // toast and starts no network work.
                if (PlaceDatabase.getInstance().getPlace(placeId) != null) {
                    Toast.makeText(activityContext, getString(R.string.exists_place), Toast.LENGTH_LONG).show();
                } else {
                    // Weather-service rows already carry coordinates, time zone and country from
                    // the search response, so only the zone name lookup is left to do.
                    if (selectedItem.type == SearchSource.WEATHER) {
                        selectedPlace = new Location2();
                        selectedPlace.setPlaceId(placeId);
                        selectedPlace.setLongitude(selectedItem.longitude);
                        selectedPlace.setLatitude(selectedItem.latitude);
                        selectedPlace.setTimeZone(selectedItem.timeZone);
                        selectedPlace.setCountryCode(selectedItem.countryCode);
                        selectedPlace.setCityName(selectedItem.cityName);
                        showLoadingDialog();
                        // The lookup runs asynchronously while the loading dialog stays up; a
                        // non-empty zone name replaces the time zone that came with the search
                        // result.
                        PlaceManager.getInstance().fetchZoneName(new PlaceManager.ZoneNameCallback() {
                            @Override
                            public void onZoneName(String zoneName) {
                                // Logs the time zone as the search returned it, before any
                                // replacement by the looked-up name.
                                Tracker.logEvent("timeZone", selectedItem.timeZone);
                                if (!TextUtils.isEmpty(zoneName)) {
                                    selectedPlace.setTimeZone(zoneName);
                                    // With no saved places yet, the forecast is fetched here and
                                    // onComplete saves the place. Otherwise the loading
                                    // dialog closes and the preview screen opens instead.
                                    if (PlaceManager.getInstance().getPlaceCount() == 0) {
                                        ForecastDispatcher.getInstance().fetchForecastDefault(false, selectedPlace, SearchPlaceActivity.this);
                                    } else {
                                        dismissLoadingDialog();
                                        PreviewActivity.start(activityContext, selectedPlace);
                                    }
                                } else {
                                    // An empty zone name counts as failure: the dialog closes, an
                                    // error toast appears, and nothing is saved or previewed.
                                    dismissLoadingDialog();
                                    Toast.makeText(activityContext, getString(R.string.oops_summary), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, selectedItem.latitude, selectedItem.longitude);
                    } else {
                        // ArcGIS rows are created with NaN coordinates and null zone and country,
                        // so the coordinates, the time zone and the country are all resolved off
                        // the main thread.
                        new AsyncTask<Void, Void, Void>() {
                            String countryCode;
                            String zoneName;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                showLoadingDialog();
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                // When the coordinates are still unknown, the row's id, which
                                // holds the suggestion's magicKey, fetches its address candidates;
                                // the first candidate's location gives x as longitude and y as
                                // latitude. Any parse problem, including an empty candidates
                                // array, is caught, and the coordinates then stay NaN.
                                if  (Double.isNaN(selectedItem.latitude) || Double.isNaN(selectedItem.longitude)) {
                                    String url = String.format(Locale.ENGLISH, "https://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer/findAddressCandidates?magicKey=%s&f=pjson", Uri.encode(selectedItem.id));
                                    String data = WeatherClient.getInstance().fetchText(url);
                                    if (!TextUtils.isEmpty(data)) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(data);
                                            JSONArray candidates = jsonObject.getJSONArray("candidates");
                                            JSONObject candidate = candidates.getJSONObject(0);
                                            JSONObject location = candidate.getJSONObject("location");
                                            selectedItem.latitude = location.getDouble("y");
                                            selectedItem.longitude = location.getDouble("x");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // The time zone lookup runs by coordinates even when the geocoding
                                // step failed; its JSON answer supplies zoneName and countryCode,
                                // and on any failure zoneName stays null.
                                String result = TimeZoneLookup.getInstance().lookupZone(selectedItem.latitude, selectedItem.longitude);
                                if (!TextUtils.isEmpty(result)) {
                                    try {
                                        JSONObject object = new JSONObject(result);
                                        zoneName = object.getString("zoneName");
                                        countryCode = object.getString("countryCode");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void unused) {
                                super.onPostExecute(unused);
                                // Runs on the main thread; success needs a non-empty zone name,
                                // after which the same split as the weather path applies: fetch
                                // and save when there are no places, otherwise preview.
                                if (!TextUtils.isEmpty(zoneName)) {
                                    selectedPlace = new Location2();
                                    selectedPlace.setPlaceId(placeId);
                                    selectedPlace.setLongitude(selectedItem.longitude);
                                    selectedPlace.setLatitude(selectedItem.latitude);
                                    selectedPlace.setTimeZone(zoneName);
                                    selectedPlace.setCountryCode(countryCode);
                                    selectedPlace.setCityName(selectedItem.cityName);
                                    if (PlaceManager.getInstance().getPlaceCount() == 0) {
                                        ForecastDispatcher.getInstance().fetchForecastDefault(false, selectedPlace, SearchPlaceActivity.this);
                                    } else {
                                        dismissLoadingDialog();
                                        PreviewActivity.start(activityContext, selectedPlace);
                                    }
                                } else {
                                    dismissLoadingDialog();
                                    Toast.makeText(activityContext, getString(R.string.oops_summary), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }.execute();
                    }
                }
            }
        }
    };

    /**
     * Cancelling the earlier task matters because ArcgisSearchTask only delivers results when not
     * cancelled, so an answer to an older query cannot overwrite a newer one.
     */
    private void startArcgisSearch(String query) {
        if (suggestTask != null) {
            suggestTask.cancel(true);
        }
        suggestTask = new ArcgisSearchTask(query, new SearchCallback() {
            @Override
            public void onResults(ArrayList<Place> list) {
                // A non-empty list replaces the adapter's rows; null or empty shows the not-found
                // view instead.
                if (list != null && list.size() > 0) {
                    adapter.setPlaces(list);
                    updateResultVisibility(false);
                } else {
                    updateResultVisibility(true);
                }
            }
        });
        suggestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same cancel-then-start pattern as the ArcGIS search, also passing the API key and the
     * language code from getLocaleCode.
     */
    private void startWeatherSearch(String query) {
        if (weatherTask != null) {
            weatherTask.cancel(true);
        }
        weatherTask = new WeatherSearchTask(query, new SearchCallback() {
            @Override
            public void onResults(ArrayList<Place> list) {
                if (list != null && list.size() > 0) {
                    adapter.setPlaces(list);
                    updateResultVisibility(false);
                } else {
                    updateResultVisibility(true);
                }
            }
        }, apiKey, getLocaleCode());
        weatherTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Looks up the app's language name in LOCALE_MAP; for example "pt-BR" gives "pt-BR", "iw"
     * gives "he", and a name that is not a key yields null, which is replaced by "en".
     */
    public static String getLocaleCode() {
        String key = LocaleManager.getInstance().getLanguageName();
        String value = LOCALE_MAP.get(key);
        if (TextUtils.isEmpty(value)) {
            return "en";
        }
        return value;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
    }

    /**
     * Hides the field as well as emptying it; the emptied text goes through afterTextChanged,
     * which cancels pending tasks.
     */
    private void clearSearch() {
        mSearchView.setVisibility(View.GONE);
        mSearchView.setText("");
        hideKeyboard();
    }

    private void showSearchBar() {
        mSearchView.setVisibility(View.VISIBLE);
        mSearchView.requestFocus();
        showKeyboard();
    }

    /**
     * Reads the field's text when it runs, not when it was posted, so it always searches what the
     * user typed last.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            performSearch(mSearchView.getText().toString());
        }
    };

    /**
     * Empty text starts no request.
     */
    private void performSearch(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        Tracker.logEvent("search", "" + query);
        if (searchSource == SearchSource.WEATHER) {
            startWeatherSearch(query);
        } else if (searchSource == SearchSource.ARCGIS) {
            startArcgisSearch(query);
        }
    }

    /**
     * The spinner is hidden straight away, then the list and the not-found view are switched so
     * that exactly one of them is visible.
     */
    private void updateResultVisibility(boolean nodata) {
        mAVLoadingIndicatorView.setVisibility(View.GONE);
        if (nodata) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNodataView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListView.setVisibility(View.VISIBLE);
                    mNodataView.setVisibility(View.GONE);
                }
            });
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchView, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * onCreate tests only whether the extra is present, so the extra is added only when manualAdd
     * is true; leaving it out means normal mode.
     */
    public static void startForResult(Activity activity, Class<?> c, int request, boolean manualAdd) {
        Intent intent = new Intent(activity, c);
        if (manualAdd) {
            intent.putExtra("extra_manual_add_locations", true);
        }
        activity.startActivityForResult(intent, request);
    }

    /**
     * The stored string must exactly match an enum constant name, because Enum.valueOf throws for
     * any other non-empty value; a missing preference yields the default name "WEATHER".
     */
    public SearchSource getSearchSource() {
        PreferenceStore pref = PreferenceStore.getInstance();
        SearchSource defaultSource = SearchSource.WEATHER;
        String sourceName = pref.getString("prefSearchSourceNew", defaultSource.toString());
        if (!TextUtils.isEmpty(sourceName)) {
            return SearchSource.valueOf(sourceName);
        }
        return defaultSource;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_place_activity;
    }

    /**
     * Clearing the field turns isLoadingShowing false, so a later onComplete for this selection
     * does nothing; dismiss also fires the dialog's dismiss listener.
     */
    @Override
    public void dismissLoadingDialog() {
        // Dismiss loading dialog
        if (loadingDialog2 != null) {
            loadingDialog2.dismiss();
            loadingDialog2 = null;
        }
    }

    /**
     * The base class calls this during super.onCreate; the current-location row goes in first
     * unless the screen was opened for manual adding.
     */
    @Override
    protected void loadData() {
        // Initiate adapter
        adapter = new SearchAdapter(this);
        mListView.setAdapter(adapter);
        if (!manualAdd) {
            adapter.addCurrentLocation();
        }
    }

    @Override
    protected boolean shouldShowToolbar() {
        return false;
    }

    /**
     * Cleared text cancels both tasks, brings back the ad and the current-location row, and shows
     * the list. Any other text hides the ad, shows the spinner, empties the list and schedules a
     * search.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == 0) {
            if (weatherTask != null) {
                weatherTask.cancel(true);
            }
            if (suggestTask != null) {
                suggestTask.cancel(true);
            }
            if (topAdView != null) {
                topAdView.setVisibility(View.VISIBLE);
            }
            if (!manualAdd) {
                adapter.addCurrentLocation();
            }
            mAVLoadingIndicatorView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mNodataView.setVisibility(View.GONE);
        } else {
            if (topAdView != null) {
                topAdView.setVisibility(View.GONE);
            }
            mAVLoadingIndicatorView.setVisibility(View.VISIBLE);
            adapter.setPlaces(new ArrayList<Place>());
            mNodataView.setVisibility(View.GONE);

            // Wait for typing to pause before searching
            handler.removeCallbacks(searchRunnable);
            // Since the previous post was removed on the line before, only the text present 700 ms
            // after the last keystroke is searched; typing "ber" and then "berlin" within that
            // time gives a single search for "berlin".
            handler.postDelayed(searchRunnable, 700);
        }
    }

    /**
     * Wires the text watcher and the row clicks, and sets up the toolbar with a themed back icon
     * and a map action. The search field opens with the keyboard already up.
     */
    @Override
    protected void setupListeners() {
        mTvNoData.setText(R.string.not_found);
        mSearchView.addTextChangedListener(this);
        mListView.setOnItemClickListener(itemClickListener);

        // Clearing first makes sure inflateMenu below adds the search menu onto an empty menu, not
        // on top of items already there.
        mToolbar.getMenu().clear();
        // Resolves the theme's iconMenuBack attribute to a drawable resource id, giving 0 if the
        // theme does not define it; the TypedArray must be recycled after reading.
        final TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{R.attr.iconMenuBack});
        final int backIcon = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        mToolbar.setNavigationIcon(backIcon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.action_map) {
                    // The map picker's answer comes back as request 110 and is passed on in
                    // onActivityResult.
                    BaseActivity.launchActivityForResult(activityContext, MapPlacePickerActivity.class, 110);
                }
                return false;
            }
        });
        mToolbar.inflateMenu(R.menu.search);

        showSearchBar();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onStart(Location2 place) {

    }

    /**
     * With no saved place, the screen stays open, since leaving would leave the app with no place
     * at all.
     */
    @Override
    public void closeScreen() {
        if (PlaceManager.getInstance().getPlaceCount() != 0) {
            finish();
        }
    }

    /**
     * Acts only while the loading dialog is still up, that is, for the selection that started the
     * fetch. With weather data it completes setup if needed, stores the place in both the database
     * and the manager, and returns it as extra_placeinfo; null weather shows a toast and saves
     * nothing. The dialog is dismissed in every case.
     */
    @Override
    public void onComplete(Location2 place, WeatherData weather) {
        if (isLoadingShowing()) {
            if (weather != null) {
                if (!SplashActivity.isSetupCompleted()) {
                    SplashActivity.completeSetup(activityContext);
                }
                // Save place
                PlaceDatabase.getInstance().savePlace(place);
                PlaceManager.getInstance().addPlace(place);
                clearSearch();

                Intent intent = new Intent();
                intent.putExtra("extra_placeinfo", place);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(activityContext, getString(R.string.oops_summary), Toast.LENGTH_LONG).show();
            }
        }
        dismissLoadingDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 110 (map picker) and 100 hand back a chosen Location2 under extra_placeinfo,
        // which is passed on unchanged as this screen's result; a cancelled pick does nothing.
        if (requestCode == 110 || requestCode == 100) {
            if (resultCode == RESULT_OK) {
                Location2 placeInfo = data.getParcelableExtra("extra_placeinfo");
                Intent intent = new Intent();
                intent.putExtra("extra_placeinfo", placeInfo);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (requestCode == 102 || requestCode == 103) {
            // 103 means the user came back from the permission screen; if location is still off,
            // the location screen opens next with 102. Otherwise, only when location is on and a
            // permission is granted, the current place is re-enabled and the main screen restarts.
            boolean turnOnGPS = 103 == requestCode;
            if (turnOnGPS && !PlaceLocator.isLocationEnabled(activityContext)) {
                BaseActivity.launchActivityForResult(activityContext, LocationDisableActivity.class, 102);
            } else {
                if (PlaceLocator.isLocationEnabled(activityContext) && LocationHelper.hasAnyLocationPermission()) {
                    ExtendedWeatherFragment.setTurnOffCurrentPlace(false);
                    PlaceManager.getInstance().reloadPlaces();
                    MainActivity.restart(this);
                    finish();
                }
            }
        }
    }

    /**
     * Back is ignored while no place is saved, so the first run cannot be left without adding a
     * place.
     */
    @Override
    public void onBackPressed() {
        if (PlaceManager.getInstance().getPlaceCount() != 0) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // In manual-add mode, when the current place has no coordinates and location is either off
        // or not permitted, the current place is turned off, so it does not stand in for a real
        // location.
        if (getIntent().hasExtra("extra_manual_add_locations")) {
            if (!PlaceManager.getInstance().getCurrentPlace().hasCoordinates()) {
                if (!PlaceLocator.isLocationEnabled(this) || !LocationHelper.hasAnyLocationPermission()) {
                    ExtendedWeatherFragment.setTurnOffCurrentPlace(true);
                }
            }
            // Must be set before super.onCreate runs setupListeners and loadData, which decides
            // from it whether to add the current-location row.
            manualAdd = true;
        }
        super.onCreate(savedInstanceState);
        // Both run after super.onCreate, yet they are needed only once the user types and the 700
        // ms delay has passed, which happens later.
        apiKey = ApiUtils.getKey(this, 0);
        searchSource = getSearchSource();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The dialog field doubles as the "fetch pending" flag that onComplete checks.
     */
    public boolean isLoadingShowing() {
        return loadingDialog2 != null;
    }

    @Override
    public void showLoadingDialog() {
        // Not cancelable, so only dismissLoadingDialog closes it. Its dismiss listener refreshes
        // the forecast for selectedPlace when one exists and clears the field, matching what
        // dismissLoadingDialog does.
        loadingDialog2 = new MaterialDialog.Builder(this)
                .customView(R.layout.dialog_loading_view, true)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (selectedPlace != null) {
                            ForecastDispatcher.getInstance().refreshForecast(selectedPlace);
                        }
                        loadingDialog2 = null;
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Also stored as Place.type on each result row, which tells the click handler which resolution
     * path to take.
     */
    public enum SearchSource {
        ARCGIS, WEATHER
    }

    /**
     * Invoked from onPostExecute on the main thread. The list may be empty.
     */
    public interface SearchCallback {
        void onResults(ArrayList<Place> list);
    }

    /**
     * Static, so it holds the activity only through its callback. It calls the ArcGIS suggest
     * endpoint and turns each suggestion into a Place with NaN coordinates, keyed by its magicKey,
     * so the coordinates are resolved later on tap.
     */
    public static class ArcgisSearchTask extends AsyncTask<Void, Void, Void> {
        private SearchCallback callback;
        ArrayList<Place> results = new ArrayList<>();
        String query;

        public ArcgisSearchTask(String query, SearchCallback callback) {
            this.query = query;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (!isCancelled()) {
                String url = String.format(Locale.ENGLISH, "https://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer/suggest?text=%s&f=pjson", Uri.encode(query));
                String data = WeatherClient.getInstance().fetchText(url);
                if (!TextUtils.isEmpty(data) && !isCancelled()) {
                    try {
                        JSONObject response = new JSONObject(data);
                        JSONArray jsonArray = response.getJSONArray("suggestions");
                        // A suggestion with a missing field or without a comma is skipped without
                        // a message, so the list may come back shorter than the response or empty.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                String magicKey = jsonObj.getString("magicKey");
                                String text = jsonObj.getString("text");

                                // Splits at the first comma and skips the comma plus one more
                                // character; for example "Springfield, IL, USA" gives city
                                // "Springfield" and display name "IL, USA".
                                if (text.contains(",")) {
                                    String cityName = text.substring(0, text.indexOf(","));
                                    String displayName = text.substring(text.indexOf(",") + 2);
                                    Place place = new Place(magicKey, cityName, displayName, Double.NaN, Double.NaN, null, null, SearchSource.ARCGIS);
                                    results.add(place);
                                }
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Logged with the request URL when the response is empty or the task was
                    // cancelled after the fetch.
                    Tracker.logEvent("ARCGIS Fail", "" + url);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The list handed over is never null, only possibly empty, so the caller shows the
            // not-found view rather than falling back again.
            if (!isCancelled()) {
                callback.onResults(results);
            }
        }
    }

    /**
     * Calls the weather location-search endpoint with the query, language and API key; the
     * response holds parallel arrays indexed by result. Delivery checks isCancelled, and any
     * failure to get a parsed list hands the same query and callback to an ArcgisSearchTask.
     */
    public static class WeatherSearchTask extends AsyncTask<Void, Void, Void> {
        private String query, language, apiKey;
        private SearchCallback callback;
        /**
         * Stays null when the fetch returns nothing or the task is cancelled before parsing;
         * onPostExecute treats null as a reason to fall back.
         */
        ArrayList<Place> results;
        /**
         * Set when the response as a whole cannot be parsed, for example when "location" or one of
         * the arrays is missing.
         */
        boolean hasError = false;

        public WeatherSearchTask(String query, SearchCallback callback, String apiKey, String language) {
            this.query = query;
            this.callback = callback;
            this.apiKey = apiKey;
            this.language = language;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (!isCancelled()) {
                String url = String.format(Locale.ENGLISH, "https://api.weather.com/v3/location/search?query=%s&language=%s&format=json&apiKey=%s", Uri.encode(query), language, apiKey);
                String data = WeatherClient.getInstance().fetchText(url);
                if (!TextUtils.isEmpty(data)) {
                    try {
                        if (!isCancelled()) {
                            JSONObject object = new JSONObject(data);
                            JSONObject locationObj = object.getJSONObject("location");

                            JSONArray placeIdArr        = locationObj.getJSONArray("placeId");
                            JSONArray displayNameArr    = locationObj.getJSONArray("displayName");
                            JSONArray addressArr        = locationObj.getJSONArray("address");
                            JSONArray latitude          = locationObj.getJSONArray("latitude");
                            JSONArray longitude         = locationObj.getJSONArray("longitude");
                            JSONArray countryCodeArr    = locationObj.getJSONArray("countryCode");
                            JSONArray timezoneArr       = locationObj.getJSONArray("ianaTimeZone");

                            results = new ArrayList<>();
                            // The loop is bounded by the address array; an index that fails in any
                            // parallel array skips only that entry.
                            for (int i = 0; i < addressArr.length(); i++) {
                                try {
                                    double lat = latitude.getDouble(i);
                                    double lon = longitude.getDouble(i);
                                    String address = addressArr.getString(i);
                                    // Drops the text up to and including the first comma; for
                                    // "Springfield, Illinois, United States" this leaves
                                    // "Illinois, United States" after trimming. With no comma,
                                    // indexOf gives -1, the start becomes 0, and the whole address
                                    // is kept.
                                    address = address.substring(address.indexOf(",") + 1);
                                    Place place = new Place(placeIdArr.getString(i), displayNameArr.getString(i), address.trim(), lat, lon, timezoneArr.getString(i), countryCodeArr.getString(i), SearchSource.WEATHER);
                                    results.add(place);
                                } catch (Exception e) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        hasError = true;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isCancelled()) {
                // Without a parsed list (no answer, or one that failed to parse), the ArcGIS
                // search is tried.
                if (!hasError && results != null) {
                    callback.onResults(results);
                } else {
                    //Try to use ARCGIS to search
                    (new ArcgisSearchTask(query, callback)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }
}
