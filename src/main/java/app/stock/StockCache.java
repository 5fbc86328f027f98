/*
 * Stores stock image links and their fetch times in a private SharedPreferences file, with one
 * pair of entries per token. getInstance lazily creates one shared instance using the context held
 * by WeatherConfig. Writes use apply, so they update memory at once and reach disk in the
 * background.
 */
package app.stock;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.WeatherConfig;

public class StockCache {
    public static StockCache instance;
    private SharedPreferences prefs;

    public StockCache(Context context) {
        prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
    }

    public static StockCache getInstance() {
        if (instance == null) {
            instance = new StockCache(WeatherConfig.requireInstance().getContext());
        }
        return instance;
    }

    /**
     * Clear all cached links.
     */
    public void clear2() {
        prefs.edit().clear().apply();
    }

    public String getPrefsName() {
        return "stock_link_file";
    }

    /**
     * Returns defLink when no link has been stored under this token.
     */
    public String getStockLink(String token, String defLink) {
        return prefs.getString("key_stock_" + token, defLink);
    }

    /**
     * Returns defValue, which StockFetcher passes as 0, when no fetch time has been stored for the
     * token.
     */
    public long getFetchTime(String token, long defValue) {
        return prefs.getLong("key_get_stock_at_" + token, defValue);
    }

    public void putStockLink(String token, String stockLink) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("key_stock_" + token, stockLink);
        editor.apply();
    }

    public void putFetchTime(String token, long fetchTime) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("key_get_stock_at_" + token, fetchTime);
        editor.apply();
    }
}
