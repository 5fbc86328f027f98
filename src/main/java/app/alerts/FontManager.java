/*
 * Maps short style keys to font files under assets/fonts and loads each one as a Typeface, caching
 * it by key in a static map so later calls reuse it. init must be called with a context first;
 * until then getInstance returns null.
 */
package app.alerts;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontManager {
    private Context context;
    private static HashMap<String, String> fontPaths = new HashMap<>();
    private static HashMap<String, Typeface> typefaceCache;
    private static FontManager instance;

    static {
        typefaceCache = new HashMap<>();
        fontPaths.put("regular", "fonts/SF-UI-Text-Regular.otf");
        fontPaths.put("bold", "fonts/SF-UI-Text-Bold.otf");
        fontPaths.put("semibold", "fonts/SF-UI-Text-Semibold.otf");
        fontPaths.put("light", "fonts/SF-UI-Text-Light.otf");
        fontPaths.put("medium", "fonts/SF-UI-Text-Medium.otf");
        fontPaths.put("ultralight", "fonts/SF-UI-Display-Ultralight.otf");
        fontPaths.put("thin", "fonts/SF-UI-Display-Thin.otf");
    }

    private FontManager(Context context) {
        this.context = context;
    }

    public static FontManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new FontManager(context);
        }
    }

    public String getFontPath(String key) {
        return fontPaths.get(key);
    }

    public String getRegularFontPath() {
        return getFontPath("regular");
    }

    /**
     * The first request for a key loads the file from assets and stores it in the cache; later
     * requests return the cached object. A key missing from fontPaths gives a null path here.
     */
    public Typeface getTypeface(String key) {
        AssetManager am = context.getAssets();
        if (!typefaceCache.containsKey(key)) {
            Typeface tf = Typeface.createFromAsset(am, getFontPath(key));
            typefaceCache.put(key, tf);
            return tf;
        }
        return typefaceCache.get(key);
    }
}
