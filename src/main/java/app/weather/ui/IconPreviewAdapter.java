/*
 * Fills an icon-pack picker based on IconSetAdapter. Each pack's preview shows five fixed
 * conditions, and each icon is looked up for that pack and the current theme. A chosen item is
 * reported to the listener given in the constructor. Automatic icon mode is reported as off, so
 * every preview view has auto turned off before its icon is set. Three packs are also tinted with
 * the theme's primary text colour.
 */
package app.weather.ui;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;

import androidx.core.content.ContextCompat;

import app.alerts.AppSettings;

import java.util.ArrayList;

import app.common.PackType;
import app.common.ThemeMode;
import app.common.WeatherIconTables;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.adapter.IconSetAdapter;
import mobi.meldalio.weatherapi.view.WeatherIconView;

public class IconPreviewAdapter extends IconSetAdapter {

    private OnIconSelectedListener listener;

    public IconPreviewAdapter(Activity activity, ArrayList<PackType> data,
                              PackType selectedType, OnIconSelectedListener listener) {
        super(activity, data);
        this.listener = listener;
        // Sets the inherited selection after the super constructor has run.
        this.selectedPackType = selectedType;
    }

    @Override
    public boolean isIconAuto() {
        return false;
    }

    @Override
    public void onItemSelected(int type) {
        // The listener is used without a null check, so the constructor must receive a non-null
        // one.
        listener.onIconSelected(type);
    }

    @Override
    public void bindPreviewIcons(WeatherIconView clear, WeatherIconView clearNight,
                                 WeatherIconView partlyCloudy, WeatherIconView rain,
                                 WeatherIconView storm, PackType type) {
        ThemeMode theme = AppSettings.getInstance().getTheme();

        // isIconAuto returns false here, so this branch runs on every bind unless a subclass
        // overrides it.
        if (!isIconAuto()) {
            clear.setAuto(false);
            clearNight.setAuto(false);
            partlyCloudy.setAuto(false);
            rain.setAuto(false);
            storm.setAuto(false);
        }

        clear.setWeatherIcon(WeatherIconTables.getIconForPack("clear-day", type, theme));
        clearNight.setWeatherIcon(WeatherIconTables.getIconForPack("clear-night", type, theme));
        partlyCloudy.setWeatherIcon(WeatherIconTables.getIconForPack("partly-cloudy-day", type, theme));
        rain.setWeatherIcon(WeatherIconTables.getIconForPack("rain", type, theme));
        storm.setWeatherIcon(WeatherIconTables.getIconForPack("thunderstorm", type, theme));

        // These packs are tinted with the theme's primary text colour
        if (type == PackType.PACK_0 || type == PackType.PACK_5 || type == PackType.PACK_7) {
            // Resolves the theme attribute to a colour resource id, then to a colour, and recycles
            // the TypedArray once it has been read; getResourceId falls back to 0 when no resource
            // is found.
            TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{R.attr.textColorPrimary});
            int attributeResourceId = a.getResourceId(0, 0);
            int color = ContextCompat.getColor(context, attributeResourceId);
            a.recycle();
            // SRC_IN keeps each icon's shape and replaces its colours with the theme colour.
            clear.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            clearNight.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            partlyCloudy.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            rain.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            storm.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Receives the int code that the base adapter passes to onItemSelected.
     */
    public interface OnIconSelectedListener {
        void onIconSelected(int iconPackCode);
    }
}
