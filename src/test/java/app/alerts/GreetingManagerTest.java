/*
 * Checks GreetingManager's once-per-period greeting against the device clock and the name held by
 * LocaleProvider. getGreeting returns the text, or null once it has been shown. updateGreeting
 * marks it shown, updateGreetingIfDue moves to the clock's current period, and refreshGreeting
 * rebuilds it right away. The saved zone and singletons are restored after each test.
 */
package app.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.user.LocaleProvider;
import mobi.meldalio.weather.TestSupport;

/** The page title's greeting: once a period (morning, afternoon, evening), by the user's name. */
@RunWith(RobolectricTestRunner.class)
public class GreetingManagerTest {

    /**
     * Read before deviceClockAt changes the zone, so tearDown can put it back.
     */
    private final String savedZone = System.getProperty("user.timezone");

    @After
    public void tearDown() {
        TestSupport.restoreDeviceZone(savedZone);
        TestSupport.resetSingletons();
    }


    @Test
    public void greetsByNameOncePerPeriod() {
        LocaleProvider.getInstance().setUserName("Alex");
        GreetingManager greetings = GreetingManager.getInstance();
        // 09:00 falls in the morning period.
        TestSupport.deviceClockAt(9);
        assertEquals("Good morning, Alex!", greetings.getGreeting());
        // Shown once: later in the morning there is none.
        greetings.updateGreeting();
        assertNull(greetings.getGreeting());
        TestSupport.deviceClockAt(14);
        // At 14:00 the period has changed, so a greeting is due again.
        greetings.updateGreetingIfDue();
        assertEquals("Good afternoon, Alex!", greetings.getGreeting());
        TestSupport.deviceClockAt(20);
        greetings.updateGreetingIfDue();
        // In the evening, with a name set, the words are "Hi" rather than "Good evening".
        assertEquals("Hi, Alex!", greetings.getGreeting());
        // A new name greets again at once, whatever was shown.
        LocaleProvider.getInstance().setUserName("Sam");
        // The name changes within the same evening period, so only refreshGreeting, not
        // updateGreetingIfDue, makes it greet again.
        greetings.refreshGreeting();
        assertEquals("Hi, Sam!", greetings.getGreeting());
    }

    @Test
    public void withoutANameOnlyTheGreetingWords() {
        GreetingManager greetings = GreetingManager.getInstance();
        TestSupport.deviceClockAt(9);
        // Trimmed, because without a name the text may carry surrounding whitespace.
        assertEquals("Good morning", greetings.getGreeting().trim());
        TestSupport.deviceClockAt(22);
        greetings.updateGreetingIfDue();
        // At 22:00 with no name there is no greeting, and refreshing does not produce one either.
        assertNull(greetings.getGreeting());
        greetings.refreshGreeting();
        assertNull(greetings.getGreeting());
    }
}
