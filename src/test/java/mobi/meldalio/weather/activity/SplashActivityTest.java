/*
 * Tests the first-launch flow of SplashActivity under Robolectric: a new user pages through the
 * welcome pager, enters a name and lands on MainActivity; a user who has finished setup is sent
 * straight on; each launch schedules background work. Every test starts from a freshly initialised
 * WorkManager and ends by resetting shared singletons, so setup state, stored names and scheduled
 * jobs do not carry from one test to the next.
 */
package mobi.meldalio.weather.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.user.LocaleProvider;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.TestSupport;
import mobi.meldalio.weather.reciver.DailyNotificationReceiver;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        // As the manifest's startup provider does before the launcher starts.
        TestSupport.initWorkManager();
    }

    @After
    public void tearDown() {
        // Clears the singletons the activity writes, such as the setup flag and the user name, so
        // each test starts as a new install.
        TestSupport.resetSingletons();
    }

    @Test
    public void newUserIsWelcomedAndSetupOpensMainScreen() {
        TestSupport.startServers();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = splash.findViewById(R.id.viewPager);
        assertEquals("Welcome", ((TextView) splash.findViewById(R.id.tvTitle)).getText().toString());
        // Nothing has been launched yet, because a new user has to finish the welcome pages first.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Swiped on, the second page shows its own title.
        pager.setCurrentItem(1, false);
        // The ViewPager keeps neighbouring pages attached as children. Each child's title is
        // checked, and the test passes only if the visible one holds the second page's title.
        boolean secondShown = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = pager.getChildAt(i).findViewById(R.id.tvTitle);
            secondShown |= title.isShown() && splash.getString(R.string.welcome_page_2_title).contentEquals(title.getText());
        }
        assertTrue(secondShown);

        // The last page takes the name; Get started finishes the setup.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        // The last page's name field may not be in the hierarchy right after the jump, so this
        // waits up to 2000 ms for it to appear.
        TestSupport.waitFor(() -> splash.findViewById(R.id.etName) != null, 2000);
        ((EditText) splash.findViewById(R.id.etName)).setText("Alex");
        splash.findViewById(R.id.btnGetStart).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SplashActivity.isSetupCompleted());
        assertEquals("Alex", LocaleProvider.getInstance().getUserName());
    }

    @Test
    public void setUpUserGoesStraightToMainScreen() {
        // An activity that was only built serves as the Context to mark setup done before the real
        // launch.
        SplashActivity.completeSetup(Robolectric.buildActivity(SplashActivity.class).get());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first started activity is taken off the queue without being checked; the assertions
        // below apply to the second one.
        shadowOf(splash).getNextStartedActivity();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void freshStartSchedulesTheBackgroundWorkOnce() throws Exception {
        TestSupport.startServers();
        Context app = RuntimeEnvironment.getApplication();
        // Two launches in a row; the job and alarm counts below must still be one each.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Each launch schedules again, replacing each job.
        Robolectric.buildActivity(SplashActivity.class).setup();
        for (String name : new String[]{"TodayWeather", "worker_location_update"}) {
            // Counts only unfinished work under each unique name. Exactly one means the second
            // launch replaced the first job instead of adding a second one.
            assertEquals(name, 1, WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().stream()
                    .filter(work -> !work.getState().isFinished()).count());
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The single alarm's PendingIntent must target DailyNotificationReceiver, read from the
        // intent Robolectric saved for it.
        assertEquals(DailyNotificationReceiver.class.getName(),
                shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent().getComponent().getClassName());
    }
}
