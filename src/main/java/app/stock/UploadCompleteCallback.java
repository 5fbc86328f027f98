/*
 * Forwards the API registration result of an uploaded photo to the caller's callback, then deletes
 * the stored file when registration reported failure (1).
 */
package app.stock;

class UploadCompleteCallback implements PhotoService.UploadResultCallback {
    final UploadObserver observer;
    final String key;

    UploadCompleteCallback(UploadObserver observer, String key) {
        this.observer = observer;
        this.key = key;
    }

    @Override
    public void onUploadResult(int result) {
        observer.uploader.callback.onUploadResult(result);
        // registering the photo failed, so remove the uploaded file again
        if (result == 1) {
            // The delete passes a null callback, so its outcome is not reported. The caller has
            // already been told about the failure.
            observer.uploader.photoService.deleteS3Object(observer.uploader.lat,observer.uploader.lng, key, null);
        }
    }

    @Override
    public void onUploadStarted() {
        observer.uploader.callback.onUploadStarted();
    }
}
