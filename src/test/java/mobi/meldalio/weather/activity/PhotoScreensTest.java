/*
 * Covers the stock photo on the weather page, the nearby photo feed, the signed-in user's screen,
 * the share screen, and PhotoService's calls against the servers started for tests. The helpers
 * build JPEGs with EXIF tags, register a user and save them in UserCache, and wrap each
 * callback-based PhotoService call in await, which blocks until its single answer arrives. The
 * stock tests recompute the condition, time of day and cache key that StockFetcher is expected to
 * use, and inspect StockCache through them. The photo tests share a photo, see it through the feed
 * or the user's list, and delete it at the end so later tests against the same backend start
 * without it.
 */
package mobi.meldalio.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import app.model.UserInfo;
import app.stock.PhotoService;
import app.stock.StockCache;
import app.stock.StockFetcher;
import app.util2.AesCipher;
import app.util2.UserCache;
import app.util2.WeatherClient;
import image.ImageTask;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.WeatherPage;
import mobi.meldalio.weather.view.weather.DailyView;
import mobi.meldalio.weather.view.weather.PhotoView;
import photodb.LocationRepository;
import standin.StandInServer;
import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

/** The page's stock photo, the photo feed, the user's photo screen, sharing, and the photo service. */
@RunWith(RobolectricTestRunner.class)
public class PhotoScreensTest {

    private static final Location2 SYDNEY = WeatherPage.place("Sydney", -33.8688, 151.2093, "Australia/Sydney", "AU");
    private static final Location2 MELBOURNE = WeatherPage.place("Melbourne", -37.8136, 144.9631, "Australia/Melbourne", "AU");
    private static final Location2 LISBON = WeatherPage.place("Lisbon", 38.7223, -9.1393, "Europe/Lisbon", "PT");
    /**
     * The EXIF date-time every generated photo carries by default; the upload helper's date text
     * and the taken-time check are written to match it.
     */
    private static final String TAKEN = "2026:12:13 15:30:00";

    /**
     * The application context, used for the cache directory, PhotoService and the account manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Undoes any stock host failure a test switched on, so later tests reach the host again.
        StandInServer.fail("forecastapp.example", false);
        TestSupport.resetSingletons();
    }

    // ---- helpers ----

    /** A small JPEG as a camera leaves it: when it was taken (if given) and where, in its EXIF. */
    private File jpeg(String taken, double lat, double lon) throws Exception {
        // nanoTime in the name gives each call its own file, so photos made in one test never
        // overwrite each other.
        File file = new File(context.getCacheDir(), "photo-" + System.nanoTime() + ".jpg");
        // A 64 by 48 RGB image written by ImageIO; only its EXIF tags matter to the screens.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        // A null taken leaves TAG_DATETIME out, which the undated-photo case relies on.
        if (taken != null) {
            exif.setAttribute(ExifInterface.TAG_DATETIME, taken);
        }
        exif.setLatLong(lat, lon);
        // Writes the tags into the file; without this the attributes set above stay only in
        // memory.
        exif.saveAttributes();
        return file;
    }

    /** A user the photo backend knows, signed in on this device; returns their referral code. */
    private String signIn(String name) throws Exception {
        // Started first because registering is a network call.
        TestSupport.startServers();
        // nanoTime makes the id unique per call, so two users with the same name in one run do not
        // collide.
        String userId = name + "-" + System.nanoTime();
        Map<String, String> form = new HashMap<>();
        // The id and email are sent encrypted with AesCipher, while the name is sent as it is.
        form.put("userId", AesCipher.getInstance().encrypt(userId));
        form.put("email", AesCipher.getInstance().encrypt(userId + "@example.com"));
        form.put("userName", name);
        assertNotNull(WeatherClient.getInstance().postForm("https://api.example/registerUser.php", form));
        // Saving the user info makes this user the signed-in one; a later signIn replaces it, so
        // callers read getUserId right after each call.
        UserCache.getInstance().saveUserInfo(new JSONObject().put("userId", userId).toString());
        // The referral code comes from the backend's user record, fetched after registration.
        return userInfo(userId).getReferralCode();
    }

    /** Runs a call of the photo service and waits for its one answer. */
    @SuppressWarnings("unchecked")
    private <T> T await(Consumer<Consumer<T>> call) {
        // Slot 0 holds the answer and slot 1 whether one came, so a null answer is still told
        // apart from no answer.
        final Object[] answer = {null, false};
        call.accept(value -> {
            answer[0] = value;
            answer[1] = true;
        });
        // Waits up to fifteen seconds for the flag; the assertion fails the test if no answer
        // comes.
        assertTrue(TestSupport.waitFor(() -> (Boolean) answer[1], 15000));
        // The unchecked cast relies on the caller's type parameter, so a wrong T fails only where
        // the result is used.
        return (T) answer[0];
    }

    private PhotoService service() {
        return PhotoService.getInstance(context);
    }

    private UserInfo userInfo(String userId) {
        return await(done -> service().fetchUserInfo(userId, done::accept));
    }

    private static PhotoService.PhotoListCallback list(Consumer<List<ImageTask>> done) {
        return new PhotoService.PhotoListCallback() {
            @Override
            public void onPhotosLoaded(ArrayList<ImageTask> photos) {
                // A null list becomes an empty one, so callers can use get(0) or isEmpty without
                // null checks.
                done.accept(photos == null ? new ArrayList<>() : photos);
            }

            @Override
            public void onLoadStart() {
            }
        };
    }

    private List<ImageTask> nearby(String viewer, Location2 place, String condition) {
        return await(done -> service().loadNearbyPhotos(viewer, place.getLatitude(), place.getLongitude(),
                place.getTimeZone(), condition, 0, 20, list(done)));
    }

    private List<ImageTask> sharedBy(String code) {
        return await(done -> service().loadUserPhotos(code, 0, "UTC", list(done)));
    }

    private boolean delete(ImageTask photo) {
        // Delete needs the photo's coordinates and url as well as its id, all taken from the
        // ImageTask as the service listed it.
        return await(done -> service().deletePhoto(photo.getLat(), photo.getLng(), photo.getId(), photo.getUrl(), done::accept));
    }

    private static Intent share(Uri photo) {
        // An ACTION_SEND of a JPEG, as another app shares a picture, aimed directly at
        // PhotoShareActivity.
        return new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo)
                .setClass(RuntimeEnvironment.getApplication(), PhotoShareActivity.class);
    }

    private static String summary(View row) {
        return ((TextView) row.findViewById(android.R.id.summary)).getText().toString();
    }

    /** A photo shared under the code at the place, in the given weather; returns its result code. */
    private int upload(String code, Location2 place, String condition, boolean night) throws Exception {
        // The file is tagged with the place's coordinates and the default taken time.
        FileInputStream photo = new FileInputStream(jpeg(TAKEN, place.getLatitude(), place.getLongitude()));
        // The type is given explicitly because the callback reports an int status that await
        // cannot infer from the lambda; callers treat 0 as success.
        return this.<Integer>await(done -> service().uploadPhoto(code, place.getLatitude(), place.getLongitude(),
                place.getCityName(), place.getTimeZone(), 0, "#336699", "2026-12-13 15:30:00", condition, 20, night,
                photo, new PhotoService.UploadResultCallback() {
                    @Override
                    public void onUploadResult(int status) {
                        done.accept(status);
                    }

                    @Override
                    public void onUploadStarted() {
                    }
                }));
    }

    /** Whether the photo's storage host holds its object. */
    private static boolean stored(ImageTask photo) throws Exception {
        // The storage host depends on the photo's coordinates through getBaseUrl; without its
        // scheme, the host becomes a path segment on the local server, whose base address is read
        // from a system property.
        String host = PhotoService.getBaseUrl(photo.getLat(), photo.getLng()).replace("https://", "");
        HttpURLConnection head = (HttpURLConnection) new URL(System.getProperty(StandInServer.PROPERTY) + "/" + host + "/" + photo.getUrl()).openConnection();
        // A HEAD request checks that the object exists without downloading it, and only status 200
        // counts as stored.
        head.setRequestMethod("HEAD");
        return head.getResponseCode() == 200;
    }

    /** The day's reading of the place: its sunrise and sunset decide day or night. */
    private static Reading today(Location2 place, WeatherData data) {
        for (Reading day : data.getForecast().getReadings()) {
            // Picks the reading whose date in the place's zone is today in that same zone, so the
            // JVM's default zone plays no part.
            if (Instant.ofEpochMilli(day.getTimestamp()).atZone(ZoneId.of(place.getTimeZone())).toLocalDate()
                    .equals(java.time.LocalDate.now(ZoneId.of(place.getTimeZone())))) {
                return day;
            }
        }
        throw new AssertionError("no reading for today");
    }

    /** The condition (day or night ending dropped) and time of day a stock photo is picked by. */
    private static String[] stockChoice(Location2 place, WeatherData data) {
        Reading today = today(place, data);
        long now = System.currentTimeMillis() / 1000;
        // Sunrise, sunset and now are all in seconds; before sunrise, or at or after sunset,
        // counts as night.
        boolean night = now < today.getSunrise() || now >= today.getSunset();
        // The current slot's icon code loses a -night or -day ending, so for example clear-day
        // gives clear, and the period comes from the sun times instead.
        return new String[]{data.getSlot().getDetail().getIconCode().replace("-night", "").replace("-day", ""), night ? "night" : "day"};
    }

    /** Where the pick is kept: by place and the stock host's list for the choice. */
    private static String stockKey(Location2 place, String[] choice) {
        // Built as place id, city name, then the stock host's query with condition, period and
        // country code, so it must match the key the app writes.
        return place.getPlaceId() + "_" + place.getCityName() + "_forecastapp.example/stock/photos?condition="
                + choice[0] + "&period=" + choice[1] + "&country=" + place.getCountryCode();
    }

    // ---- the jobs ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a drawee loads its image only in a visible window
    public void pageShowsAStockPhotoForThePlaceAndItsWeather() throws Exception {
        MainActivity main = WeatherPage.open(SYDNEY);
        // The forecast is read from the intent the daily card starts, which is the same data the
        // page shows.
        WeatherData data = WeatherPage.tap(main, DailyView.class).getParcelableExtra("extra_weather");
        assertEquals(View.VISIBLE, WeatherPage.find(main.getWindow().getDecorView(), PhotoView.class).getVisibility());

        // The stock host's list for the place's condition, time of day and country; one of them,
        // kept with its time for the next hour.
        String[] choice = stockChoice(SYDNEY, data);
        String key = stockKey(SYDNEY, choice);
        // Both the link and its fetch time must be stored before the checks go on.
        assertTrue(key, TestSupport.waitFor(() -> StockCache.getInstance().getStockLink(key, null) != null
                && StockCache.getInstance().getFetchTime(key, 0) != 0, 5000));
        String kept = StockCache.getInstance().getStockLink(key, null);
        // The kept value is JSON whose stock path names the condition, the period and the
        // lower-cased country.
        assertTrue(kept, new JSONObject(kept).getString("stock").startsWith("/stock/images/" + choice[0] + "-" + choice[1] + "-au-"));
        // Fetched within the last minute, so this run wrote it and not an earlier one.
        assertTrue(System.currentTimeMillis() - StockCache.getInstance().getFetchTime(key, 0) < 60000);

        // The photo is drawn (Fresco's final image set), and its spinner stops.
        PhotoView header = WeatherPage.find(main.getWindow().getDecorView(), PhotoView.class);
        // Waits up to fifteen seconds for the image to be set before checking the spinner.
        assertTrue(TestSupport.waitFor(() -> header.getPhoto() != null, 15000));
        assertEquals(View.GONE, header.getStockLoading().getVisibility());
    }

    @Test
    public void stockPickIsKeptAnHourAndSharedByWaitingRequests() {
        // No page is opened; StockFetcher is called directly with the forecast's provider, its
        // current reading and today's reading.
        WeatherData data = WeatherPage.forecast(SYDNEY);
        Reading current = data.getSlot().getDetail();
        Reading today = today(SYDNEY, data);
        final List<ImageTask> answers = new ArrayList<>();
        // Two requests for one place at once: one fetch, both answered with the same pick.
        StockFetcher.getInstance().requestStock(data.getProvider(), SYDNEY, current, today, answers::add);
        // Issued before the first request answers, so both wait on a single fetch.
        StockFetcher.getInstance().requestStock(data.getProvider(), SYDNEY, current, today, answers::add);
        assertTrue(TestSupport.waitFor(() -> answers.size() == 2, 5000));
        assertNotNull(answers.get(0));
        // Compared by identity, not equality: both waiting callbacks receive the one object from
        // that fetch.
        assertTrue(answers.get(0) == answers.get(1));

        // Within the hour the kept pick is shown, even with the stock host down.
        StandInServer.fail("forecastapp.example", true);
        StockFetcher.getInstance().requestStock(data.getProvider(), SYDNEY, current, today, answers::add);
        assertTrue(TestSupport.waitFor(() -> answers.size() == 3, 5000));
        // Compared by image URL, because the kept pick may come back as a new object.
        assertEquals(answers.get(0).getImageUrl(), answers.get(2).getImageUrl());
        // After it, the list is fetched again: with the host down there is no stock photo.
        String key = stockKey(SYDNEY, stockChoice(SYDNEY, data));
        // A fetch time 61 minutes in the past is over the one-hour limit, so the next request must
        // fetch again.
        StockCache.getInstance().putFetchTime(key, System.currentTimeMillis() - 61 * 60 * 1000);
        StockFetcher.getInstance().requestStock(data.getProvider(), SYDNEY, current, today, answers::add);
        assertTrue(TestSupport.waitFor(() -> answers.size() == 4, 5000));
        // null is delivered when nothing can be fetched, not the old pick.
        assertNull(answers.get(3));
    }

    @Test
    public void photoTapOpensThePhotosSharedNearbyInTheSameWeather() throws Exception {
        MainActivity main = WeatherPage.open(MELBOURNE);
        View photo = WeatherPage.find(main.getWindow().getDecorView(), PhotoView.class).findViewById(R.id.ivStock);
        photo.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The reading passed to the feed carries the current icon code, which the upload below
        // reuses.
        Reading current = intent.getParcelableExtra("extra_data_point");

        // None yet: the feed says so, naming the place.
        PhotoFeedActivity empty = Robolectric.buildActivity(PhotoFeedActivity.class, intent).setup().get();
        // The empty view appears once the nearby query has returned nothing.
        assertTrue(TestSupport.waitFor(() -> empty.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE, 5000));
        assertEquals(empty.getString(R.string.no_photos_nearby_summary, "Melbourne"),
                ((TextView) empty.findViewById(R.id.emptyView).findViewById(R.id.tvSummary)).getText().toString());

        // Someone shares one there in this weather: the feed lists it with its sharer.
        String code = signIn("Mia");
        // Uploaded with the feed reading's own icon code, so the photo has the conditions the feed
        // asks for; 0 is the success status.
        assertEquals(0, upload(code, MELBOURNE, current.getIconCode(), current.getIconCode().contains("night")));
        // A new feed screen built from the same intent, since the empty one loaded before the
        // upload.
        PhotoFeedActivity feed = Robolectric.buildActivity(PhotoFeedActivity.class, intent).setup().get();
        RecyclerView list = feed.findViewById(R.id.recycleView);
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 1, 5000));
        assertEquals("Mia", ((TextView) list.getChildAt(0).findViewById(R.id.tvUserName)).getText().toString());
        ImageTask shared = sharedBy(code).get(0);
        // Deleted so the backend holds no photo at this place for later runs.
        assertTrue(delete(shared));
    }

    @Test
    public void userScreenSignedOutAsksToSignIn() {
        TestSupport.startServers();
        PhotoUserActivity screen = Robolectric.buildActivity(PhotoUserActivity.class).setup().get();
        View empty = screen.findViewById(R.id.emptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.viewUser).getVisibility());
        assertEquals(screen.getString(R.string.sign_in), ((TextView) empty.findViewById(R.id.tvTitle)).getText().toString());

        // With no Google account on the device the sign-in fails: the user is told.
        empty.findViewById(R.id.btn).performClick();
        // The sign-in button starts an activity for a result; answering OK with no account on the
        // device leads to the unavailable toast.
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, null);
        // The wait's own result is not asserted; the toast text check below fails if no toast
        // came.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 2000);
        assertEquals(screen.getString(R.string.sign_in_unavailable), ShadowToast.getTextOfLatestToast());
        // No user id is stored after the failed sign-in.
        assertTrue(UserCache.getInstance().getUserId().isEmpty());
    }

    @Test
    public void sharingAPhotoSignedOutOpensTheUserScreen() throws Exception {
        TestSupport.startServers();
        Intent intent = share(Uri.fromFile(jpeg(TAKEN, SYDNEY.getLatitude(), SYDNEY.getLongitude())));
        // The app takes pictures shared from other apps.
        List<ResolveInfo> targets = context.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_SEND).setType("image/jpeg"), 0);
        // PhotoShareActivity must be the first activity the package manager resolves for a JPEG
        // ACTION_SEND.
        assertEquals(PhotoShareActivity.class.getName(), targets.get(0).activityInfo.name);

        PhotoShareActivity screen = Robolectric.buildActivity(PhotoShareActivity.class, intent).setup().get();
        // The location row is filled in after the screen opens, so it is polled for up to five
        // seconds.
        assertTrue(TestSupport.waitFor(() -> "Sydney".equals(summary(screen.mItemLocation)), 5000));
        assertFalse(screen.mItemTime.isEnabled());
        screen.findViewById(R.id.viewButton).performClick();
        // While signed out, the send button opens PhotoUserActivity and the share screen stays
        // open.
        assertEquals(PhotoUserActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void signedInWithTheDevicesAccountAUserSharesAPhotoThatShowsInTheirPhotosAndTheFeed() throws Exception {
        TestSupport.startServers();
        // One account of type com.google is added, so the account picker's result can name an
        // account on the device.
        shadowOf(AccountManager.get(context)).addAccount(new Account("ava@example.org", "com.google"));
        PhotoUserActivity user = Robolectric.buildActivity(PhotoUserActivity.class).setup().get();
        // Backing out of the sign-in leaves the user signed out; picking the account signs them in.
        user.findViewById(R.id.emptyView).findViewById(R.id.btn).performClick();
        // A cancelled result signs no one in and shows the same unavailable toast as a missing
        // account.
        shadowOf(user).receiveResult(shadowOf(user).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Idling the main looper runs the posted work that shows the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(user.getString(R.string.sign_in_unavailable), ShadowToast.getTextOfLatestToast());
        user.findViewById(R.id.emptyView).findViewById(R.id.btn).performClick();
        // The result carries only the account name; the name shown afterwards is the part before
        // the @ sign.
        shadowOf(user).receiveResult(shadowOf(user).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ava@example.org"));
        TextView name = user.findViewById(R.id.tvUserName);
        assertTrue(TestSupport.waitFor(() -> "ava".equals(name.getText().toString()), 10000));
        // The referral code is read from the backend, since uploads are stored under it.
        String code = userInfo(UserCache.getInstance().getUserId()).getReferralCode();

        // The user picks a photo: the share screen opens on it.
        user.findViewById(R.id.btnPickPhoto).performClick();
        // The picker's result carries the photo URI as its data, and the user screen then starts
        // the share screen for a result.
        shadowOf(user).receiveResult(shadowOf(user).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg(TAKEN, SYDNEY.getLatitude(), SYDNEY.getLongitude()))));
        // The share screen is built from that intent so its result can be passed back to the user
        // screen.
        Intent toShare = shadowOf(user).getNextStartedActivityForResult().intent;
        PhotoShareActivity screen = Robolectric.buildActivity(PhotoShareActivity.class, toShare).setup().get();
        assertTrue(TestSupport.waitFor(() -> "Sydney".equals(summary(screen.mItemLocation)), 5000));
        // A picked photo's weather is the user's to say.
        screen.mItemConditions.performClick();
        // Conditions are picked from a RecyclerView inside the dialog, whose rows may be bound
        // later, hence the wait for more than two rows.
        RecyclerView conditions = WeatherPage.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        assertTrue(TestSupport.waitFor(() -> conditions.getChildCount() > 2, 2000));
        // Row 2 selects cloudy, as the summary check shows.
        conditions.getChildAt(2).performClick();
        assertEquals(screen.getString(R.string.cloudy), summary(screen.mItemConditions));

        screen.findViewById(R.id.viewButton).performClick();
        // The upload runs in the background, and the screen finishes within twenty seconds once it
        // is done.
        assertTrue(TestSupport.waitFor(screen::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Passing the share screen's result back is what makes the user screen list the new photo.
        shadowOf(user).receiveResult(toShare, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        // Stored under the user's code, where and when the EXIF says, in the storage region.
        RecyclerView mine = user.findViewById(R.id.recycleView);
        assertTrue(TestSupport.waitFor(() -> mine.getChildCount() == 1, 5000));
        List<ImageTask> shared = sharedBy(code);
        assertEquals(1, shared.size());
        ImageTask photo = shared.get(0);
        assertEquals(SYDNEY.getLatitude(), photo.getLat(), 1e-4);
        assertEquals(SYDNEY.getLongitude(), photo.getLng(), 1e-4);
        // The EXIF time carries no zone, so it is read in the device's default zone, and the
        // expected millis are built the same way.
        assertEquals(LocalDateTime.of(2026, 12, 13, 15, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), photo.getDateTaken());
        // startsWith allows text after the picked condition.
        assertTrue(photo.getConditions(), photo.getConditions().startsWith("cloudy"));
        assertTrue(stored(photo));
        // Others nearby see it in the feed for that weather.
        assertEquals(photo.getId(), nearby("viewer-" + System.nanoTime(), SYDNEY, photo.getConditions()).get(0).getId());
        // Removed after the nearby check, which used a fresh viewer id so that no earlier view on
        // this device hid the photo.
        assertTrue(delete(photo));
    }

    // ---- rules and error paths ----

    @Test
    public void shareScreenTurnsAwayPhotosItCannotPlaceOrDate() throws Exception {
        // Signed in, so the screen goes past the user check and reaches the photo checks.
        signIn("Noa");
        // No date in the EXIF: the photo is refused.
        PhotoShareActivity undated = Robolectric.buildActivity(PhotoShareActivity.class,
                share(Uri.fromFile(jpeg(null, SYDNEY.getLatitude(), SYDNEY.getLongitude())))).setup().get();
        // Refused on creation: the screen finishes at once and shows the invalid-photo toast.
        assertTrue(undated.isFinishing());
        assertEquals(undated.getString(R.string.invalid_photo_2), ShadowToast.getTextOfLatestToast());

        // Dated and placed, but no weather picked: nothing is sent, the conditions row asks for it.
        PhotoShareActivity screen = Robolectric.buildActivity(PhotoShareActivity.class,
                share(Uri.fromFile(jpeg(TAKEN, SYDNEY.getLatitude(), SYDNEY.getLongitude())))).setup().get();
        assertTrue(TestSupport.waitFor(() -> "Sydney".equals(summary(screen.mItemLocation)), 5000));
        screen.findViewById(R.id.viewButton).performClick();
        // The conditions row's title gets an animation as the prompt.
        assertNotNull(screen.mItemConditions.findViewById(android.R.id.title).getAnimation());
        // Waits half a second on a condition that never holds, giving the screen time to finish if
        // it were going to.
        TestSupport.waitFor(() -> false, 500);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void likesReportsAndDeletesOfASharedPhoto() throws Exception {
        String owner = signIn("Leo");
        // Uploaded at Lisbon in rain, by day; 0 means success.
        assertEquals(0, upload(owner, LISBON, "rain", false));
        ImageTask photo = sharedBy(owner).get(0);
        String viewer = "viewer-" + System.nanoTime();

        // A like counts once and can be taken back.
        service().setLikeStatus(viewer, photo.getId(), true);
        // setLikeStatus takes no callback, so the total is polled through the nearby list, each
        // poll running a new query.
        assertTrue(TestSupport.waitFor(() -> nearby(viewer, LISBON, "rain").get(0).getTotalLiked() == 1, 5000));
        assertTrue(nearby(viewer, LISBON, "rain").get(0).isLiked());
        service().setLikeStatus(viewer, photo.getId(), false);
        assertTrue(TestSupport.waitFor(() -> nearby(viewer, LISBON, "rain").get(0).getTotalLiked() == 0, 5000));
        // Seen on this device, it is not offered here again.
        service().likePhoto(viewer, photo.getId());
        // likePhoto records the photo in LocationRepository on this device, after which nearby
        // lists here skip it for any viewer.
        assertTrue(TestSupport.waitFor(() -> LocationRepository.getInstance().hasPhoto(String.valueOf(photo.getId())), 5000));
        assertTrue(nearby("someone-else", LISBON, "rain").isEmpty());

        // A report is sent; one the backend refuses (no such photo) is reported as failed.
        assertTrue(this.<Boolean>await(done -> service().reportPhoto(viewer, photo.getId(), 1, done::accept)));
        // An id with no photo is refused by the backend, and the callback receives false.
        assertFalse(this.<Boolean>await(done -> service().reportPhoto(viewer, -5, 1, done::accept)));

        // Deleting takes it from the storage and the backend; a second delete fails.
        assertTrue(stored(photo));
        assertTrue(delete(photo));
        // After the delete, the HEAD request no longer finds the object.
        assertFalse(stored(photo));
        assertTrue(sharedBy(owner).isEmpty());
        // Already gone, so a second delete answers false.
        assertFalse(delete(photo));
    }

    @Test
    public void referralCodeGivesBothUsersTheirMonths() throws Exception {
        String ownerCode = signIn("Ivy");
        String owner = UserCache.getInstance().getUserId();
        // Signing in the second user replaces the first in UserCache, so each id is read right
        // after its own signIn.
        signIn("Sam");
        String friend = UserCache.getInstance().getUserId();
        // The friend enters the owner's code, and a first entry succeeds.
        assertTrue(this.<Boolean>await(done -> service().enterReferralCode(ownerCode, friend, 1, 2, done::accept)));
        // A code the backend refuses (the friend has entered one) is reported as failed.
        assertFalse(this.<Boolean>await(done -> service().enterReferralCode(ownerCode, friend, 1, 2, done::accept)));

        // The friend gets a month from now, the owner two and one more referral.
        UserInfo info = userInfo(friend);
        assertTrue(info.hasEnteredCode());
        // One day in milliseconds; the L keeps the product a long.
        long day = 24 * 3600 * 1000L;
        // Between 27 and 32 days from now brackets one month of any length, with some slack.
        assertTrue(info.getReferralExpired() > System.currentTimeMillis() + 27 * day);
        assertTrue(info.getReferralExpired() < System.currentTimeMillis() + 32 * day);
        UserInfo ownerInfo = userInfo(owner);
        assertEquals(1, ownerInfo.getTotalReferralCode());
        // More than 58 days ahead, meaning at least two months from now.
        assertTrue(ownerInfo.getReferralExpired() > System.currentTimeMillis() + 58 * day);
    }
}
