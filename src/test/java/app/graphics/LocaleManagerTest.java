/*
 * Covers how LocaleManager turns the "prefLanguage" index into the app locale and into the
 * language tag on WeatherConfig, and how it matches the system locale to the tags in its list when
 * no valid index is set. Qualifiers change the system locale.
 */
package app.graphics;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.WeatherConfig;
import mobi.meldalio.weather.TestSupport;

/** The language setting (an index into the language list) and the system language. */
@RunWith(RobolectricTestRunner.class)
public class LocaleManagerTest {

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void chosenLanguageBecomesTheAppsLanguage() {
        Context app = RuntimeEnvironment.getApplication();
        // Index 9 in the language list is Brazilian Portuguese.
        PreferenceStore.getInstance().putString("prefLanguage", "9");
        // updateLocale applies the choice to the JVM default, the app's resource configuration and
        // the config's language tag.
        LocaleManager.getInstance().updateLocale();
        assertEquals(new Locale("pt", "BR"), Locale.getDefault());
        assertEquals(new Locale("pt", "BR"), app.getResources().getConfiguration().getLocales().get(0));
        // The config stores a hyphenated tag.
        assertEquals("pt-BR", WeatherConfig.requireInstance().getLanguage());
        // A number past the list means the system language.
        PreferenceStore.getInstance().putString("prefLanguage", "99");
        // Under Robolectric the system locale defaults to en-US.
        assertEquals(Locale.US, LocaleManager.getInstance().getLocale());
        assertEquals("en", LocaleManager.getInstance().getLanguageName());
    }

    @Test
    public void systemLanguageTakesTheListsTag() {
        // The qualifiers use Android's "-r" region form, and the second value is the tag
        // getLanguageName must return for each.
        String[][] cases = {
                {"pt-rBR", "pt-BR"},   // language and country
                {"iw-rIL", "iw"},      // the list keeps Hebrew's old code
                {"de-rAT", "de"},      // language alone
                {"es-rMX", "es-ES"},   // first tag of the language
                {"sw-rKE", "sw"}};     // not in the list
        for (String[] c : cases) {
            // Sets the system locale for that case.
            RuntimeEnvironment.setQualifiers(c[0]);
            assertEquals(c[0], c[1], LocaleManager.getInstance().getLanguageName());
        }
        // With true, the underscore splits the text into language and country.
        assertEquals(new Locale("zh", "TW"), LocaleManager.getInstance().getLocale("zh_TW", true));
        // With false, only the language, zh, is kept.
        assertEquals(new Locale("zh"), LocaleManager.getInstance().getLocale("zh-TW", false));
    }
}
