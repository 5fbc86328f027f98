package app.stock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.blur.BlurTransformation;
import app.blur.ImageCallback;
import app.blur.ReportingTransformation;
import app.blur.ResultCallback;
import app.blur.ValueListener;
import app.common.WeatherProvider;
import g4.h_2;
import l4.g_2;
import media.ImageTask;
import w3.q_2;
import weather.model.Location2;
import weather.model.Reading;

/**
 * Fresco-based helpers: each method subscribes to the image pipeline, or builds a controller for a
 * view, and reports through ImageCallback.
 */
public class ImageLoader {

    public static void loadBitmap(Context context, String link,
                                  int width, int height,
                                  ImageCallback callback) {
        BaseDataSubscriber<h3.a_2<l4.a_2>> dataSubscriber =
                new BaseDataSubscriber<h3.a_2<l4.a_2>>() {
                    @Override
                    public void e(DataSource dataSource) {
                        callback.onFailed(null);
                    }

                    @Override
                    public void f(DataSource<h3.a_2<l4.a_2>> dataSource) {
                        // Only the final result is handled; intermediate results are skipped.
                        if (!dataSource.b()) {
                            return;
                        }
                        h3.a_2<l4.a_2> imageReference = dataSource.getResult();
                        if (imageReference != null) {
                            // The clone keeps the bitmap alive while the callback runs; both
                            // references are closed in finally, so the callback must not keep the
                            // bitmap after it returns.
                            final h3.a_2<l4.a_2> closeableReference = imageReference.clone();
                            try {
                                l4.a_2 closeableImage = closeableReference.t();
                                final Bitmap bitmap = closeableImage.s();
                                if (bitmap == null || bitmap.isRecycled()) {
                                    callback.onFailed(null);
                                } else {
                                    callback.onImage(null, bitmap);
                                }
                            } finally {
                                h3.a_2.s(imageReference);
                                h3.a_2.s(closeableReference);
                            }
                        }
                    }
                };
        fetchBitmap(context, Uri.parse(link), width, height, dataSubscriber);
    }

    private static void loadFullWidthBitmap(Context context, String link,
                                            ImageCallback callback) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        // Requests a 16:9 frame at screen width, e.g. 1080 wide gives 1080 * 9 / 16 = 607 high.
        loadBitmap(context, link, screenWidth, (screenWidth * 9) / 16, callback);
    }

    private static void fetchResourceBitmap(Context context, int resId,
                                            int width, int height,
                                            DataSubscriber<h3.a_2<l4.a_2>> dataSubscriber) {
        h_2 imagePipeline = o3.c_2.a();
        ImageRequestBuilder imageRequestBuilder =
                ImageRequestBuilder.newBuilderWithResourceId(resId);
        if (width > 0 && height > 0) {
            // Resize hints are half the requested size, e.g. 1080x607 becomes 540x303, so decoded
            // bitmaps are smaller than the frame.
            int reqWidth = (1 * width) / 2;
            int reqHeight = (1 * height) / 2;
            f4.f_2 resizeOptions = new f4.f_2(reqWidth, reqHeight);
            imageRequestBuilder.I(resizeOptions);
        }
        ImageRequest imageRequest = imageRequestBuilder.a();
        DataSource<h3.a_2<l4.a_2>> dataSource =
                imagePipeline.g(imageRequest, context);
        dataSource.subscribe(dataSubscriber, b3.f_2.g());
    }

    private static void fetchBitmap(Context context, Uri link, int width, int height,
                                    DataSubscriber<h3.a_2<l4.a_2>> dataSubscriber) {
        h_2 imagePipeline = o3.c_2.a();
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(link);
        if (width > 0 && height > 0) {
            int reqWidth = (1 * width) / 2;
            int reqHeight = (1 * height) / 2;
            f4.f_2 resizeOptions = new f4.f_2(reqWidth, reqHeight);
            imageRequestBuilder.I(resizeOptions);
        }
        ImageRequest imageRequest = imageRequestBuilder.a();
        DataSource<h3.a_2<l4.a_2>> dataSource =
                imagePipeline.g(imageRequest, context);
        dataSource.subscribe(dataSubscriber, b3.f_2.g());
    }

    public static void loadResourceFullWidth(final Context context, int resId,
                                             final ImageCallback callback) {
        BaseDataSubscriber<h3.a_2<l4.a_2>> dataSubscriber =
                new BaseDataSubscriber<h3.a_2<l4.a_2>>() {
                    @Override
                    public void e(DataSource dataSource) {
                        callback.onFailed(null);
                    }

                    @Override
                    public void f(DataSource<h3.a_2<l4.a_2>> dataSource) {
                        if (!dataSource.b()) {
                            return;
                        }
                        h3.a_2<l4.a_2> imageReference = dataSource.getResult();
                        if (imageReference != null) {
                            final h3.a_2<l4.a_2> closeableReference = imageReference.clone();
                            try {
                                l4.a_2 closeableImage = closeableReference.t();
                                final Bitmap bitmap = closeableImage.s();
                                if (bitmap == null || bitmap.isRecycled()) {
                                    callback.onFailed(null);
                                } else {
                                    callback.onImage(null, bitmap);
                                }
                            } finally {
                                h3.a_2.s(imageReference);
                                h3.a_2.s(closeableReference);
                            }
                        }
                    }
                };

        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        fetchResourceBitmap(context, resId, screenWidth, (screenWidth * 9) / 16, dataSubscriber);
    }

    public static void loadStockImageCached(final Context context,
                                            final WeatherProvider weatherProvider,
                                            final Location2 request,
                                            final Reading readingConfig,
                                            final Reading readingCurrent,
                                            final ImageCallback callback) {
        StockFetcher.getInstance().requestStock(
                weatherProvider, request, readingConfig, readingCurrent,
                new ResultCallback() {
                    @Override
                    public void onResult(ImageTask task) {
                        if (task != null) {
                            loadFullWidthBitmap(context, task.getImageUrl(), callback);
                        } else {
                            callback.onFailed(null);
                        }
                    }
                });
    }

    private static void applyStockImage(final Context context,
                                        final SimpleDraweeView simpleDraweeView,
                                        final int placeholderResId,
                                        final ImageTask task,
                                        final ValueListener listener,
                                        final ImageCallback callback) {
        t3.a_2 controller;
        ImageRequestBuilder linearBitmapBuilder =
                ImageRequestBuilder.newBuilderWithSource(Uri.parse(task.getImageUrl()))
                        .E(new ReportingTransformation(listener))
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH);

        // A placeholder mode of zero or above shows a solid colour while the full image loads; a
        // negative mode shows the blurred thumbnail first instead.
        if (task.getPlaceholderMode() >= 0) {
            ColorDrawable colorDrawable = new ColorDrawable(
                    Color.parseColor(task.getPlaceholderColor()));
            simpleDraweeView.getHierarchy().v(colorDrawable);
            ImageRequest imageRequest = linearBitmapBuilder.a();
            o3.e_2 pipelineDraweeControllerBuilder = o3.c_2.e()
                    .b(simpleDraweeView.getController())
                    .A(imageRequest);
            controller = pipelineDraweeControllerBuilder.z(
                    new t3.d_2<g_2>() {
                        @Override
                        public void c(String id) {

                        }

                        @Override
                        public void e(String id, Object callerContext) {

                        }

                        @Override
                        public void a(String id, Throwable throwable) {
                            // In this branch a failure is also reported through onImage, with a
                            // null bitmap, not through onFailed.
                            callback.onImage(task, null);
                        }

                        @Override
                        public void f(String id, Throwable throwable) {

                        }

                        @Override
                        public void d(String id,
                                      g_2 imageInfo,
                                      Animatable animatable) {
                            callback.onImage(task, null);
                        }

                        @Override
                        public void b(String id, g_2 imageInfo) {

                        }
                    }).build();
        } else {
            String blurSource = task.getThumbUrl();
            ImageRequest blurBitmap = ImageRequestBuilder.newBuilderWithSource(Uri.parse(blurSource))
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .E(new BlurTransformation(context, blurSource, listener))
                    .a();

            // A view not yet laid out has zero size, and no resize hint is set for it.
            final int containerWidth = simpleDraweeView.getWidth();
            final int containerHeight = simpleDraweeView.getHeight();
            if (containerWidth != 0 && containerHeight != 0) {
                f4.f_2 resizeOptions = new f4.f_2(containerWidth, containerHeight);
                linearBitmapBuilder.I(resizeOptions);
            }

            ImageRequest linearBitmap = linearBitmapBuilder.a();
            o3.e_2 pipelineDraweeControllerBuilder =
                    o3.c_2.e()
                            .B(blurBitmap)
                            .b(simpleDraweeView.getController())
                            .A(linearBitmap);
            controller = pipelineDraweeControllerBuilder.z(
                    new t3.d_2<g_2>() {
                        @Override
                        public void c(String id) {

                        }

                        @Override
                        public void e(String id, Object callerContext) {

                        }

                        @Override
                        public void a(String id, Throwable throwable) {
                            callback.onFailed(task);
                        }

                        @Override
                        public void f(String id, Throwable throwable) {

                        }

                        @Override
                        public void d(String id,
                                      g_2 imageInfo,
                                      Animatable animatable) {
                            callback.onImage(task, null);
                        }

                        @Override
                        public void b(String id, g_2 imageInfo) {

                        }
                    }).build();
        }

        // Sets the controller before the placeholder, scale type and fade; loadStockView and
        // loadUriView apply those first and set the controller last.
        simpleDraweeView.setController(controller);
        simpleDraweeView.getHierarchy().x(new x3.e_2().n(placeholderResId));
        simpleDraweeView.getHierarchy().s(q_2.b_2.i);
        // The 300 is the fade duration in milliseconds.
        simpleDraweeView.getHierarchy().u(300);
    }

    public static void loadStockIntoView(final Context context,
                                         final WeatherProvider weatherProvider,
                                         final Location2 request,
                                         final Reading readingConfig,
                                         final Reading readingCurrent,
                                         final SimpleDraweeView simpleDraweeView,
                                         final int placeholderResId,
                                         final ValueListener listener,
                                         final ImageCallback callback) {
        StockFetcher.getInstance().requestStock(weatherProvider, request, readingConfig,
                readingCurrent, new ResultCallback() {
                    @Override
                    public void onResult(ImageTask task) {
                        if (task != null) {
                            applyStockImage(context, simpleDraweeView, placeholderResId, task,
                                    listener, callback);
                        } else {
                            callback.onFailed(null);
                        }
                    }
                });
    }

    /**
     * Loads the image resource for the location and reading into the view.
     */
    public static void loadStockView(Location2 request,
                                     Reading readingConfig,
                                     final SimpleDraweeView simpleDraweeView,
                                     final int placeholderResId,
                                     final ValueListener listener,
                                     final ImageCallback callback) {
        final ImageRequestBuilder imageRequestBuilder =
                ImageRequestBuilder.newBuilderWithResourceId(
                        AppHolder.buildImageUrl(request, readingConfig))
                        .E(new ReportingTransformation(listener))
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH);

        final int containerWidth = simpleDraweeView.getWidth();
        final int containerHeight = simpleDraweeView.getHeight();
        if (containerWidth != 0 && containerHeight != 0) {
            f4.f_2 resizeOptions = new f4.f_2(containerWidth, containerHeight);
            imageRequestBuilder.I(resizeOptions);
        }

        final ImageRequest imageRequest = imageRequestBuilder.a();
        o3.e_2 pipelineDraweeControllerBuilder =
                o3.c_2.e()
                        .b(simpleDraweeView.getController())
                        .A(imageRequest);

        t3.a_2 controller = pipelineDraweeControllerBuilder.z(
                new t3.d_2<g_2>() {
                    @Override
                    public void c(String id) {

                    }

                    @Override
                    public void e(String id, Object callerContext) {

                    }

                    @Override
                    public void a(String id, Throwable throwable) {
                        callback.onFailed(null);
                    }

                    @Override
                    public void f(String id, Throwable throwable) {

                    }

                    @Override
                    public void d(String id,
                                  g_2 imageInfo,
                                  Animatable animatable) {
                        // Success passes no task and no bitmap; the image is only shown in the
                        // view.
                        callback.onImage(null, null);
                    }

                    @Override
                    public void b(String id, g_2 imageInfo) {

                    }
                }).build();

        simpleDraweeView.getHierarchy().x(new x3.e_2().n(placeholderResId));
        simpleDraweeView.getHierarchy().s(q_2.b_2.i);
        simpleDraweeView.getHierarchy().u(300);
        simpleDraweeView.setController(controller);
    }

    /**
     * Loads the image at the uri into the view.
     */
    public static void loadUriView(final SimpleDraweeView simpleDraweeView,
                                   final int placeholderResId,
                                   final Uri uri,
                                   final ValueListener listener,
                                   final ImageCallback callback) {
        final ImageRequestBuilder imageRequestBuilder =
                ImageRequestBuilder.newBuilderWithSource(uri)
                        .E(new ReportingTransformation(listener))
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH);
        final int containerWidth = simpleDraweeView.getWidth();
        final int containerHeight = simpleDraweeView.getHeight();
        if (containerWidth != 0 && containerHeight != 0) {
            f4.f_2 resizeOptions = new f4.f_2(containerWidth, containerHeight);
            imageRequestBuilder.I(resizeOptions);
        }
        final ImageRequest imageRequest = imageRequestBuilder.a();
        o3.e_2 pipelineDraweeControllerBuilder =
                o3.c_2.e()
                        .b(simpleDraweeView.getController())
                        .A(imageRequest);

        t3.a_2 controller = pipelineDraweeControllerBuilder.z(
                new t3.d_2<g_2>() {
                    @Override
                    public void c(String id) {

                    }

                    @Override
                    public void e(String id, Object callerContext) {

                    }

                    @Override
                    public void a(String id, Throwable throwable) {
                        callback.onFailed(null);
                    }

                    @Override
                    public void f(String id, Throwable throwable) {

                    }

                    @Override
                    public void d(String id,
                                  g_2 imageInfo,
                                  Animatable animatable) {
                        callback.onImage(null, null);
                    }

                    @Override
                    public void b(String id, g_2 imageInfo) {

                    }
                }).build();
        simpleDraweeView.getHierarchy().x(new x3.e_2().n(placeholderResId));
        simpleDraweeView.getHierarchy().s(q_2.b_2.i);
        simpleDraweeView.getHierarchy().u(300);
        simpleDraweeView.setController(controller);
    }
}
