/*
 * Client side of a photo-sharing feature: user registration and profile updates, nearby and
 * per-user photo lists, likes, reports, referral codes, and storing and deleting photo files in
 * S3. Most public methods start an AsyncTask subclass on the shared thread pool. Each task posts a
 * form through WeatherClient with the static apiKey in doInBackground, then reports to a callback
 * in onPostExecute on the main thread. One AmazonS3Client is shared by every S3 operation, and its
 * endpoint is set to the right regional base URL just before each use. Photo upload is a chain:
 * GenerateS3KeyTask finds a free file name, PhotoUploader streams the file, UploadObserver
 * registers it with the API, and UploadCompleteCallback removes the file if registration fails.
 */
package app.stock;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.mobileconnectors.s3.transferutility.UploadOptions;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import mobi.meldalio.weatherapi.utils.ApiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.WeatherConfig;
import image.ImageTask;
import app.model.UserInfo;
import app.util2.AesCipher;
import app.util2.CountryResolver;
import app.util2.Logger;
import app.util2.NetworkChecker;
import app.util2.UserCache;
import app.util2.WeatherClient;
import photodb.LocationRepository;

public class PhotoService {
    /**
     * Created lazily by getInstance and kept for the life of the process, along with the Context
     * first passed to it.
     */
    private static PhotoService instance;
    /**
     * Regional storage hosts chosen by getBaseUrl. The US host is also the fixed prefix for
     * relative avatar paths in parsePhoto, parseUser and uploadAvatar.
     */
    private static final String SG_BASE_URL = "https://photos-sg.example";
    public static final String US_BASE_URL = "https://photos-us.example";
    public static final String DE_BASE_URL = "https://photos-de.example";

    /**
     * Every form endpoint below is built on this root, so changing it moves all API calls
     * together.
     */
    private static final String PHOTO_API_BASE_URL = "https://api.example/";
    private static final String URL_REGISTER_USER = PHOTO_API_BASE_URL + "registerUser.php";
    private static final String URL_GET_USER_INFO = PHOTO_API_BASE_URL + "getUserInfo.php";
    private static final String URL_ADD_PHOTO = PHOTO_API_BASE_URL + "addPhoto.php";
    private static final String URL_UPDATE_USER = PHOTO_API_BASE_URL + "updaterUser.php";
    private static final String URL_GET_PHOTOS_BY_USER = PHOTO_API_BASE_URL + "getPhotoByUserIdNew.php";
    private static final String URL_GET_PHOTOS_NEARBY = PHOTO_API_BASE_URL + "getPhotoNearBy.php";
    private static final String URL_LIKE_PHOTO = PHOTO_API_BASE_URL + "likeUnlikePhoto.php";
    private static final String URL_REPORT_PHOTO = PHOTO_API_BASE_URL + "report.php";
    private static final String URL_DELETE_PHOTO = PHOTO_API_BASE_URL + "deletePhoto.php";
    private static final String URL_ENTER_REFERRAL = PHOTO_API_BASE_URL + "enterReferralCode.php";

    /**
     * When true, getBaseUrl returns the SG host for every coordinate and the constructor points
     * the S3 client there from the start.
     */
    private static boolean useLocalServer = false;

    private AmazonS3Client s3Client;
    private BasicAWSCredentials credentials;
    private Context context;

    /**
     * Filled once by the static initializer and sent as the "apiKey" form field by every request
     * in this class.
     */
    private static String apiKey;

    /**
     * Package-private so PhotoUploader can start uploads. It is bound to s3Client, so uploads use
     * whatever endpoint was last set on that client.
     */
    TransferUtility transferUtility;

    public PhotoService(Context context) {
        this.context = context;
        String accessKey = ApiUtils.getKey(context, 102);
        String secretKey = ApiUtils.getKey(context, 103);
        // Where the key library doesn't load the keys are null, which the SDK refuses: they then go
        // out as the text "null".
        this.credentials = new BasicAWSCredentials(String.valueOf(accessKey), String.valueOf(secretKey));

        // Starts on the SDK default region. Callers that touch S3 override the endpoint per
        // operation from the photo's coordinates.
        s3Client = new AmazonS3Client(credentials, Region.getRegion(Regions.DEFAULT_REGION));
        if (useLocalServer) {
            // With useLocalServer set, getBaseUrl ignores its arguments, so (0, 0) simply yields
            // the SG host.
            s3Client.setEndpoint(getBaseUrl(0, 0));
        }
        transferUtility = TransferUtility.builder()
                .s3Client(s3Client)
                .context(context)
                .build();
    }

    /**
     * Resolves coordinates to a country code through CountryResolver and picks a host: "SG" gives
     * SG, "DE" gives DE, and any other code, including null, gives US. For example, a point that
     * resolves to "FR" is served from US_BASE_URL. The constant-first equals calls keep a null
     * code from throwing.
     */
    public static String getBaseUrl(double lat, double lng) {
        if (useLocalServer) {
            return SG_BASE_URL;
        }
        String cc = CountryResolver.nearestCountry(lat, lng);
        if ("SG".equals(cc)) {
            return SG_BASE_URL;
        } else if ("DE".equals(cc)) {
            return DE_BASE_URL;
        } else {
            return US_BASE_URL;
        }
    }

    static {
        // Runs once when the class is first loaded, so WeatherConfig must already supply a context
        // before anything here is touched, including the static fetchNearbyPhotos.
        Context context = WeatherConfig.requireInstance().getContext();
        apiKey = ApiUtils.getKey(context, 101);
    }

    /**
     * Not synchronized. Only the first Context passed here is used, and later calls return the
     * same instance whatever context they pass.
     */
    public static PhotoService getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoService(context);
        }
        return instance;
    }

    /**
     * Blocking call meant for a background thread such as LoadNearbyPhotosTask. With folder and
     * conditions both non-empty it works in cached-pick mode: it returns a cached pick less than
     * an hour old, or else fetches, keeps at most one random photo and caches it. Otherwise it
     * returns every fetched photo that LocationRepository does not already hold. It returns null
     * when offline, on an empty response or on a parse error, and an empty list when the server
     * answers "empty" or an empty array.
     */
    public static ArrayList<ImageTask> fetchNearbyPhotos(String userId, String folder, String conditions, double lat, double lng, String olson, String conditions1, int pageOffset, int pageSize) {
        // Only the instant from this calendar is used, to compute the day's solar times for the
        // location.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(olson));

        // A null or empty conditions1 counts as day.
        boolean isNight = !TextUtils.isEmpty(conditions1) && conditions1.contains("night");
        Logger.log("isNight", isNight + "");

        String stockKey = null;
        if (!TextUtils.isEmpty(folder) && !TextUtils.isEmpty(conditions)) {
            // The key covers both condition strings and the night flag, so each folder and weather
            // combination caches its own pick. For example, "beach", "clear", "clear-night" gives
            // "beach_clear_clear-night_true".
            stockKey = folder + "_" + conditions + "_" + conditions1+"_"+isNight;
            String json = getCachedPhotos(stockKey);
            if (!TextUtils.isEmpty(json)) {
                //cached json
                try {
                    JSONArray photos = new JSONArray(json);
                    // A cached empty array "[]" fails this check and falls through to a fresh
                    // fetch, as does a cache entry that fails to parse.
                    if (photos.length() > 0) {
                        ArrayList<ImageTask> imageTaskGroup = new ArrayList<>();
                        for (int i = 0; i < photos.length(); i++) {
                            JSONObject photo = photos.getJSONObject(i);
                            ImageTask imageTask = parsePhoto(photo, olson);
                            imageTaskGroup.add(imageTask);
                        }
                        return imageTaskGroup;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // getSolarTimeLabels returns sunrise, solar noon and sunset at indexes 0, 1 and 2. They
        // are sent as startTime, currentTime and endTime.
        String locationTime = TimeAndShareUtils.getTimezoneOffset(olson);
        String[] solarTimeLabels = TimeAndShareUtils.getSolarTimeLabels(lat, lng, cal.getTimeInMillis(), olson);
        String sunRise = solarTimeLabels[0];
        String sunNoon = solarTimeLabels[1];
        String sunSet = solarTimeLabels[2];


        HashMap<String, String> params = new HashMap<>();
        params.put("lat", String.valueOf(lat));
        params.put("lng", String.valueOf(lng));
        params.put("conditions", conditions1);
        params.put("offsetTimeZone", locationTime);
        params.put("startTime", sunRise);
        params.put("currentTime", sunNoon);
        params.put("endTime", sunSet);
        // Night is sent as "0" and day as "1", the same mapping UploadPhotoTask uses for new
        // photos.
        params.put("isNight", isNight ? "0" : "1");
        params.put("pageOffset", String.valueOf(pageOffset));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("userId", userId);
        params.put("apiKey", apiKey);

        String getPhoto = null;
        // When offline, no request is made, getPhoto stays null and the method returns null below.
        if (NetworkChecker.getInstance(WeatherConfig.requireInstance().getContext()).isOnline()) {
            getPhoto = WeatherClient.getInstance().postForm(URL_GET_PHOTOS_NEARBY, params);
        }
        Logger.log("getPhoto", "" + getPhoto);
        try {
            if (!TextUtils.isEmpty(getPhoto)) {
                ArrayList<ImageTask> taskGroup = new ArrayList<>();
                // The literal "empty" is the server's no-results answer and yields an empty list
                // rather than null.
                if (!"empty".equals(getPhoto)) {
                    JSONArray jArray = new JSONArray(getPhoto);
                    if (jArray.length() > 0) {
                        if (!TextUtils.isEmpty(stockKey)) {
                            Logger.log("photoKey", "" + stockKey);
                            JSONArray cValues = new JSONArray();

                            // With fewer than 4 results, a photo is picked only when nextInt(2) is
                            // 1. For example, with 3 results and a roll of 0, nothing is picked,
                            // "[]" is cached, and the cache check above treats it as a miss, so
                            // the next call fetches again.
                            if (jArray.length() < 4) {
                                // with few results, pick one only half of the time
                                Random random = new Random();
                                int r = random.nextInt(2);
                                if (r != 0) {
                                    Random r2 = new Random();
                                    int position = r2.nextInt(jArray.length());
                                    cValues.put(jArray.getJSONObject(position));
                                }
                            } else {
                                // With 4 or more results, exactly one random photo is always
                                // picked.
                                Random r2 = new Random();
                                int position = r2.nextInt(jArray.length());
                                cValues.put(jArray.getJSONObject(position));
                            }
                            //save values
                            for (int i = 0; i < cValues.length(); i++) {
                                JSONObject photo = cValues.getJSONObject(i);
                                ImageTask imageTask = parsePhoto(photo, olson);
                                if (imageTask != null) {
                                    // A picked photo that LocationRepository already holds is left
                                    // out of both the returned list and the cached array.
                                    if (LocationRepository.getInstance().hasPhoto(imageTask.getId() + "")) {
                                        cValues.remove(i);
                                    } else {
                                        taskGroup.add(imageTask);
                                    }
                                }
                            }
                            // The text and fetch time are written together, and getCachedPhotos
                            // needs both to return a hit.
                            StockCache.getInstance().putStockLink(stockKey, cValues.toString());
                            StockCache.getInstance().putFetchTime(stockKey, System.currentTimeMillis());

                        } else {
                            // List mode: every photo that parses and that LocationRepository does
                            // not hold is returned. Photos that fail to parse are skipped.
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject photo = jArray.getJSONObject(i);
                                ImageTask imageTask = parsePhoto(photo, olson);
                                if (imageTask != null) {

                                    if (!LocationRepository.getInstance().hasPhoto(imageTask.getId() + "")) {
                                        taskGroup.add(imageTask);
                                    }
                                }
                            }
                        }
                    }

                }
                return taskGroup;


            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        // Reached when offline, on an empty response, or when any JSON step above throws.
        return null;
    }

    /**
     * The parameter is the full stock key built in fetchNearbyPhotos, not just a folder. A missing
     * fetch time defaults to 0, which makes the age huge and returns null.
     */
    public static String getCachedPhotos(String folder) {
        long photoCacheTime = StockCache.getInstance().getFetchTime(folder, 0L);
        long diffTime = System.currentTimeMillis() - photoCacheTime;
        // One hour in milliseconds (60 × 60 × 1000). An entry fetched 59 minutes ago has an age of
        // 3,540,000, which is not greater than this limit, so it is returned. At 61 minutes it is
        // treated as expired.
        long photoKeyTime = 3600000L;
        if (diffTime > photoKeyTime) {
            return null;
        }
        String json = StockCache.getInstance().getStockLink(folder, null);
        return json;

    }

    /**
     * Builds an ImageTask from one server photo object. Every field read with get* is required, so
     * a single missing or mistyped key makes the whole photo come back as null.
     */
    private static ImageTask parsePhoto(JSONObject photo, String olson) {
        try {
            int id = photo.getInt("id");
            double lat = photo.getDouble("lat");
            double lng = photo.getDouble("lng");
            String url = photo.getString("url");
            // The full URL uses the host for the photo's own coordinates, which matches the
            // endpoint the file was uploaded to in uploadPhoto.
            String fullUrl = getBaseUrl(lat, lng) + "/" + url;

            String userId = photo.getString("userId");
            int likeCount = photo.getInt("totalLiked");
            String likeStatus = photo.getString("likeStatus");
            String dt = photo.getString("dt");
            String dateTaken = photo.getString("dateTaken");
            String palette = photo.getString("palette");
            String conditions = photo.getString("conditions");
            String userName = photo.getString("userName");
            String avatarPalette = photo.getString("avatarPalette");
            int status = photo.getInt("status");

            ImageTask imageTask = new ImageTask();
            imageTask.setId(id);
            imageTask.setLat(lat);
            imageTask.setLng(lng);
            imageTask.setFullUrl(fullUrl);
            imageTask.setUrl(url);
            String avatarUrl = photo.getString("avatarUrl");
            // The text "null" or an empty value leaves the avatar unset. A value not starting with
            // "https" is treated as a path on the US host.
            if (!TextUtils.isEmpty(avatarUrl) && !"null".equals(avatarUrl)) {
                if (!avatarUrl.startsWith("https")) {
                    avatarUrl = US_BASE_URL + "/" + avatarUrl;
                }
                imageTask.setAvatarUrl(avatarUrl);
            }
            imageTask.setUserId(userId);
            if (!TextUtils.isEmpty(likeStatus)) {
                // "0" means liked, the value setLikeStatus sends for a like. Any other non-empty
                // value means not liked, and an empty value leaves the ImageTask default.
                imageTask.setLiked("0".equals(likeStatus));
            }
            imageTask.setTotalLiked(likeCount);
            imageTask.setStatus(status);
            imageTask.setDt(TimeAndShareUtils.parseUtc(dt));
            imageTask.setDateTaken(TimeAndShareUtils.parseUtc(dateTaken));
            imageTask.setPalette(palette);
            if (!"null".equals(avatarPalette)) {
                imageTask.setAvatarPalette(avatarPalette);
            }
            imageTask.setConditions(conditions);
            imageTask.setUserName(userName);

            return imageTask;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * userId, email, userName, status and photoUrl are required and throw JSONException to the
     * caller. The referral fields are applied only when present, so an older response leaves those
     * UserInfo defaults untouched.
     */
    public static UserInfo parseUser(JSONObject userInfo) throws JSONException {
        UserInfo info = new UserInfo();
        info.setUserId(userInfo.getString("userId"));
        info.setEmail(userInfo.getString("email"));
        info.setUserName(userInfo.getString("userName"));
        info.setStatus(userInfo.getInt("status"));
        String avatar = userInfo.getString("photoUrl");
        // The text "null" means no avatar. A relative path becomes a full US-host URL, the same
        // form uploadAvatar uses when it evicts the old avatar from cache.
        if ("null".equals(avatar)) {
            avatar = null;
        } else {
            if (!TextUtils.isEmpty(avatar) && !avatar.startsWith("https://")) {
                avatar = US_BASE_URL + "/" + avatar;
            }
        }
        if (userInfo.has("referralCode")) {
            String referralCode = userInfo.getString("referralCode");
            info.setReferralCode(referralCode);
        }
        if (userInfo.has("totalEnterCode")) {
            int totalEnterCode = userInfo.getInt("totalEnterCode");
            // Only a positive count marks the user as having entered a code.
            info.setHasEnteredCode(totalEnterCode > 0);
        }
        if (userInfo.has("totalReferralCode")) {
            int totalReferralCode = userInfo.getInt("totalReferralCode");
            info.setTotalReferralCode(totalReferralCode);
        }
        if (userInfo.has("referralExpired")) {
            String referralExpired = userInfo.getString("referralExpired");
            info.setReferralExpired(TimeAndShareUtils.parseUtc(referralExpired));
        }
        info.setPhotoUrl(avatar);
        return info;

    }

    /**
     * Registration is the only request here that encrypts userId and email with AesCipher. A
     * missing Google photo URL goes out as the text "null" because of String.valueOf.
     */
    public void registerUser(GoogleSignInAccount account, RegisterCallback callback) {
        new RegisterUserTask(account, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public void reportPhoto(String userId, int photoId, int reportType, ReportCallback callback) {
        new ReportPhotoTask(userId, photoId, reportType, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * With a null stream nothing is uploaded and only the name is updated, since UpdateUserTask
     * sends the null photoUrl and palette as empty strings. Otherwise the avatar always goes to
     * avatar/<userId>.jpg on the US host with public read access, replacing the previous file
     * under the same key.
     */
    public void uploadAvatar(String userId, String userName, InputStream stream, String palette, UpdateCallback callback) {
        if (stream == null) {
            new UpdateUserTask(userId, userName, null, null, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }
        // Avatars are always stored on the US host, whatever the user's location, because
        // parseUser and parsePhoto rebuild relative avatar paths against US_BASE_URL.
        s3Client.setEndpoint(US_BASE_URL);
        try {
            String fileName = userId + ".jpg";
            String folder = "avatar";
            String key = folder + "/" + fileName;
            UploadOptions uploadOptions = UploadOptions.builder()
                    .bucket("")
                    .cannedAcl(CannedAccessControlList.PublicRead)
                    .build();

            TransferObserver observer = transferUtility.upload(key, stream, uploadOptions);
            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    if (TransferState.COMPLETED.equals(observer.getState())) {
                        // The key is the same for every upload of this user's avatar, so the
                        // cached image at this exact URL must be evicted or the old picture would
                        // keep showing.
                        Uri uri = Uri.parse(PhotoService.US_BASE_URL + "/" + key);
                        // drop the old avatar from the image caches
                        Fresco.getImagePipeline().evictFromMemoryCache(uri);
                        Fresco.getImagePipeline().evictFromDiskCache(uri);

                        // The server is told only the relative key. parseUser adds the US host
                        // back when the profile is read.
                        new UpdateUserTask(userId, userName, key, palette, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }

                @Override
                public void onProgressChanged(int id, long current, long total) {


                }

                @Override
                public void onError(int id, Exception ex) {
                    // A transfer error is reported through the same onSuccess(false) that a failed
                    // profile update uses.
                    callback.onSuccess(false);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * onUploadStarted fires right away on the caller's thread. The client endpoint is set from the
     * coordinates, a free file name is found in the background, and PhotoUploader then streams the
     * file and triggers registration with the API.
     */
    public void uploadPhoto(String userId, double lat, double lng, String placeName, String olson, int status, String palette,
                            String dateTaken, String folder, double temp, boolean isNight, InputStream stream, UploadResultCallback callback) {
        callback.onUploadStarted();
        s3Client.setEndpoint(getBaseUrl(lat, lng));
        new GenerateS3KeyTask(s3Client, lat, lng, folder, new PhotoUploader(this, folder, stream, userId, lat, lng, placeName, olson, status, palette, dateTaken, temp, isNight, callback)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * The callback may be null, as UploadCompleteCallback passes, and DeleteS3ObjectTask checks
     * for that.
     */
    public void deleteS3Object(double lat, double lng, String key, ResultCallback2 callback) {
        new DeleteS3ObjectTask(s3Client,lat, lng, key, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The file is removed first, and the database record only after that succeeds or the file was
     * already gone. A storage failure reports false and leaves the record in place.
     */
    public void deletePhoto(double lat, double lng, int photoId, String key, ResultCallback2 callback) {
        deleteS3Object(lat, lng, key, new ResultCallback2() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    new DeletePhotoTask(photoId, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    callback.onResult(false);
                }

            }
        });

    }

    /**
     * Sends likeStatus 1. This is the only value for which LikePhotoTask records the photo
     * locally.
     */
    public void likePhoto(String userId, int photoId) {
        new LikePhotoTask(userId, photoId, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void enterReferralCode(String referralCode, String userId, int monthEnterCode, int monthReferralCode, ReferralCallback callback) {
        new ReferralCodeTask(referralCode, userId, monthEnterCode, monthReferralCode, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * An empty profile id returns without calling the callback at all, so not even onLoadStart
     * fires. The viewer's own id from UserCache is sent as userId, separately from the profile
     * being browsed.
     */
    public void loadUserPhotos(String photoByUserId, int pageOffset, String olson, PhotoListCallback callback) {
        if (TextUtils.isEmpty(photoByUserId)) {
            return;
        }
        new LoadUserPhotosTask(UserCache.getInstance().getUserId(), photoByUserId, pageOffset, olson, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public void loadNearbyPhotos(String userId, double lat, double lng, String olson, String conditions, int pageOffset, int pageSize, PhotoListCallback callback) {
        // Passes no folder or conditions to fetchNearbyPhotos, so this path always uses list mode
        // and never reads or writes the stock cache.
        new LoadNearbyPhotosTask(userId, lat, lng, conditions, pageOffset, pageSize, olson, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void fetchUserInfo(String userId, UserInfoCallback callback) {
        new FetchUserInfoTask(userId, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Liked maps to 0, the value parsePhoto reads back as liked. Unliked maps to -1, which
     * LikePhotoTask does not record locally.
     */
    public void setLikeStatus(String userId, int photoId, boolean isLiked) {
        int likeStatus;
        if (isLiked) {
            likeStatus = 0;
        } else {
            likeStatus = -1;
        }
        new LikePhotoTask(userId, photoId, likeStatus).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Any non-empty response counts as a successful report. The response text is not inspected.
     */
    private static class ReportPhotoTask extends AsyncTask<Void, Void, Void> {
        private String userId;
        private int photoId;
        private ReportCallback callback;
        private boolean reported;
        private int reportType;

        public ReportPhotoTask(String userId, int photoId, int reportType, ReportCallback callback) {
            this.userId = userId;
            this.photoId = photoId;
            this.reportType = reportType;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("photoId", String.valueOf(photoId));
            params.put("reportType", String.valueOf(reportType));
            params.put("apiKey", apiKey);

            String updateUser = WeatherClient.getInstance().postForm(URL_REPORT_PHOTO, params);
            if (!TextUtils.isEmpty(updateUser)) {
                reported = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void imageTasks) {
            super.onPostExecute(imageTasks);
            callback.onResult(reported);
        }
    }

    /**
     * Fire-and-forget: there is no callback, and the only visible effect is the local record in
     * onPostExecute.
     */
    private static class LikePhotoTask extends AsyncTask<Void, Void, Void> {
        private String userId;
        private int photoId;
        private int likeStatus;
        private String response;

        public LikePhotoTask(String userId, int photoId, int likeStatus) {
            this.userId = userId;
            this.photoId = photoId;
            this.likeStatus = likeStatus;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("photoId", String.valueOf(photoId));
            params.put("likeStatus", String.valueOf(likeStatus));
            params.put("apiKey", apiKey);
            response = WeatherClient.getInstance().postForm(URL_LIKE_PHOTO, params);
            return null;
        }

        @Override
        protected void onPostExecute(Void imageTasks) {
            super.onPostExecute(imageTasks);
            // Only a new like (1) with exactly "Successfully" as the response is saved locally.
            // Unlikes and other responses leave LocationRepository unchanged.
            if (likeStatus == 1 && "Successfully".equals(response)) {
                //like local
                LocationRepository.getInstance().savePhotoSync("" + photoId, 1);
            }
        }
    }

    /**
     * Package-private so UploadObserver can start it once the file transfer completes. It
     * registers the stored file with the API and reports 0 for success or 1 for failure to its
     * callback.
     */
    static class UploadPhotoTask extends AsyncTask<Void, Void, Void> {
        String userId;
        double lat;
        double lng;
        String placeName;
        String olson;
        String url;
        int likeStatus;
        /**
         * Starts at 1, meaning failure. Any non-empty addPhoto response sets it to 0, and on 1
         * UploadCompleteCallback deletes the uploaded file.
         */
        int success = 1;
        int status;
        String palette;
        String conditions;
        double temp;
        String dateTaken;
        boolean isNight;
        UploadResultCallback callback;

        public UploadPhotoTask(String userId, double lat, double lng, String placeName, String olson, String url, int likeStatus,
                               int status, String palette, String dateTaken, String conditions, double temp, boolean isNight, UploadResultCallback callback) {
            this.userId = userId;
            this.lat = lat;
            this.lng = lng;
            this.placeName = placeName;
            this.olson = olson;
            this.url = url;
            this.likeStatus = likeStatus;
            this.status = status;
            this.palette = palette;
            this.conditions = conditions;
            this.dateTaken = dateTaken;
            this.temp = temp;
            this.isNight = isNight;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("userId", userId);
                // url carries the object key in folder/name form. parsePhoto later prefixes it
                // with the regional host.
                params.put("url", url);
                params.put("lat", String.valueOf(lat));
                params.put("lng", String.valueOf(lng));
                params.put("placeName", placeName);
                params.put("timeZone", olson);
                params.put("status", String.valueOf(status));
                params.put("palette", palette);
                params.put("dateTaken", dateTaken);
                params.put("conditions", conditions);
                params.put("temperature", String.valueOf(temp));
                params.put("isNight", isNight ? "0" : "1");
                params.put("apiKey", apiKey);

                String uploadPhoto = WeatherClient.getInstance().postForm(URL_ADD_PHOTO, params);
                if (!TextUtils.isEmpty(uploadPhoto)) {
                    success = 0;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void imageTasks) {
            super.onPostExecute(imageTasks);
            callback.onUploadResult(success);

        }
    }

    /**
     * Fetches one fixed-size page of 20 photos for a profile. photos stays null when the response
     * is null or empty, becomes an empty list for "empty", and keeps whatever was parsed before a
     * JSON error.
     */
    private static class LoadUserPhotosTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<ImageTask> photos;
        private String userId;
        private PhotoListCallback callback;
        private String photoByUserId;
        private int pageOffset;
        private String olson;

        public LoadUserPhotosTask(String userId, String photoByUserId, int pageOffset, String olson, PhotoListCallback callback) {
            this.userId = userId;
            this.callback = callback;
            this.photoByUserId = photoByUserId;
            this.pageOffset = pageOffset;
            this.olson = olson;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("photoByUserId", photoByUserId);
            params.put("pageOffset", String.valueOf(pageOffset));
            params.put("pageSize", String.valueOf(20));
            params.put("apiKey", apiKey);

            String getPhoto = WeatherClient.getInstance().postForm(URL_GET_PHOTOS_BY_USER, params);
            if (!TextUtils.isEmpty(getPhoto)) {
                try {
                    photos = new ArrayList<>();
                    if (!"empty".equals(getPhoto)) {
                        JSONArray jArray = new JSONArray(getPhoto);
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject photo = jArray.getJSONObject(i);
                            ImageTask imageTask = parsePhoto(photo, olson);
                            if (imageTask != null) {
                                photos.add(imageTask);
                            }

                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request, so the UI can show loading state.
            callback.onLoadStart();
        }

        @Override
        protected void onPostExecute(Void imageTasks) {
            super.onPostExecute(imageTasks);
            callback.onPhotosLoaded(photos);
        }
    }

    /**
     * Updates name, avatar key and palette. Null or empty photoUrl and palette are sent as empty
     * strings, and any non-empty response counts as success.
     */
    private static class UpdateUserTask extends AsyncTask<Void, Void, Void> {
        private String userName;
        private String photoUrl;
        private boolean success = false;
        private String userId;
        private String palette;
        private UpdateCallback callback;

        public UpdateUserTask(String userId, String userName, String photoUrl, String palette, UpdateCallback callback) {
            this.userName = userName;
            this.photoUrl = photoUrl;
            this.userId = userId;
            this.palette = palette;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("userName", userName);
            params.put("photoUrl", TextUtils.isEmpty(photoUrl) ? "" : photoUrl);
            params.put("palette", !TextUtils.isEmpty(palette) ? palette : "");
            params.put("apiKey", apiKey);
            String updateUser = WeatherClient.getInstance().postForm(URL_UPDATE_USER, params);
            if (!TextUtils.isEmpty(updateUser)) {
                success = true;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void imageTasks) {
            super.onPostExecute(imageTasks);
            callback.onSuccess(success);
        }
    }

    /**
     * Runs fetchNearbyPhotos in list mode off the main thread. photos may be null, and it is
     * passed to the callback as is.
     */
    private static class LoadNearbyPhotosTask extends AsyncTask<Void, Void, Void> {
        private String userId;
        private double lat;
        private double lng;
        private String olson;
        private int pageOffset;
        private int pageSize;
        private String conditions;
        private ArrayList<ImageTask> photos;
        private PhotoListCallback callback;

        public LoadNearbyPhotosTask(String userId, double lat, double lng, String conditions, int pageOffset, int pageSize, String olson, PhotoListCallback callback) {
            this.callback = callback;
            this.lat = lat;
            this.lng = lng;
            this.conditions = conditions;
            this.pageOffset = pageOffset;
            this.olson = olson;
            this.userId = userId;
            this.pageSize = pageSize;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            photos = fetchNearbyPhotos(userId, null, null, lat, lng, olson, conditions, pageOffset, pageSize);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            callback.onLoadStart();
        }

        @Override
        protected void onPostExecute(Void imageTasks) {
            super.onPostExecute(imageTasks);
            callback.onPhotosLoaded(photos);
        }
    }


    private static class RegisterUserTask extends AsyncTask<Void, Void, Void> {
        private boolean success;
        private GoogleSignInAccount account;
        private RegisterCallback callback;

        public RegisterUserTask(GoogleSignInAccount account, RegisterCallback callback) {
            this.account = account;
            this.callback = callback;
        }


        @Override
        protected Void doInBackground(Void... args) {
            HashMap<String, String> params = new HashMap<>();
            // Only id and email are encrypted. Display name and photo URL are sent as given.
            params.put("userId", AesCipher.getInstance().encrypt(account.getId()));
            params.put("email", AesCipher.getInstance().encrypt(account.getEmail()));
            params.put("userName", account.getDisplayName());
            params.put("photoUrl", String.valueOf(account.getPhotoUrl()));
            params.put("apiKey", apiKey);

            String result = WeatherClient.getInstance().postForm(URL_REGISTER_USER, params);
            if (!TextUtils.isEmpty(result)) {
                success = true;
            }
            Logger.log("result", "" + result);
            return null;
        }

        @Override
        protected void onPostExecute(Void imageTasks) {
            super.onPostExecute(imageTasks);
            callback.onResult(success);
        }
    }

    /**
     * monthEnterReferralCode and monthReferralCode are both ints, so the constructor's parameter
     * order must match enterReferralCode's call to avoid swapping them silently.
     */
    private static class ReferralCodeTask extends AsyncTask<Void, Void, Void> {
        private boolean success;
        private String referralCode;
        private String userId;
        private ReferralCallback callback;
        private int monthReferralCode;
        private int monthEnterReferralCode;


        public ReferralCodeTask(String referralCode, String userId, int monthEnterReferralCode, int monthReferralCode, ReferralCallback callback) {
            this.referralCode = referralCode;
            this.userId = userId;
            this.callback = callback;
            this.monthReferralCode = monthReferralCode;
            this.monthEnterReferralCode = monthEnterReferralCode;
        }


        @Override
        protected Void doInBackground(Void... args) {
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("referralCode", referralCode);
            params.put("monthEnterReferralCode", monthEnterReferralCode + "");
            params.put("monthReferralCode", monthReferralCode + "");
            params.put("apiKey", apiKey);

            String result = WeatherClient.getInstance().postForm(URL_ENTER_REFERRAL, params);
            if (!TextUtils.isEmpty(result)) {
                success = true;
            }
            Logger.log("result", "" + result);
            return null;
        }

        @Override
        protected void onPostExecute(Void imageTasks) {
            super.onPostExecute(imageTasks);
            callback.onReferralResult(success);
        }
    }


    /**
     * Public so code outside this class can run it directly. An empty userId skips the request,
     * and the callback receives null.
     */
    public static class FetchUserInfoTask extends AsyncTask<Void, Void, Void> {
        private UserInfo userInfo;
        private String userId;
        private UserInfoCallback callback;

        public FetchUserInfoTask(String userId, UserInfoCallback callback) {
            this.userId = userId;
            this.callback = callback;

        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (!TextUtils.isEmpty(userId)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("userId", userId);
                params.put("apiKey", apiKey);
                String getUserInfo = WeatherClient.getInstance().postForm(URL_GET_USER_INFO, params);
                if (!TextUtils.isEmpty(getUserInfo)) {
                    try {
                        JSONObject result = new JSONObject(getUserInfo);
                        userInfo = parseUser(result);
                        if (userInfo != null) {
                            // The raw JSON is cached only when the profile belongs to the
                            // signed-in user, so viewing someone else's profile never overwrites
                            // the local user record. A parse error leaves userInfo null.
                            if (userInfo.getUserId().equals(UserCache.getInstance().getUserId())) {
                                UserCache.getInstance().saveUserInfo(getUserInfo);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void imageTasks) {
            super.onPostExecute(imageTasks);
            callback.onUserInfo(userInfo);
        }
    }

    /**
     * Finds a file name in folder that does not yet exist in the bucket. It hands back only the
     * bare name, and PhotoUploader adds the folder.
     */
    private static class GenerateS3KeyTask extends AsyncTask<Void, Void, Void> {
        private String key;
        private AmazonS3Client s3Client;
        private double lat;
        private double lng;
        private KeyCallback callback;
        private String folder;

        public GenerateS3KeyTask(AmazonS3Client s3Client, double lat, double lng, String folder, KeyCallback callback) {
            this.s3Client = s3Client;
            this.lat = lat;
            this.lng = lng;
            this.callback = callback;
            this.folder = folder;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            boolean isAvaiable = true;
            // keep generating names until one is not already in the bucket
            do {
                try {
                    String fileName = UUID.randomUUID().toString() + ".jpg";
                    String key1 = folder + "/" + fileName;
                    isAvaiable = s3Client.doesObjectExist("", key1);
                    if (!isAvaiable) {
                        key = fileName;

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    // If the existence check throws, a random name is used without a check and the
                    // loop stops, so a failing check cannot loop forever.
                    if (TextUtils.isEmpty(key)) {
                        key = UUID.randomUUID().toString() + ".jpg";
                    }
                    isAvaiable = false;
                }
            } while (isAvaiable);

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before doInBackground runs its existence checks, so they go
            // to the photo's regional host.
            s3Client.setEndpoint(PhotoService.getBaseUrl(lat, lng));
        }

        @Override
        protected void onPostExecute(Void imageTasks) {
            super.onPostExecute(imageTasks);
            callback.onKeyReceived(key);
        }
    }

    /**
     * Removes the database record by photoId only. Any non-empty response counts as success.
     */
    private static class DeletePhotoTask extends AsyncTask<Void, Void, Void> {
        private boolean success;
        private int photoId;
        private ResultCallback2 callback;

        public DeletePhotoTask(int photoId, ResultCallback2 callback) {
            this.photoId = photoId;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... args) {
            HashMap<String, String> params = new HashMap<>();
            params.put("photoId", String.valueOf(photoId));
            params.put("apiKey", apiKey);

            String result = WeatherClient.getInstance().postForm(URL_DELETE_PHOTO, params);
            if (!TextUtils.isEmpty(result)) {
                success = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void imageTasks) {
            super.onPostExecute(imageTasks);
            callback.onResult(success);
        }
    }

    /**
     * Deletes one file from the regional host for the given coordinates. A file that is already
     * absent counts as success.
     */
    private static class DeleteS3ObjectTask extends AsyncTask<Void, Void, Void> {
        private double lat;
        private double lng;
        private String key;
        private boolean success;
        private ResultCallback2 callback;
        AmazonS3Client s3Client;

        public DeleteS3ObjectTask(AmazonS3Client s3Client, double lat, double lng, String key, ResultCallback2 callback) {
            this.s3Client = s3Client;
            this.lat = lat;
            this.lng = lng;
            this.key = key;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                DeleteObjectRequest request = new DeleteObjectRequest("", key);
                // Unlike GenerateS3KeyTask, the endpoint is set here on the background thread,
                // just before the check and the delete.
                s3Client.setEndpoint(PhotoService.getBaseUrl(lat, lng));
                try {
                    boolean isMissing = s3Client.doesObjectExist("", key);
                    // isMissing holds the result of doesObjectExist, so false here means the file
                    // is already gone and the delete is skipped as a success.
                    if (!isMissing) {
                        success = true;
                        return null;

                    }
                } catch (Exception ignored) {

                }

                // Reached when the file exists or the existence check threw. A throwing delete
                // leaves success false.
                s3Client.deleteObject(request);
                success = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void imageTasks) {
            super.onPostExecute(imageTasks);
            // A null callback is allowed, as used when UploadCompleteCallback cleans up after a
            // failed registration.
            if (callback != null) {
                callback.onResult(success);
            }
        }
    }

    public interface RegisterCallback {
        void onResult(boolean success);
    }

    public interface ReferralCallback {
        void onReferralResult(boolean success);
    }


    public interface ReportCallback {
        void onResult(boolean success);
    }


    public interface UpdateCallback {
        void onSuccess(boolean success);
    }

    public interface UserInfoCallback {

        void onUserInfo(UserInfo userInfo);
    }

    public interface PhotoListCallback {
        void onPhotosLoaded(ArrayList<ImageTask> photos);

        void onLoadStart();
    }

    /**
     * result is 0 for success and 1 for failure, as set by UploadPhotoTask and by transfer errors
     * in UploadObserver.
     */
    public interface UploadResultCallback {
        void onUploadResult(int result);


        void onUploadStarted();
    }

    /**
     * Receives a bare file name without the folder.
     */
    public interface KeyCallback {
        void onKeyReceived(String key);
    }


    /**
     * Shared by deleteS3Object and deletePhoto. true means the file or record is gone.
     */
    public interface ResultCallback2 {
        void onResult(boolean success);
    }
}
