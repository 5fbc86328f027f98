/*
 * Fresco network fetcher that downloads each image with HttpURLConnection on a fixed pool of three
 * threads. Every URL goes through WeatherClient.resolve first, so images follow the same redirect
 * and escaping rules as the app's other requests. fetch queues the download and registers a
 * cancellation hook on the request's producer context. download reports the outcome to Fresco's
 * callback as either a response stream or a failure.
 */
package app.util2;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.ProducerContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Fresco's network fetcher for the app's images: downloads each image URL the way WeatherClient
 * sends its requests, so with the stand-in property set the images come from the stand-in hosts
 * too. Set it with ImagePipelineConfig.Builder.setNetworkFetcher.
 */
public class ImageFetcher extends BaseNetworkFetcher<FetchState> {

    private static final int TIMEOUT_MS = 30000;

    /**
     * Three threads cap simultaneous downloads; further fetches wait in the executor's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    @Override
    public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
        return new FetchState(consumer, context);
    }

    @Override
    public void fetch(final FetchState fetchState, final Callback callback) {
        final Future<?> future = executor.submit(new Runnable() {
            @Override
            public void run() {
                download(fetchState, callback);
            }
        });
        fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
            @Override
            public void onCancellationRequested() {
                // cancel(false) never interrupts a running download. It returns true unless the
                // task has already completed, and only then is Fresco told of the cancellation.
                if (future.cancel(false)) {
                    callback.onCancellation();
                }
            }
        });
    }

    private void download(FetchState fetchState, Callback callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(WeatherClient.resolve(fetchState.getUri().toString())).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            // Any status outside 2xx becomes a failure carrying the URI and status, so an error
            // body never reaches the decoder.
            if (status < 200 || status >= 300) {
                callback.onFailure(new IOException("Image " + fetchState.getUri() + " answered " + status));
                return;
            }
            InputStream in = connection.getInputStream();
            try {
                // Passing -1 marks the length as unknown. The stream is closed as soon as
                // onResponse returns, so it must be read within that call.
                callback.onResponse(in, -1);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            callback.onFailure(e);
        } finally {
            if (connection != null) {
                // Disconnecting in finally releases the connection on every path, including the
                // early return for a bad status.
                connection.disconnect();
            }
        }
    }
}
