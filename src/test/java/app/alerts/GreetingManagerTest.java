package app.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.user.LocaleProvider;
import mobi.meldalio.weather.TestSupport;

/** The page title's greeting: once a period (morning, afternoon, evening), by the user's name. */
@RunWith(RobolectricTestRunner.class)
public class GreetingManagerTest {

    private final String savedZone = System.getProperty("user.timezone");

    @After
    public void tearDown() {
        if (savedZone != null) {
            System.setProperty("user.timezone", savedZone);
        } else {
            System.clearProperty("user.timezone");
        }
        TimeZone.setDefault(null);
        TestSupport.resetSingletons();
    }

    /** Makes the device's zone one whose clock now reads half past the hour. */
    private static void deviceClockAt(int hour) {
        double utc = (System.currentTimeMillis() % 86400000L) / 3600000.0;
        long minutes = Math.round((hour + 0.5 - utc) * 60);
        minutes = ((minutes % 1440) + 1440 + 720) % 1440 - 720;
        System.setProperty("user.timezone", String.format(Locale.ROOT, "GMT%s%02d:%02d",
                minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60));
        TimeZone.setDefault(null);
    }

    @Test
    public void greetsByNameOncePerPeriod() {
        LocaleProvider.getInstance().setUserName("Alex");
        GreetingManager greetings = GreetingManager.getInstance();
        deviceClockAt(9);
        assertEquals("Good morning, Alex!", greetings.getGreeting());
        // Shown once: later in the morning there is none.
        greetings.updateGreeting();
        assertNull(greetings.getGreeting());
        deviceClockAt(14);
        greetings.updateGreetingIfDue();
        assertEquals("Good afternoon, Alex!", greetings.getGreeting());
        deviceClockAt(20);
        greetings.updateGreetingIfDue();
        assertEquals("Hi, Alex!", greetings.getGreeting());
        // A new name greets again at once, whatever was shown.
        LocaleProvider.getInstance().setUserName("Sam");
        greetings.refreshGreeting();
        assertEquals("Hi, Sam!", greetings.getGreeting());
    }

    @Test
    public void withoutANameOnlyTheGreetingWords() {
        GreetingManager greetings = GreetingManager.getInstance();
        deviceClockAt(9);
        assertEquals("Good morning", greetings.getGreeting().trim());
        deviceClockAt(22);
        greetings.updateGreetingIfDue();
        assertNull(greetings.getGreeting());
        greetings.refreshGreeting();
        assertNull(greetings.getGreeting());
    }
}
