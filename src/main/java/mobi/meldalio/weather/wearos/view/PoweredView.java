/*
 * Shows a "powered by" attribution line for the weather provider that supplied a WeatherData.
 * updatePowered compares the provider against a fixed chain of enum constants and picks a string
 * resource for each one. For most providers it makes the bound TextView visible and sets its text;
 * for two providers it hides the view instead. mTvPowered is filled in by PoweredView_ViewBinding,
 * so it must be bound before updatePowered runs.
 */
package mobi.meldalio.weather.wearos.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.BindView;

import mobi.meldalio.weather.R;

import app.common.WeatherProvider;
import text.TextFormatter;
import weather.model.Location2;
import weather.model.WeatherData;

/**
 * Header-less view in a grouped layout, as the null group title below shows; its only content is
 * the attribution TextView.
 */
public class PoweredView extends BaseView {

    /**
     * Bound by PoweredView_ViewBinding through a required-view lookup, so it is non-null once
     * binding has succeeded.
     */
    @BindView(R.id.tvPowered)
    TextView mTvPowered;

    public PoweredView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getGroupTitle() {
        // Returns null rather than a resource string, unlike SunView, so this view supplies no
        // group title.
        return null;
    }

    /**
     * Reads only w; the Location2 argument is not used by this method.
     */
    public final void updatePowered(Location2 context, WeatherData w) {
        // With no data the view keeps whatever visibility and text an earlier call left on it.
        if (w == null) {
            return;
        }

        // Each branch compares by identity, which is correct for enum constants. A provider that
        // matches no branch, including a null provider, changes nothing, so the previous text and
        // visibility stay.
        WeatherProvider attribution = w.getProvider();
        if (attribution == WeatherProvider.FORECAST_IO) {
            mTvPowered.setVisibility(VISIBLE);
            // Every single-line branch passes the same arguments to TextFormatter.formatText: the
            // powered-by string id, a fresh StringBuilder, a space separator and a per-provider
            // source string id. Only the last id differs between these branches.
            mTvPowered.setText(TextFormatter.formatText(resources, R.string.powered_by, new StringBuilder(), " ", R.string.source_darksky));
        } else if (attribution == WeatherProvider.AERIS) {
            mTvPowered.setVisibility(VISIBLE);
            mTvPowered.setText(TextFormatter.formatText(resources, R.string.powered_by, new StringBuilder(), " ", R.string.source_aeris));
        } else if (attribution == WeatherProvider.WEATHER_UNDERGROUND) {
            // Hidden without clearing the text, so an earlier provider's label stays set but is
            // not shown.
            mTvPowered.setVisibility(GONE);
        } else if (attribution == WeatherProvider.THE_WEATHER_CHANNEL || attribution == WeatherProvider.WEATHER_COMPANY_DATA) {
            mTvPowered.setVisibility(VISIBLE);
            mTvPowered.setText(TextFormatter.formatText(resources, R.string.powered_by, new StringBuilder(), " ", R.string.source_weather_dot_com));
        } else if (attribution == WeatherProvider.FORECA) {
            mTvPowered.setVisibility(VISIBLE);
            mTvPowered.setText(TextFormatter.formatText(resources, R.string.powered_by, new StringBuilder(), " ", R.string.source_foreca));
        } else if (attribution == WeatherProvider.ACCUWEATHER) {
            // Hidden in the same way as WEATHER_UNDERGROUND, with the old text left in place.
            mTvPowered.setVisibility(GONE);
        } else if (attribution == WeatherProvider.YRNO || attribution == WeatherProvider.YRNO_OLD) {
            mTvPowered.setVisibility(VISIBLE);
            mTvPowered.setText(TextFormatter.formatText(resources, R.string.powered_by, new StringBuilder(), " ", R.string.source_yr_no));
        } else if (attribution == WeatherProvider.HERE || attribution == WeatherProvider.HERE_NEW_NEW) {
            mTvPowered.setVisibility(VISIBLE);
            mTvPowered.setText(TextFormatter.formatText(resources, R.string.powered_by, new StringBuilder(), " ", R.string.source_here));
        } else if (attribution == WeatherProvider.OPEN_WEATHER_MAP) {
            mTvPowered.setVisibility(VISIBLE);
            mTvPowered.setText(TextFormatter.formatText(resources, R.string.powered_by, new StringBuilder(), " ", R.string.source_openweathermap));
        } else if (attribution == WeatherProvider.WEATHER_BIT) {
            mTvPowered.setVisibility(VISIBLE);
            mTvPowered.setText(TextFormatter.formatText(resources, R.string.powered_by, new StringBuilder(), " ", R.string.source_weather_bit));
        } else if (attribution == WeatherProvider.NATIONAL_WEATHER_SERVICE || attribution == WeatherProvider.NATIONAL_WEATHER_SERVICE_OFFICIAL) {
            mTvPowered.setVisibility(VISIBLE);
            // Built by string concatenation instead of formatText, because the label spans two
            // lines. The first line is "powered by" plus the service name, and the second line is
            // the source string.
            mTvPowered.setText(resources.getString(R.string.powered_by) + " " + resources.getString(R.string.national_weather_service) + '\n' + resources.getString(R.string.source_weather_gov));
        } else if (attribution == WeatherProvider.TODAY_WEATHER) {
            mTvPowered.setVisibility(VISIBLE);
            mTvPowered.setText(TextFormatter.formatText(resources, R.string.powered_by, new StringBuilder(), " ", R.string.source_xiaomi));
        } else if (attribution == WeatherProvider.SMHI) {
            mTvPowered.setVisibility(VISIBLE);
            // Two-line label built the same way as the National Weather Service branch.
            mTvPowered.setText(resources.getString(R.string.powered_by) + " " + resources.getString(R.string.source_smhi) + '\n' + resources.getString(R.string.smhi_se));
        } else if (attribution == WeatherProvider.WEATHER_CA) {
            mTvPowered.setVisibility(VISIBLE);
            mTvPowered.setText(TextFormatter.formatText(resources, R.string.powered_by, new StringBuilder(), " ", R.string.source_weather_ca));
        } else if (attribution == WeatherProvider.BOM) {
            mTvPowered.setVisibility(VISIBLE);
            mTvPowered.setText(TextFormatter.formatText(resources, R.string.powered_by, new StringBuilder(), " ", R.string.source_weather_bom));
        } else if (attribution == WeatherProvider.METEO_FRANCE) {
            mTvPowered.setVisibility(VISIBLE);
            mTvPowered.setText(TextFormatter.formatText(resources, R.string.powered_by, new StringBuilder(), " ", R.string.source_meteo_france));
        } else if (attribution == WeatherProvider.WEATHER_NEWS) {
            mTvPowered.setVisibility(VISIBLE);
            mTvPowered.setText(TextFormatter.formatText(resources, R.string.powered_by, new StringBuilder(), " ", R.string.source_weathernews));
        } else if (attribution == WeatherProvider.DWD) {
            mTvPowered.setVisibility(VISIBLE);
            mTvPowered.setText(TextFormatter.formatText(resources, R.string.powered_by, new StringBuilder(), " ", R.string.source_dwd));
        } else if (attribution == WeatherProvider.AEMET) {
            mTvPowered.setVisibility(VISIBLE);
            mTvPowered.setText(TextFormatter.formatText(resources, R.string.powered_by, new StringBuilder(), " ", R.string.source_aemet));
        } else if (attribution == WeatherProvider.DMI) {
            mTvPowered.setVisibility(VISIBLE);
            mTvPowered.setText(TextFormatter.formatText(resources, R.string.powered_by, new StringBuilder(), " ", R.string.source_dmi));
        } else if (attribution == WeatherProvider.METIE) {
            mTvPowered.setVisibility(VISIBLE);
            mTvPowered.setText(TextFormatter.formatText(resources, R.string.powered_by, new StringBuilder(), " ", R.string.source_metie));
        } else if (attribution == WeatherProvider.FMI) {
            mTvPowered.setVisibility(VISIBLE);
            mTvPowered.setText(TextFormatter.formatText(resources, R.string.powered_by, new StringBuilder(), " ", R.string.source_fmi));
        } else if (attribution == WeatherProvider.OPENMETEO) {
            mTvPowered.setVisibility(VISIBLE);
            mTvPowered.setText(TextFormatter.formatText(resources, R.string.powered_by, new StringBuilder(), " ", R.string.source_open_meteo));
        } else if (attribution == WeatherProvider.JMA) {
            mTvPowered.setVisibility(VISIBLE);
            mTvPowered.setText(TextFormatter.formatText(resources, R.string.powered_by, new StringBuilder(), " ", R.string.source_jma));
        } else if (attribution == WeatherProvider.METEOSWISS) {
            mTvPowered.setVisibility(VISIBLE);
            mTvPowered.setText(TextFormatter.formatText(resources, R.string.powered_by, new StringBuilder(), " ", R.string.source_meteo_swiss));
        } else if (attribution == WeatherProvider.APPLE_WEATHERKIT) {
            mTvPowered.setVisibility(VISIBLE);
            mTvPowered.setText(TextFormatter.formatText(resources, R.string.powered_by, new StringBuilder(), " ", R.string.source_apple));
        } else if (attribution == WeatherProvider.TODAY_WEATHER_WUNDER || attribution == WeatherProvider.TODAY_WEATHER_NEW || attribution == WeatherProvider.TODAY_WEATHER_FLEX || attribution == WeatherProvider.TODAY_WEATHER_ACCU) {
            mTvPowered.setVisibility(VISIBLE);
            mTvPowered.setText(TextFormatter.formatText(resources, R.string.powered_by, new StringBuilder(), " ", R.string.source_todayweather));
        }
    }

}
