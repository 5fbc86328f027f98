/*
 * Runs the app under Robolectric the way a person at the device would, ending in a console dump
 * and a PNG. start and startWear differ only in their Config and default activity, and both hand
 * off to run. run applies the device properties, resolves the first activity and follows the
 * activities it starts. It can then do onboarding and the place search before it prints the
 * screen's texts and draws the window. settle is the shared pause: every UI action is followed by
 * it, so the main looper and background threads catch up before the next view lookup. startTile
 * does not use run and calls the tile service directly.
 */
package mobi.meldalio.weather.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.startup.InitializationProvider;

import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import entity.Place;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.MainActivity;

import mobi.meldalio.weather.wearos.WearTestSupport;
import r1.r3_2;
import s1.d0_2;
import standin.StandInServer;

/**
 * The start command's host: plays Android for the app. It starts the stand-in servers, boots the
 * activity the manifest marks as launcher (or the one named by -Dstart.activity) and follows the
 * activities it starts, then prints the texts on the screen and saves a PNG of the window to
 * target/start/screen.png. It is not part of the test suite.
 *
 * Device state it can set, as a phone's owner would: -Dstart.location=lat,lon (location on and
 * allowed, at that position), -Dstart.timezone=Zone/Id (the device's time zone),
 * -Dstart.country=CC (the country the network appears to be in), and
 * -Dstart.onboard=Name (goes through the welcome pages, types the name and taps Get started),
 * -Dstart.search=Text (on the main screen, adds the first place a search for the text finds),
 * -Dstart.account=name@example.org (a Google account on the device, which the photo screens'
 * sign-in uses).
 * startWear boots the Wear part's own start on a round watch screen; startTile plays the watch's
 * tile host.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // WorkManager starts as the manifest's startup provider starts it on a device.
        Robolectric.setupContentProvider(InitializationProvider.class, "mobi.meldalio.weather.androidx-startup");
        // An empty property means no activity was named, so launchIntent falls back to the
        // manifest's launcher query.
        run(System.getProperty("start.activity", ""));
    }

    @Test
    @Config(application = WearTestSupport.WatchApplication.class, qualifiers = "w227dp-h227dp-round-watch-hdpi")
    public void startWear() throws Exception {
        // Defaults to the Wear MainActivity by class name, so the launcher query is skipped unless
        // -Dstart.activity= is given empty.
        run(System.getProperty("start.activity", "mobi.meldalio.weather.wearos.activity.MainActivity"));
    }

    /**
     * As the watch's tile host: binds the tile service the manifest declares, asks for the tile
     * and for the resources it names, and saves the tile's image to target/start/tile.png.
     */
    @Test
    @Config(application = WearTestSupport.WatchApplication.class, qualifiers = "w227dp-h227dp-round-watch-hdpi")
    public void startTile() throws Exception {
        // StandInServer.start() is called here too because startTile does not go through run; its
        // return value is only printed.
        System.out.println("[start] stand-in servers at " + StandInServer.start());
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(d0_2.ACTION_BIND_TILE_PROVIDER).setPackage(app.getPackageName());
        // The first service in this package that answers the bind action is taken; with none,
        // get(0) throws IndexOutOfBoundsException.
        String name = app.getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo.name;
        // create() runs onCreate only; onBind is then called directly with the same intent,
        // standing in for the system's bind.
        Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), bind).create().get();
        d0_2.Binding tile = (d0_2.Binding) service.onBind(bind);
        // Takes the first timeline entry and expects its layout root to be an image; that image's
        // resourceId value is the key looked up among the resources' images on the next line.
        String imageId = tile.requestTile().get().proto.timeline.entries.get(0).layout.root.image.resourceId.value;
        r3_2 image = tile.requestResources().get().proto.images.get(imageId).inline;
        File png = new File("target/start/tile.png");
        // mkdirs creates target/start when it is missing; its false result when the folder already
        // exists is ignored.
        png.getParentFile().mkdirs();
        // The inline bytes are written unchanged, with no decoding or re-encoding.
        Files.write(png.toPath(), image.data.toByteArray());
        System.out.println("[start] tile " + name + ": image " + imageId + ", " + image.widthPx + "x" + image.heightPx
                + " px, saved to " + png.getPath());
    }

    /**
     * Device state is set before any activity is built, so the first activity already sees the
     * location, zone, country and account as it is created.
     */
    private void run(String named) throws Exception {
        System.out.println("[start] stand-in servers at " + StandInServer.start());
        String country = System.getProperty("start.country", "");
        if (!country.isEmpty()) {
            System.setProperty("weather.standin.country", country);
        }
        String zone = System.getProperty("start.timezone", "");
        if (!zone.isEmpty()) {
            // This changes the JVM-wide default zone for the rest of the process; an unknown id
            // falls back to GMT, as TimeZone.getTimeZone does.
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(zone));
        }
        // An empty value leaves location off entirely; setLocation returns at once.
        setLocation(System.getProperty("start.location", ""));
        String account = System.getProperty("start.account", "");
        if (!account.isEmpty()) {
            // The type "com.google" is what makes the account show up when AccountManager is asked
            // for Google accounts by type.
            shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(account, "com.google"));
            System.out.println("[start] Google account on the device: " + account);
        }
        Intent intent = launchIntent(named);
        if (intent == null) {
            System.out.println("[start] no launcher activity is declared in the manifest");
            return;
        }
        Activity activity = null;
        String onboardName = System.getProperty("start.onboard", "");
        // At most five hops, so activities that keep starting one another can't loop forever; the
        // loop ends early when an activity starts nothing. For example, if the launcher activity
        // starts one other activity and that one starts nothing, the loop runs twice and activity
        // holds the second.
        for (int hop = 0; hop < 5 && intent != null; hop++) {
            System.out.println("[start] launching " + intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible, so its views
            // exist for onboard and printTexts.
            activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
            settle();
            // Onboarding is tried on each hop until an activity has the pager and the name field;
            // clearing onboardName afterwards stops later activities from being tried. The settle
            // lets the Get started tap take effect before the next started activity is read.
            if (!onboardName.isEmpty() && onboard(activity, onboardName)) {
                onboardName = "";
                settle();
            }
            // getNextStartedActivity removes the intent it returns, so each start is followed
            // once; an activity started by the onboarding tap is picked up here.
            intent = shadowOf(activity).getNextStartedActivity();
            // An intent with no component, such as an implicit one aimed at another app, can't be
            // turned into a class by classOf, so following stops at the current activity.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("[start] started outside the app: " + intent);
                intent = null;
            }
        }
        String search = System.getProperty("start.search", "");
        // The search runs only when the hops ended on the phone MainActivity. activity can't be
        // null here, because a non-null launch intent makes the loop run at least once.
        if (!search.isEmpty() && activity instanceof MainActivity) {
            addPlace((MainActivity) activity, search);
        }
        settle();
        // Lists only work that is still enqueued or running after the last settle; get() waits for
        // the query's result.
        for (WorkInfo work : WorkManager.getInstance(activity).getWorkInfos(WorkQuery.Builder
                .fromStates(Arrays.asList(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING)).build()).get()) {
            System.out.println("[start] WorkManager holds " + work.getTags() + ": " + work.getState());
        }
        System.out.println("[start] on screen: " + activity.getClass().getName());
        // The decor view is the window's root, so the texts and the picture include the toolbar
        // the app draws but not dialogs, which have windows of their own.
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        File png = new File("target/start/screen.png");
        png.getParentFile().mkdirs();
        // The bitmap takes the decor view's laid-out size. For start that is roughly 411x891 dp at
        // xxhdpi (3x), about 1233x2673 px; for the hdpi (1.5x) watch, 227 dp gives about 340 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Two frames a second apart, as a screen shows them: a fade that the first frame starts
        // (Fresco's, as an image appears) has ended by the second.
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] window saved to " + png.getPath());
    }

    /** Location services on, the app allowed to use them, and the device at the given point. */
    private static void setLocation(String latLon) {
        if (latLon.isEmpty()) {
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        // Both fine and coarse are granted, so whichever permission the app checks passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // There is no format check: the value must be two comma-separated decimals. "48.2, 16.4"
        // splits into "48.2" and " 16.4", which are trimmed and parsed. A missing second part
        // throws ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
        String[] parts = latLon.split(",");
        // The same point is fed to both the GPS and network providers, so the app finds it
        // whichever provider it asks.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
            location.setAccuracy(10);
            // Both the wall-clock time and the elapsed-realtime stamp are set to now, so the fix
            // looks fresh whichever clock its age is judged by.
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(location);
        }
        System.out.println("[start] device at " + latLon);
    }

    /** As a user would: pages to the last welcome page, types the name and taps Get started. */
    private static boolean onboard(Activity activity, String name) {
        // Ids are looked up by name at run time, so this can be called on any activity; where
        // nothing matches viewPager, false tells run to try again on the next activity.
        ViewPager pager = activity.findViewById(activity.getResources().getIdentifier("viewPager", "id", activity.getPackageName()));
        if (pager == null || pager.getAdapter() == null) {
            return false;
        }
        // Jumps to the last page without animation (false); with 4 pages this sets item 3,
        // skipping the earlier pages.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        // The settle lets the last page be laid out, so its name field exists before it is looked
        // up.
        settle();
        View page = activity.findViewById(activity.getResources().getIdentifier("etName", "id", activity.getPackageName()));
        // instanceof also rejects null, so a missing etName ends onboarding with false and leaves
        // it to be retried on a later activity.
        if (!(page instanceof EditText)) {
            return false;
        }
        ((EditText) page).setText(name);
        // The click runs the button's listener at once; any activity it starts is read by
        // getNextStartedActivity in run after the following settle.
        activity.findViewById(activity.getResources().getIdentifier("btnGetStart", "id", activity.getPackageName())).performClick();
        System.out.println("[start] onboarding done as " + name);
        return true;
    }

    /** As a user would: the drawer's add button, the search, the first place found, Add. */
    private static void addPlace(MainActivity main, String text) {
        // The toolbar is looked up inside slideContainer, so the drawer's toolbar is used rather
        // than any other view with the id toolbar.
        Toolbar drawerBar = main.findViewById(R.id.slideContainer).findViewById(R.id.toolbar);
        drawerBar.getMenu().performIdentifierAction(R.id.action_add, 0);
        // Robolectric records the started search activity instead of running it, so it is built by
        // hand on the next line from the recorded intent.
        IntentForResult toSearch = shadowOf(main).getNextStartedActivityForResult();
        Activity search = Robolectric.buildActivity(classOf(toSearch.intent), toSearch.intent).setup().get();
        ((EditText) search.findViewById(R.id.searchView)).setText(text);
        ListView list = search.findViewById(R.id.listView);
        // found stays -1 until a usable row appears, which also ends both loops early.
        int found = -1;
        // Results may arrive late, so up to five rounds of settle are tried, each advancing 10 s
        // of looper time. Rows whose id is "-1" are skipped: with rows of ids "-1" and "7", row 1
        // is chosen.
        for (int i = 0; i < 5 && found < 0; i++) {
            settle();
            for (int row = 0; row < list.getAdapter().getCount() && found < 0; row++) {
                if (!"-1".equals(((Place) list.getAdapter().getItem(row)).id)) {
                    found = row;
                }
            }
        }
        // With no result the search activity is left as it is and main receives nothing.
        if (found < 0) {
            System.out.println("[start] no place found for " + text);
            return;
        }
        shadowOf(list).performItemClick(found);
        settle();
        // A row tap may open a preview for a result. When it does, the preview's button is tapped
        // and its result is handed back to the search activity before the search's own result goes
        // to main.
        IntentForResult toPreview = shadowOf(search).getNextStartedActivityForResult();
        if (toPreview != null) {
            Activity preview = Robolectric.buildActivity(classOf(toPreview.intent), toPreview.intent).setup().get();
            preview.findViewById(R.id.btn).performClick();
            settle();
            // receiveResult calls the search activity's onActivityResult with the preview's result
            // code and data, as the system would on return.
            shadowOf(search).receiveResult(toPreview.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        }
        // The search's result code and intent are read as they stand, whether or not it has
        // finished, and main's onActivityResult is called with them.
        shadowOf(main).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        System.out.println("[start] place added from the search for " + text);
    }

    /**
     * Turns an explicit intent into its activity class. A class that is not an Activity throws
     * ClassCastException from asSubclass. A class that can't be found is rethrown as an unchecked
     * IllegalStateException, so the static helpers that call this need no throws clause.
     */
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A named activity is used as given, with no check that the manifest declares it. Otherwise
     * the first launcher activity the package manager lists is taken; null is returned only when
     * there is no name and no launcher entry.
     */
    private static Intent launchIntent(String named) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        if (!named.isEmpty()) {
            return new Intent().setClassName(pkg, named);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            return null;
        }
        // new Intent(main) keeps ACTION_MAIN and the launcher category, as a home screen's launch
        // intent carries them.
        return new Intent(main).setClassName(pkg, found.get(0).activityInfo.name);
    }

    /** Lets the main looper and the app's background work run for a while. */
    private static void settle() {
        // Each of the 20 rounds moves the main looper's clock on 500 ms and then sleeps 50 ms of
        // real time. One settle therefore advances 10 s of looper time and takes about 1 s of wall
        // time. The real sleep gives background threads time to post their results back.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it; the loop goes on, and each
                // later sleep then throws at once, so the remaining rounds only advance the
                // looper.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The texts a person would see: shown, and inside the window. */
    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped along with all its children, since they can't be
        // seen either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getGlobalVisibleRect is false for a view that lies wholly outside the window, such as
        // list rows scrolled off screen or ViewPager pages beside the current one.
        if (view instanceof TextView && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Trimmed, with newlines turned into spaces, so each text takes exactly one
                // console line.
                System.out.println("  | " + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
