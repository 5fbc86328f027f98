/*
 * Shows a place search dialog whose text field starts a delayed search against one of two sources,
 * chosen from a stored preference at construction, and lists the results for the caller's
 * selection listener. showDialog builds the views, adapter and dialog, so it must run before any
 * search. Typing posts searchRunnable after a pause, and performSearch sends the current text to a
 * weather or ArcGIS search task. The task's callback fills the adapter and switches between the
 * list and the no-data view. Dismissing the dialog cancels both tasks, and a map icon hands off to
 * a map picker activity instead.
 */
package app.alerts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import app.graphics.PreferenceStore;
import app.graphics.Tracker;
import entity.Place;
import app.widget.DividerItemDecoration;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.MapPlacePickerActivity;
import mobi.meldalio.weather.activity.SearchPlaceActivity;
import mobi.meldalio.weather.adapter.PlaceAdapter;
import mobi.meldalio.weather.adapter.PlaceListAdapter;
import mobi.meldalio.weatherapi.utils.ApiUtils;

public class PlaceSearchDialog {
    private Activity activity;
    private String apiKey;
    /**
     * Latest task for each source, kept so it can be cancelled when a newer query or a dismissal
     * arrives.
     */
    private SearchPlaceActivity.WeatherSearchTask weatherSearchTask;
    private SearchPlaceActivity.ArcgisSearchTask arcgisSearchTask;
    private MaterialDialog dialog;
    private SearchPlaceActivity.SearchSource searchSource;
    private PlaceAdapter.PlaceSelectListener listener;
    private RecyclerView resultList;
    private PlaceListAdapter adapter;
    /**
     * The no-argument Handler is bound to the looper of the thread creating this object and is
     * used to delay searches while the user types.
     */
    private Handler handler = new Handler();
    /**
     * Reads the text when it fires, not when it was posted, so only the text present at the end of
     * the delay is searched.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            performSearch(searchInput.getText().toString());
        }
    };
    private EditText searchInput;
    private AVLoadingIndicatorView loadingIndicator;
    private View noDataView;
    private TextView noDataText;

    public PlaceSearchDialog(Activity activity, PlaceAdapter.PlaceSelectListener listener) {
        this.activity = activity;
        this.apiKey = ApiUtils.getKey(activity, 0);
        this.listener = listener;
        searchSource = loadSearchSource();
    }

    /**
     * Asks any running ArcGIS task to cancel before starting a new one, so an older, slower query
     * is not left running alongside it. A null or empty result shows the no-data view; otherwise
     * the adapter receives the new places.
     */
    private void searchArcgis(String text) {
        if (arcgisSearchTask != null) {
            arcgisSearchTask.cancel(true);
        }
        arcgisSearchTask = new SearchPlaceActivity.ArcgisSearchTask(text, new SearchPlaceActivity.SearchCallback() {
            @Override
            public void onResults(ArrayList<Place> places) {
                if (places == null || places.size() <= 0) {
                    updateResultVisibility(true);
                    return;
                }
                adapter.setPlaces(places);
                updateResultVisibility(false);
            }
        });
        arcgisSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same flow as searchArcgis, but with the API key loaded at construction and the locale code
     * passed to the weather search.
     */
    private void searchWeather(String text) {
        if (weatherSearchTask != null) {
            weatherSearchTask.cancel(true);
        }
        weatherSearchTask = new SearchPlaceActivity.WeatherSearchTask(text, new SearchPlaceActivity.SearchCallback() {
            @Override
            public void onResults(ArrayList<Place> places) {
                if (places == null || places.size() <= 0) {
                    updateResultVisibility(true);
                    return;
                }
                adapter.setPlaces(places);
                updateResultVisibility(false);
            }
        }, apiKey, SearchPlaceActivity.getLocaleCode());
        weatherSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Empty text starts no search, and any source other than WEATHER or ARCGIS starts none either.
     */
    private void performSearch(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Tracker.logEvent("search", "" + text);
        SearchPlaceActivity.SearchSource searchSource = this.searchSource;
        if (searchSource == SearchPlaceActivity.SearchSource.WEATHER) {
            searchWeather(text);
        } else if (searchSource == SearchPlaceActivity.SearchSource.ARCGIS) {
            searchArcgis(text);
        }
    }

    /**
     * hasError true means there are no results. The view swaps are posted through runOnUiThread so
     * search callbacks can call this from a worker thread.
     */
    private void updateResultVisibility(final boolean hasError) {
        this.loadingIndicator.setVisibility(View.GONE);
        if (hasError) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noDataView.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                }
            });
        } else {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resultList.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Falls back to WEATHER when the stored value is empty. A non-empty value that names no
     * SearchSource constant makes valueOf throw IllegalArgumentException.
     */
    public SearchPlaceActivity.SearchSource loadSearchSource() {
        String value = PreferenceStore.getInstance().getString("prefSearchSourceNew", SearchPlaceActivity.SearchSource.WEATHER.toString());
        if (!TextUtils.isEmpty(value)) {
            return SearchPlaceActivity.SearchSource.valueOf(value);
        }
        return SearchPlaceActivity.SearchSource.WEATHER;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void showDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_search, null);

        loadingIndicator = view.findViewById(R.id.avLoading);
        noDataView = view.findViewById(R.id.noDataView);
        noDataText = view.findViewById(R.id.tvNoData);

        ImageView mapIcon = view.findViewById(R.id.ivMap);
        mapIcon.setVisibility(View.VISIBLE);
        // Closes the search dialog and opens the map picker with pickOnly set; request code 110
        // identifies the result in the activity's onActivityResult.
        mapIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Intent intent = new Intent(activity, MapPlacePickerActivity.class);
                intent.putExtra("pickOnly", true);
                activity.startActivityForResult(intent, 110);
            }
        });

        resultList = view.findViewById(R.id.recycleView);
        searchInput = view.findViewById(R.id.searchView);
        searchInput.setHint(R.string.enter_city);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field hides the spinner and no-data view and shows the list. It
                // does not remove a pending search, which then fires, finds empty text and stops.
                if (s.length() == 0) {
                    loadingIndicator.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                } else {
                    // Each edit clears the list, shows the spinner and restarts a 700 ms timer, so
                    // a search runs only after typing pauses that long. For example, three letters
                    // typed 200 ms apart start one search, 700 ms after the third.
                    loadingIndicator.setVisibility(View.VISIBLE);
                    adapter.setPlaces(new ArrayList<>());
                    noDataView.setVisibility(View.GONE);
                    handler.removeCallbacks(searchRunnable);
                    handler.postDelayed(searchRunnable, 700);
                }
            }
        });

        adapter = new PlaceListAdapter(activity, listener);
        resultList.addItemDecoration(new DividerItemDecoration(activity, R.drawable.divider));
        resultList.setLayoutManager(new LinearLayoutManager(activity));
        resultList.setAdapter(adapter);

        // autoDismiss closes the dialog when cancel is pressed, so the empty onNegative needs no
        // work. The dismiss listener runs on dismissal and asks both search tasks to cancel, so no
        // result arrives for a closed dialog.
        dialog = new MaterialDialog.Builder(activity)
                .title(null)
                .customView(view, true)
                .negativeText(R.string.cancel)
                .autoDismiss(true)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (arcgisSearchTask != null) {
                            arcgisSearchTask.cancel(true);
                        }
                        if (weatherSearchTask != null) {
                            weatherSearchTask.cancel(true);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                    }
                }).show();
    }
}
