/*
 * Carries the arguments of one uploadPhoto call from the moment a free file name is found to the
 * end of the upload. When GenerateS3KeyTask hands over a name, it starts a public-read upload of
 * the stream under folder/name through the service's TransferUtility. It attaches an
 * UploadObserver, which later reads these final fields to register the photo and to report or
 * clean up.
 */
package app.stock;

import android.text.TextUtils;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.UploadOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;

import java.io.InputStream;
import java.util.UUID;

/**
 * Fields are package-private so UploadObserver and UploadCompleteCallback can read the upload's
 * metadata and the caller's callback.
 */
class PhotoUploader implements PhotoService.KeyCallback {
    final PhotoService photoService;
    final String folder;
    final InputStream stream;
    final String userId;
    final double lat;
    final double lng;
    final String placeName;
    final String olson;
    final int status;
    final String palette;
    final String dateTaken;
    final double temp;
    final boolean isNight;
    final PhotoService.UploadResultCallback callback;

    PhotoUploader(PhotoService photoService, String folder, InputStream stream, String userId, double lat, double lng, String placeName, String olson, int status, String palette,
                  String dateTaken, double temp, boolean isNight, PhotoService.UploadResultCallback callback) {
        this.photoService = photoService;
        this.folder = folder;
        this.stream = stream;
        this.userId = userId;
        this.lat = lat;
        this.lng = lng;
        this.placeName = placeName;
        this.olson = olson;
        this.status = status;
        this.palette = palette;
        this.dateTaken = dateTaken;
        this.temp = temp;
        this.isNight = isNight;
        this.callback = callback;
    }

    @Override
    public void onKeyReceived(String key) {
        try {

            String key1;
            // A fresh random name is used when no key arrived. It is not checked against existing
            // files.
            if (TextUtils.isEmpty(key)) {
                key1 = UUID.randomUUID().toString() + ".jpg";
            } else {
                key1 = key;
            }
            String objectKey = folder + "/" + key1;
            UploadOptions uploadOptions = UploadOptions.builder()
                    .bucket("")
                    .cannedAcl(CannedAccessControlList.PublicRead)
                    .build();

            // Runs on the main thread from GenerateS3KeyTask's onPostExecute. The stream is read
            // by the transfer, not here.
            TransferObserver observer = photoService.transferUtility.upload(objectKey, stream, uploadOptions);
            observer.setTransferListener(new UploadObserver(this, observer, objectKey));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
