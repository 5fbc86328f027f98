package app.weather.tiles;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.UrlTileProvider;

import app.weather.model.TileTimeline;

/**
 * Weather layer is responsible for issuing all the data needed to draw
 * layers such a radar etc.
 */
public abstract class WeatherLayer {

    /**
     * Building a timeline may block on network access, so it runs on the shared thread pool.
     */
    public void load(LoadListener listener, WeatherMapType mapType) {
        // We have to run async because of network access
        new LoadTask(listener, mapType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public abstract TileTimeline buildTimeline(WeatherMapType mapType);

    /** The tiles of the timeline's frame at index. */
    public abstract UrlTileProvider createTileProvider(TileTimeline timeline, WeatherMapType mapType, int index);

    public interface LoadListener {
        void onLoaded(TileTimeline timeline);
    }

    /**
     * The listener is called on the main thread and may get null if the task was cancelled or
     * buildTimeline returned null.
     */
    public class LoadTask extends AsyncTask<Void, Void, Void> {
        private LoadListener listener;
        private WeatherMapType type;

        TileTimeline timeline;

        public LoadTask(LoadListener listener, WeatherMapType mapType) {
            this.type = mapType;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A task cancelled before it starts skips buildTimeline and leaves timeline null.
            if (isCancelled()) {
                return null;
            }

            timeline = buildTimeline(type);

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            listener.onLoaded(timeline);
        }
    }
}
