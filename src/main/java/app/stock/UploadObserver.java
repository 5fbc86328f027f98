/*
 * Listens to one S3 transfer started by PhotoUploader. When the transfer completes, it registers
 * the photo with the API through UploadPhotoTask. A transfer error is reported to the caller
 * directly as failure.
 */
package app.stock;

import android.os.AsyncTask;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import app.util2.Logger;

class UploadObserver implements TransferListener {
    final PhotoUploader uploader;
    final TransferObserver observer;
    final String key;

    UploadObserver(PhotoUploader uploader, TransferObserver observer, String key) {
        this.uploader = uploader;
        this.observer = observer;
        this.key = key;
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        // Compares the reported state, so only COMPLETED starts registration and every other state
        // change is ignored.
        if (TransferState.COMPLETED.equals(state)) {
            String finalKey = key;
            Logger.log("Upload completed:", "" + finalKey);
            // The object key (folder/name) is sent as the photo url, and the upload's folder is
            // passed in the conditions position, so it is stored as the photo's conditions.
            new PhotoService.UploadPhotoTask(uploader.userId, uploader.lat, uploader.lng, uploader.placeName, uploader.olson, finalKey, 0,
                    uploader.status, uploader.palette, uploader.dateTaken, uploader.folder, uploader.temp, uploader.isNight, new UploadCompleteCallback(this, finalKey)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onProgressChanged(int id, long current, long total) {
    }

    @Override
    public void onError(int id, Exception ex) {
        // A failed transfer reports 1 directly, and no file cleanup is attempted because the
        // upload never completed.
        uploader.callback.onUploadResult(1);
        ex.printStackTrace();
    }
}
