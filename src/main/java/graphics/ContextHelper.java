/*
 * Builds a context for code without an activity whose resources use the locale held by
 * LocaleManager, by copying the base context's configuration and changing only its locale.
 */
package graphics;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import app.graphics.LocaleManager;

/**
 * Gives code that runs outside an activity (receivers) a context in the app's chosen language.
 */
public class ContextHelper {

    /**
     * A context whose resources use LocaleManager's locale; the given context when no locale is
     * chosen.
     */
    public static Context wrap(Context context) {
        Locale locale = LocaleManager.getInstance().getLocale();
        if (locale == null) {
            return context;
        }
        // The configuration is copied first, so the base context's own configuration is left as it
        // was.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
