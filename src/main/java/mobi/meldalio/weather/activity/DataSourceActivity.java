/*
 * The data source picker. Three fixed provider arrays are flattened into one list of section
 * headers and rows, leaving out providers that the source map switches off, and the list is shown
 * in a RecyclerView through DataSourceAdapter. The static helpers can also serve other screens:
 * isProviderDisabled applies the map's off flags, and getSourceSummary maps each provider to its
 * display name, including providers this screen never lists.
 */
package mobi.meldalio.weather.activity;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Map;

import app.common.WeatherProvider;
import datasource.DataSourceConfig;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.adapter.DataSourceAdapter;

/**
 * Weather data source screen: the providers in three sections (worldwide, premium, regional),
 * each row with a live sample; a tap switches the app to that provider (DataSourceAdapter).
 * Providers that the source map turns off are left out.
 */
public class DataSourceActivity extends BaseActivity {

    /**
     * Rows follow array order, and the first worldwide entry is the same constant as
     * DEFAULT_DATA_SOURCE, so a new install's source heads the list. A provider missing from all
     * three arrays never appears here, whatever the map says.
     */
    private static final WeatherProvider[] WORLDWIDE = {WeatherProvider.TODAY_WEATHER_FLEX, WeatherProvider.OPENMETEO,
            WeatherProvider.YRNO, WeatherProvider.OPEN_WEATHER_MAP, WeatherProvider.WEATHER_BIT, WeatherProvider.FORECA,
            WeatherProvider.AERIS, WeatherProvider.WEATHER_NEWS, WeatherProvider.TODAY_WEATHER, WeatherProvider.ECMWF,
            WeatherProvider.CMA, WeatherProvider.DWD, WeatherProvider.KNMI, WeatherProvider.JMA, WeatherProvider.WEATHER_API,
            WeatherProvider.VISUAL_CROSSING};

    private static final WeatherProvider[] PREMIUM = {WeatherProvider.APPLE_WEATHERKIT, WeatherProvider.FORECAST_IO,
            WeatherProvider.ACCUWEATHER, WeatherProvider.HERE_NEW_NEW, WeatherProvider.THE_WEATHER_CHANNEL,
            WeatherProvider.WEATHER_COMPANY_DATA, WeatherProvider.WEATHER_UNDERGROUND};

    private static final WeatherProvider[] REGIONAL = {WeatherProvider.NATIONAL_WEATHER_SERVICE_OFFICIAL,
            WeatherProvider.NATIONAL_WEATHER_SERVICE, WeatherProvider.WEATHER_CA, WeatherProvider.BOM, WeatherProvider.SMHI,
            WeatherProvider.METEOSWISS, WeatherProvider.METEO_FRANCE, WeatherProvider.AEMET, WeatherProvider.DMI,
            WeatherProvider.METIE, WeatherProvider.FMI};

    /**
     * The source map holds provider names with an on/off flag; a provider that is missing from it,
     * or a missing map, counts as on.
     */
    public static boolean isProviderDisabled(Map<String, Boolean> sourceMap, WeatherProvider provider) {
        // Only an explicit false hides a provider: a true value, a null value or no entry leaves
        // it shown. Keys are matched against the enum constant's name(), so they must be spelled
        // exactly like the constants.
        return sourceMap != null && Boolean.FALSE.equals(sourceMap.get(provider.name()));
    }

    /** The provider's name as the settings show it. */
    public static String getSourceSummary(Context context, WeatherProvider provider) {
        // A switch on a null enum would throw NullPointerException, so null is answered with an
        // empty string first.
        if (provider == null) {
            return "";
        }
        // Grouped cases fall through to one shared label, so several constants can show the same
        // name.
        switch (provider) {
            case FORECAST_IO:
                return context.getString(R.string.source_darksky);
            case APPLE_WEATHERKIT:
                return context.getString(R.string.source_apple);
            case ECMWF:
                return context.getString(R.string.source_ecmwf);
            case CMA:
                return context.getString(R.string.source_cma);
            case KNMI:
                return context.getString(R.string.source_knmi);
            case WEATHER_API:
                return context.getString(R.string.source_weather_api);
            case VISUAL_CROSSING:
                return context.getString(R.string.source_visual_crossing);
            case WEATHER_UNDERGROUND:
                return context.getString(R.string.source_weather_underground);
            case HERE:
            case HERE_NEW_NEW:
                return context.getString(R.string.source_here);
            case THE_WEATHER_CHANNEL:
            case WEATHER_COMPANY_DATA:
                return context.getString(R.string.source_weather_dot_com);
            case ACCUWEATHER:
            case ACCUWEATHER_72:
                return context.getString(R.string.source_accuweather_dot_com);
            case YRNO:
            case YRNO_OLD:
                return context.getString(R.string.source_yr_no);
            case FORECA:
                return context.getString(R.string.source_foreca);
            case AERIS:
                return context.getString(R.string.source_aeris);
            case OPEN_WEATHER_MAP:
            case RADAR_OPEN_WEATHERMAP:
                return context.getString(R.string.source_openweathermap);
            case JMA:
                return context.getString(R.string.source_jma);
            case WEATHER_BIT:
                return context.getString(R.string.source_weather_bit);
            case NATIONAL_WEATHER_SERVICE_OFFICIAL:
                return context.getString(R.string.national_weather_service);
            case NATIONAL_WEATHER_SERVICE:
            case NATIONAL_WEATHER_SERVICE_OLD:
                return context.getString(R.string.source_weather_gov);
            case TODAY_WEATHER:
                return context.getString(R.string.source_xiaomi);
            case SMHI:
                return context.getString(R.string.source_smhi);
            case WEATHER_CA:
                return context.getString(R.string.source_weather_ca);
            case BOM:
                return context.getString(R.string.source_weather_bom);
            case DWD:
                return context.getString(R.string.source_dwd);
            case METEOSWISS:
                return context.getString(R.string.source_meteo_swiss);
            case WEATHER_NEWS:
                return context.getString(R.string.source_weathernews);
            case METEO_FRANCE:
                return context.getString(R.string.source_meteo_france);
            case AEMET:
                return context.getString(R.string.source_aemet);
            case DMI:
                return context.getString(R.string.source_dmi);
            case METIE:
                return context.getString(R.string.source_metie);
            case OPENMETEO:
                return context.getString(R.string.source_open_meteo);
            case FMI:
                return context.getString(R.string.source_fmi);
            // Radar constants are mapped as well, so this switch covers more constants than the
            // picker lists.
            case RADAR_DEFAULT:
                return context.getString(R.string.source_noaa);
            // Any constant without its own case, including one added to the enum later, gets the
            // source_todayweather label instead of failing.
            default:
                // TODAY_WEATHER_FLEX, TODAY_WEATHER_WUNDER, TODAY_WEATHER_ACCU, TODAY_WEATHER_NEW
                return context.getString(R.string.source_todayweather);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.data_source_activity;
    }

    @Override
    protected int getTitleResId() {
        return R.string.data_source;
    }

    @Override
    protected void initViews() {
        // The map is read once, when the screen is created, so a later change to it shows only
        // after the screen is opened again.
        Map<String, Boolean> sourceMap = MainActivity.getWeatherSourceMap();
        // DataSourceConfig.header and DataSourceConfig.source build the two kinds of entry that
        // share this one flat list.
        ArrayList<DataSourceConfig> items = new ArrayList<>();
        addSection(items, getString(R.string.worldwide_sources), WORLDWIDE, sourceMap);
        addSection(items, getString(R.string.premium_sources), PREMIUM, sourceMap);
        addSection(items, getString(R.string.regional_sources), REGIONAL, sourceMap);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new DataSourceAdapter(this, items));
    }

    private static void addSection(ArrayList<DataSourceConfig> items, String title, WeatherProvider[] providers,
                                   Map<String, Boolean> sourceMap) {
        // The header is added even when every provider in the section is switched off, so a
        // section can appear with no rows.
        items.add(DataSourceConfig.header(title));
        for (WeatherProvider provider : providers) {
            // For example, if the map turns off two of the seven premium providers, the premium
            // section gets its header followed by the other five rows, in array order.
            if (!isProviderDisabled(sourceMap, provider)) {
                items.add(DataSourceConfig.source(provider));
            }
        }
    }
}
