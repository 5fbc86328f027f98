/*
 * Finds a stock image for a location and delivers it to every caller waiting on the same place id.
 * requestStock records callbacks in pendingRequests and starts one FetchStockTask for each place
 * id. Calls for that place id made before the task finishes only add their callback. The task
 * tries nearby user photos, then a cached entry, then a random item from a fetched JSON list.
 * onPostExecute hands the result, which may be null, to each waiting callback and then drops the
 * entry.
 */
package app.stock;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.blur.ResultCallback;
import app.common.WeatherProvider;
import app.util2.Logger;
import app.util2.UserCache;
import app.util2.WeatherClient;
import image.ImageTask;
import weather.model.Location2;
import weather.model.Reading;

public class StockFetcher {
    private static StockFetcher instance;

    /**
     * Maps a place id to the callbacks waiting on it. An entry exists only while its task runs, so
     * its presence marks a lookup in flight.
     */
    private HashMap<String, ArrayList<ResultCallback>> pendingRequests = new HashMap<>();

    public static StockFetcher getInstance() {
        if (instance == null) instance = new StockFetcher();
        return instance;
    }

    public void requestStock(final WeatherProvider weatherProvider,
                             final Location2 request,
                             final Reading readingDay,
                             final Reading readingTime,
                             final ResultCallback callback) {
        // A request for a place that is already in flight joins the waiting list. Its own readings
        // are never used, so it receives the image chosen with the first request's readings.
        if (pendingRequests.containsKey(request.getPlaceId())) {
            ArrayList<ResultCallback> arrayList = pendingRequests.get(request.getPlaceId());
            if (arrayList != null) {
                arrayList.add(callback);
            }
            return;
        }
        ArrayList<ResultCallback> arrayList = new ArrayList<>();
        arrayList.add(callback);
        pendingRequests.put(request.getPlaceId(), arrayList);

        FetchStockTask fetchStockTask = new FetchStockTask(request, readingDay, readingTime);
        // THREAD_POOL_EXECUTOR lets lookups for different places run in parallel rather than one
        // at a time on AsyncTask's serial executor.
        fetchStockTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Looks up an image for one location: a nearby user photo first, then the cached link if
     * under an hour old, then one random entry from the fetched list.
     */
    public class FetchStockTask extends AsyncTask<Void, Void, Void> {
        private Location2 request;
        /**
         * config supplies the icon code for the nearby photo search, and both readings are passed
         * to buildStockUrl.
         */
        private Reading config, fallback;

        private String url;
        private ImageTask stock;

        public FetchStockTask(final Location2 request,
                              final Reading readingConfig,
                              final Reading readingTime) {
            this.request = request;
            this.config = readingConfig;
            this.fallback = readingTime;
        }

        @Override
        protected Void doInBackground(Void... not_use) {
            try {
                // User photos take precedence: the first result, if there is one, becomes the
                // stock, and the URL lookup below is skipped.
                ArrayList<ImageTask> findCached = PhotoService.fetchNearbyPhotos(
                        UserCache.getInstance().getUserId(),
                        request.getPlaceId(),
                        request.getCityName(),
                        request.getLatitude(),
                        request.getLongitude(),
                        request.resolveTimeZone(),
                        config.getIconCode(),
                        0,
                        5);

                if (findCached != null) {
                    if (findCached.size() > 0) {
                        stock = findCached.get(0);
                    }
                }

                if (stock != null) return null;

                this.url = AppHolder.buildStockUrl(request, config, fallback);
                Logger.log("StockUtils", url + "-");
                // An empty URL ends the lookup with no stock, so the waiting callbacks receive
                // null.
                if (TextUtils.isEmpty(url)) return null;

                // cache key: place id, city name and the url from the host on
                String placeId = this.request.getPlaceId();
                String cityName = this.request.getCityName();
                // The key keeps the URL from the first occurrence of the host text onward. If that
                // text is absent, indexOf returns -1, substring throws, and the outer catch leaves
                // stock null.
                String edgeUrl = url.substring(url.indexOf("forecastapp.example"));
                String stockKey = placeId + "_" + cityName + "_" + edgeUrl;

                // load from cache.
                Logger.log("stockKey", "" + stockKey);
                // loadCachedStock returns null for a missing entry or one older than an hour, so
                // in those cases the network fetch below runs.
                this.stock = loadCachedStock(stockKey, null);
                if (this.stock != null) {
                    Logger.log("getStock", this.stock.getImageUrl() + "-");
                    return null;
                }
                String stockArrText = WeatherClient.getInstance().fetchText(this.url);
                if (TextUtils.isEmpty(stockArrText)) return null;
                try {
                    JSONArray backgrounds = new JSONArray(stockArrText);
                    if (backgrounds.length() > 0) {
                        Random random = new Random();
                        // Picks one entry uniformly at random; with 4 entries the index is 0 to 3.
                        // The pick is cached under stockKey, so for the next hour this key reuses
                        // it instead of choosing again.
                        int ranPick = random.nextInt(backgrounds.length());
                        JSONObject stockObj = backgrounds.getJSONObject(ranPick);
                        this.stock = parseStock(stockObj);

                        // cache the json string.
                        StockCache.getInstance().putStockLink(stockKey, stockObj.toString());
                        StockCache.getInstance().putFetchTime(stockKey, System.currentTimeMillis());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                // ignore.
            }
            // Every failure path ends here with stock unchanged, so callbacks receive null unless
            // an earlier step had already found an image.
            return null;
        }

        /**
         * Builds an ImageTask from one list entry by prefixing the base URL to its "stock" and
         * "stock_thumb" fields. A missing field throws JSONException.
         */
        public ImageTask parseStock(JSONObject stockObj) throws JSONException {
            if (stockObj == null) return null;
            ImageTask stock = new ImageTask();
            stock.setImageUrl(AppHolder.getBaseUrl() + stockObj.getString("stock"));
            stock.setThumbUrl(AppHolder.getBaseUrl() + stockObj.getString("stock_thumb"));
            return stock;
        }

        public ImageTask loadCachedStock(String stockKey,
                                         String defaultLink) throws JSONException {
            long fetchTime = StockCache.getInstance().getFetchTime(stockKey, 0);
            // Fetch times more than 3,600,000 ms (1000 * 60 * 60, one hour) old count as stale. A
            // key that was never stored reads as 0, which is always far more than an hour ago.
            if (System.currentTimeMillis() - fetchTime > 1000 * 60 * 60) {
                return null;
            }

            String stockLink = StockCache.getInstance().getStockLink(stockKey, defaultLink);
            if (TextUtils.isEmpty(stockLink)) return null;

            JSONObject stockObj = new JSONObject(stockLink);
            return parseStock(stockObj);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread. Every waiting callback receives the same ImageTask, and
            // removing the entry lets the next request for this place start a fresh task.
            if (pendingRequests.containsKey(request.getPlaceId())) {
                ArrayList<ResultCallback> callbackList = pendingRequests.get(request.getPlaceId());
                if (callbackList != null) {
                    if (callbackList.size() > 0) {
                        for (ResultCallback callback : callbackList) {
                            callback.onResult(stock);
                        }
                        callbackList.clear();
                    }
                }
                pendingRequests.remove(request.getPlaceId());
            }
        }
    }
}
