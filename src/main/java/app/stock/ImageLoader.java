/*
 * Loads images through the Fresco pipeline in two ways: as a decoded bitmap handed to an
 * ImageCallback, or straight into a SimpleDraweeView through a DraweeController. The bitmap path
 * builds an ImageRequest in fetchBitmap or fetchResourceBitmap and subscribes a BaseDataSubscriber
 * that reacts only to the finished result. The view path builds a controller whose
 * ControllerListener turns a failure into onFailed and a final image into onImage with a null
 * bitmap. The stock entry points first ask the StockFetcher singleton for an ImageTask, and they
 * call onFailed(null) when it yields none.
 */
package app.stock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.blur.BlurTransformation;
import app.blur.ImageCallback;
import app.blur.ReportingTransformation;
import app.blur.ResultCallback;
import app.blur.ValueListener;
import app.common.WeatherProvider;
import image.ImageTask;
import weather.model.Location2;
import weather.model.Reading;

/**
 * Holds no state, since every method is static. Each call builds its own request, so calls affect
 * one another only through Fresco's caches and through the view they target.
 */
public class ImageLoader {

    /**
     * Fetches the image at link and passes the decoded bitmap to callback.onImage(null, bitmap). A
     * failed fetch, or a null or recycled bitmap, calls callback.onFailed(null). When width or
     * height is zero or less, the image is fetched without a resize hint. The callback runs on
     * whatever thread delivers the result, because the subscriber is registered with
     * CallerThreadExecutor.
     */
    public static void loadBitmap(Context context, String link,
                                  int width, int height,
                                  ImageCallback callback) {
        BaseDataSubscriber<CloseableReference<CloseableImage>> dataSubscriber =
                new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                    @Override
                    protected void onFailureImpl(DataSource dataSource) {
                        callback.onFailed(null);
                    }

                    @Override
                    protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        // Skips results that are not final, such as progressive scans, so only the
                        // finished image reaches the callback.
                        if (!dataSource.isFinished()) {
                            return;
                        }
                        // The reference from getResult belongs to the caller, which is why it is
                        // closed in the finally block together with the clone. When the finished
                        // source holds no result, neither callback method is called.
                        CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                        if (imageReference != null) {
                            // The clone keeps the image alive while the callback runs. Both
                            // references are closed right after the callback returns, and the
                            // pipeline may then release the bitmap, so a callback that needs it
                            // later must copy it.
                            final CloseableReference<CloseableImage> closeableReference = imageReference.clone();
                            try {
                                CloseableImage closeableImage = closeableReference.get();
                                // The cast requires the pipeline to have decoded a static bitmap
                                // image.
                                final Bitmap bitmap = ((CloseableBitmap) closeableImage).getUnderlyingBitmap();
                                // A recycled bitmap can no longer be drawn or read, so it is
                                // reported as a failure instead of being passed on.
                                if (bitmap == null || bitmap.isRecycled()) {
                                    callback.onFailed(null);
                                } else {
                                    callback.onImage(null, bitmap);
                                }
                            } finally {
                                CloseableReference.closeSafely(imageReference);
                                CloseableReference.closeSafely(closeableReference);
                            }
                        }
                    }
                };
        fetchBitmap(context, Uri.parse(link), width, height, dataSubscriber);
    }

    /**
     * Worked example: a 1080-pixel-wide screen asks for 1080 by 607 (1080 * 9 / 16 = 607.5,
     * truncated), and fetchBitmap halves that to a 540 by 303 resize hint. Resources.getSystem()
     * reads the metrics of the whole display, not those of the given context's window.
     */
    private static void loadFullWidthBitmap(Context context, String link,
                                            ImageCallback callback) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        loadBitmap(context, link, screenWidth, (screenWidth * 9) / 16, callback);
    }

    /**
     * Uses the same request setup and subscription as fetchBitmap, but the source is an app
     * resource id instead of a Uri.
     */
    private static void fetchResourceBitmap(Context context, int resId,
                                            int width, int height,
                                            DataSubscriber<CloseableReference<CloseableImage>> dataSubscriber) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequestBuilder imageRequestBuilder =
                ImageRequestBuilder.newBuilderWithResourceId(resId);
        // Only a positive size gets a resize hint; otherwise the image decodes at its full size.
        if (width > 0 && height > 0) {
            // The hint is half of each requested dimension, so 800 by 450 becomes 400 by 225.
            // Integer division drops an odd half pixel, so 607 becomes 303.
            int reqWidth = (1 * width) / 2;
            int reqHeight = (1 * height) / 2;
            ResizeOptions resizeOptions = new ResizeOptions(reqWidth, reqHeight);
            imageRequestBuilder.setResizeOptions(resizeOptions);
        }
        ImageRequest imageRequest = imageRequestBuilder.build();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(imageRequest, context);
        // With CallerThreadExecutor, the subscriber methods run on the thread that completes the
        // data source, which need not be the main thread. A callback that touches views must
        // therefore post to the main thread itself.
        dataSource.subscribe(dataSubscriber, CallerThreadExecutor.getInstance());
    }

    /**
     * Decodes the image at link through the shared pipeline and reports the outcome to
     * dataSubscriber. The resize rule is the same as in fetchResourceBitmap: half of a positive
     * width and height, and no hint otherwise.
     */
    private static void fetchBitmap(Context context, Uri link, int width, int height,
                                    DataSubscriber<CloseableReference<CloseableImage>> dataSubscriber) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(link);
        if (width > 0 && height > 0) {
            int reqWidth = (1 * width) / 2;
            int reqHeight = (1 * height) / 2;
            ResizeOptions resizeOptions = new ResizeOptions(reqWidth, reqHeight);
            imageRequestBuilder.setResizeOptions(resizeOptions);
        }
        ImageRequest imageRequest = imageRequestBuilder.build();
        // fetchDecodedImage serves a decoded image from the memory cache when it is there, and
        // otherwise reads through disk and network. The context is passed as the caller context
        // that the pipeline attaches to the request.
        DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(imageRequest, context);
        dataSource.subscribe(dataSubscriber, CallerThreadExecutor.getInstance());
    }

    /**
     * Decodes the drawable resource resId with a full-screen-width 16:9 size and hands the bitmap
     * to callback. Its subscriber behaves exactly like the one in loadBitmap, including the
     * failure cases and the closing of both references after the callback.
     */
    public static void loadResourceFullWidth(final Context context, int resId,
                                             final ImageCallback callback) {
        BaseDataSubscriber<CloseableReference<CloseableImage>> dataSubscriber =
                new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                    @Override
                    protected void onFailureImpl(DataSource dataSource) {
                        callback.onFailed(null);
                    }

                    @Override
                    protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        if (!dataSource.isFinished()) {
                            return;
                        }
                        CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                        if (imageReference != null) {
                            final CloseableReference<CloseableImage> closeableReference = imageReference.clone();
                            try {
                                CloseableImage closeableImage = closeableReference.get();
                                final Bitmap bitmap = ((CloseableBitmap) closeableImage).getUnderlyingBitmap();
                                if (bitmap == null || bitmap.isRecycled()) {
                                    callback.onFailed(null);
                                } else {
                                    callback.onImage(null, bitmap);
                                }
                            } finally {
                                CloseableReference.closeSafely(imageReference);
                                CloseableReference.closeSafely(closeableReference);
                            }
                        }
                    }
                };

        // Worked example: a 1440-pixel-wide display asks for 1440 by 810, which
        // fetchResourceBitmap halves to a 720 by 405 resize hint.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        fetchResourceBitmap(context, resId, screenWidth, (screenWidth * 9) / 16, dataSubscriber);
    }

    /**
     * Asks StockFetcher for the place's ImageTask, then fetches that task's image URL at full
     * screen width and hands the bitmap to callback. A null task, which StockFetcher delivers when
     * none of its sources produced an image, becomes onFailed(null). Calls for the same place id
     * made while a lookup is running share that one lookup.
     */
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

    /**
     * Builds the controller for a stock ImageTask and attaches it to the view. A placeholder mode
     * of zero or more shows a solid placeholder color and loads only the full image. A negative
     * mode first loads the blurred thumbnail as a low-resolution image and swaps in the full image
     * when it arrives. In both branches the listener reports onFailed(task) or onImage(task,
     * null).
     */
    private static void applyStockImage(final Context context,
                                        final SimpleDraweeView simpleDraweeView,
                                        final int cornerRadius,
                                        final ImageTask task,
                                        final ValueListener listener,
                                        final ImageCallback callback) {
        DraweeController controller;
        // Both branches use this full-size request. ReportingTransformation post-processes the
        // decoded bitmap with listener, and the FULL_FETCH level lets the request go to the
        // network when the caches miss.
        ImageRequestBuilder linearBitmapBuilder =
                ImageRequestBuilder.newBuilderWithSource(Uri.parse(task.getImageUrl()))
                        .setPostprocessor(new ReportingTransformation(listener))
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH);

        if (task.getPlaceholderMode() >= 0) {
            // Color.parseColor throws IllegalArgumentException for a color string it cannot parse,
            // and that would end this call before any controller is attached.
            ColorDrawable colorDrawable = new ColorDrawable(
                    Color.parseColor(task.getPlaceholderColor()));
            simpleDraweeView.getHierarchy().setPlaceholderImage(colorDrawable);
            ImageRequest imageRequest = linearBitmapBuilder.build();
            // setOldController lets Fresco reuse the view's current controller where possible
            // instead of starting from scratch.
            PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setOldController(simpleDraweeView.getController())
                    .setImageRequest(imageRequest);
            // Only failure and the final image are reported; submit, release and intermediate
            // events are ignored. onImage gets a null bitmap because the view itself displays the
            // image.
            controller = pipelineDraweeControllerBuilder.setControllerListener(
                    new ControllerListener<ImageInfo>() {
                        @Override
                        public void onRelease(String id) {

                        }

                        @Override
                        public void onSubmit(String id, Object callerContext) {

                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            callback.onFailed(task);
                        }

                        @Override
                        public void onIntermediateImageFailed(String id, Throwable throwable) {

                        }

                        @Override
                        public void onFinalImageSet(String id,
                                      ImageInfo imageInfo,
                                      Animatable animatable) {
                            callback.onImage(task, null);
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                        }
                    }).build();
        } else {
            // The low-resolution request decodes the thumbnail through BlurTransformation, so a
            // blurred preview fills the view while the full image is still being fetched.
            String blurSource = task.getThumbUrl();
            ImageRequest blurBitmap = ImageRequestBuilder.newBuilderWithSource(Uri.parse(blurSource))
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .setPostprocessor(new BlurTransformation(context, blurSource, listener))
                    .build();

            // Width and height are 0 until the view has been laid out, and then no resize hint is
            // set and the full image decodes at its own size. Once the view is laid out, say at
            // 1080 by 600, the hint equals the view size and is not halved as it is in
            // fetchBitmap.
            final int containerWidth = simpleDraweeView.getWidth();
            final int containerHeight = simpleDraweeView.getHeight();
            if (containerWidth != 0 && containerHeight != 0) {
                ResizeOptions resizeOptions = new ResizeOptions(containerWidth, containerHeight);
                linearBitmapBuilder.setResizeOptions(resizeOptions);
            }

            ImageRequest linearBitmap = linearBitmapBuilder.build();
            // setLowResImageRequest shows the blurred thumbnail until the image of the main
            // request is ready.
            PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder =
                    Fresco.newDraweeControllerBuilder()
                            .setLowResImageRequest(blurBitmap)
                            .setOldController(simpleDraweeView.getController())
                            .setImageRequest(linearBitmap);
            controller = pipelineDraweeControllerBuilder.setControllerListener(
                    new ControllerListener<ImageInfo>() {
                        @Override
                        public void onRelease(String id) {

                        }

                        @Override
                        public void onSubmit(String id, Object callerContext) {

                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            callback.onFailed(task);
                        }

                        @Override
                        public void onIntermediateImageFailed(String id, Throwable throwable) {

                        }

                        @Override
                        public void onFinalImageSet(String id,
                                      ImageInfo imageInfo,
                                      Animatable animatable) {
                            callback.onImage(task, null);
                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                        }
                    }).build();
        }

        // Sets the controller before the corner rounding, scale type and fade; loadStockView and
        // loadUriView apply those first and set the controller last.
        simpleDraweeView.setController(controller);
        // The corner radius, center-crop scaling and 300 ms fade are set on the view's hierarchy,
        // so they stay in effect for later images loaded into the same view.
        simpleDraweeView.getHierarchy().setRoundingParams(new RoundingParams().setCornersRadius(cornerRadius));
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        simpleDraweeView.getHierarchy().setFadeDuration(300);
    }

    /**
     * Loads the stock photo for the place and its current reading into the view, with corners
     * rounded by cornerRadius pixels (0 for square corners).
     */
    public static void loadStockIntoView(final Context context,
                                         final WeatherProvider weatherProvider,
                                         final Location2 request,
                                         final Reading readingConfig,
                                         final Reading readingCurrent,
                                         final SimpleDraweeView simpleDraweeView,
                                         final int cornerRadius,
                                         final ValueListener listener,
                                         final ImageCallback callback) {
        // Nothing is drawn until StockFetcher finishes. A null task reaches callback as
        // onFailed(null), and the view keeps whatever it showed before because no controller is
        // set.
        StockFetcher.getInstance().requestStock(weatherProvider, request, readingConfig,
                readingCurrent, new ResultCallback() {
                    @Override
                    public void onResult(ImageTask task) {
                        if (task != null) {
                            applyStockImage(context, simpleDraweeView, cornerRadius, task,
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
                                     final int cornerRadius,
                                     final ValueListener listener,
                                     final ImageCallback callback) {
        // The value from AppHolder.buildImageUrl is used as a drawable resource id, so this image
        // comes from the app's resources. FULL_FETCH and ReportingTransformation are set up the
        // same way as in applyStockImage.
        final ImageRequestBuilder imageRequestBuilder =
                ImageRequestBuilder.newBuilderWithResourceId(
                        AppHolder.buildImageUrl(request, readingConfig))
                        .setPostprocessor(new ReportingTransformation(listener))
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH);

        // The resize hint is the view's laid-out size, and a view that has not been measured yet
        // (0 by 0) decodes the resource at full size.
        final int containerWidth = simpleDraweeView.getWidth();
        final int containerHeight = simpleDraweeView.getHeight();
        if (containerWidth != 0 && containerHeight != 0) {
            ResizeOptions resizeOptions = new ResizeOptions(containerWidth, containerHeight);
            imageRequestBuilder.setResizeOptions(resizeOptions);
        }

        final ImageRequest imageRequest = imageRequestBuilder.build();
        PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder =
                Fresco.newDraweeControllerBuilder()
                        .setOldController(simpleDraweeView.getController())
                        .setImageRequest(imageRequest);

        // Both outcomes carry a null task and a null bitmap, because no ImageTask is involved and
        // the view draws the image itself.
        DraweeController controller = pipelineDraweeControllerBuilder.setControllerListener(
                new ControllerListener<ImageInfo>() {
                    @Override
                    public void onRelease(String id) {

                    }

                    @Override
                    public void onSubmit(String id, Object callerContext) {

                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        callback.onFailed(null);
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {

                    }

                    @Override
                    public void onFinalImageSet(String id,
                                  ImageInfo imageInfo,
                                  Animatable animatable) {
                        callback.onImage(null, null);
                    }

                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                    }
                }).build();

        simpleDraweeView.getHierarchy().setRoundingParams(new RoundingParams().setCornersRadius(cornerRadius));
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        simpleDraweeView.getHierarchy().setFadeDuration(300);
        simpleDraweeView.setController(controller);
    }

    /**
     * Loads the image at the uri into the view.
     */
    public static void loadUriView(final SimpleDraweeView simpleDraweeView,
                                   final int cornerRadius,
                                   final Uri uri,
                                   final ValueListener listener,
                                   final ImageCallback callback) {
        // Follows the same flow as loadStockView with any Uri as the source: a resize hint only
        // after layout, ReportingTransformation on the decoded bitmap, and null arguments passed
        // to onFailed and onImage.
        final ImageRequestBuilder imageRequestBuilder =
                ImageRequestBuilder.newBuilderWithSource(uri)
                        .setPostprocessor(new ReportingTransformation(listener))
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH);
        // The size is read when this method runs, so a view that is laid out later still gets a
        // full-size decode for this request.
        final int containerWidth = simpleDraweeView.getWidth();
        final int containerHeight = simpleDraweeView.getHeight();
        if (containerWidth != 0 && containerHeight != 0) {
            ResizeOptions resizeOptions = new ResizeOptions(containerWidth, containerHeight);
            imageRequestBuilder.setResizeOptions(resizeOptions);
        }
        final ImageRequest imageRequest = imageRequestBuilder.build();
        PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder =
                Fresco.newDraweeControllerBuilder()
                        .setOldController(simpleDraweeView.getController())
                        .setImageRequest(imageRequest);

        DraweeController controller = pipelineDraweeControllerBuilder.setControllerListener(
                new ControllerListener<ImageInfo>() {
                    @Override
                    public void onRelease(String id) {

                    }

                    @Override
                    public void onSubmit(String id, Object callerContext) {

                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        callback.onFailed(null);
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {

                    }

                    @Override
                    public void onFinalImageSet(String id,
                                  ImageInfo imageInfo,
                                  Animatable animatable) {
                        callback.onImage(null, null);
                    }

                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                    }
                }).build();
        simpleDraweeView.getHierarchy().setRoundingParams(new RoundingParams().setCornersRadius(cornerRadius));
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        simpleDraweeView.getHierarchy().setFadeDuration(300);
        simpleDraweeView.setController(controller);
    }
}
