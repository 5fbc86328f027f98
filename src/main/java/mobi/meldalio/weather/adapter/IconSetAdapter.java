/*
 * Lists icon packs, one row per PackType in data, each with five sample icons looked up for the
 * current theme and a radio marking the pack in use. A tap hands the row's pack ordinal to
 * onItemSelected. It stores the pack in AppSettings and WeatherConfig, calls
 * WeatherApplication.refresh and rebinds every row, so only the new pack's radio stays checked.
 */
package mobi.meldalio.weather.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.alerts.AppSettings;
import app.common.PackType;
import app.common.ThemeMode;
import app.common.WeatherConfig;
import app.common.WeatherIconTables;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.WeatherApplication;
import mobi.meldalio.weatherapi.view.WeatherIconView;

/**
 * Icon pack list: each row shows five sample icons of one pack and a radio for the pack in use.
 * Picking a row makes that pack the app's icon pack.
 */
public class IconSetAdapter extends RecyclerView.Adapter<IconSetAdapter.IconSetHolder> {

    protected Activity context;
    protected ArrayList<PackType> data;
    /**
     * Starts as the stored icon pack. Each row compares its pack against it to set its radio, and
     * onItemSelected keeps it in step with the setting.
     */
    protected PackType selectedPackType;

    public IconSetAdapter(Activity activity, ArrayList<PackType> data) {
        this.context = activity;
        this.data = data;
        this.selectedPackType = AppSettings.getInstance().getIconPack();
    }

    /** Whether the sample icons keep the view's automatic mode. */
    public boolean isIconAuto() {
        return true;
    }

    /** type is the picked pack's ordinal in PackType. */
    public void onItemSelected(int type) {
        // The ordinal maps back through PackType.values(), so type must lie between 0 and
        // values().length - 1. A row tap always passes the ordinal of a pack taken from data.
        PackType pack = PackType.values()[type];
        // Picking the pack already in use stops here, so nothing is stored, refreshed or rebound.
        if (pack == selectedPackType) {
            return;
        }
        selectedPackType = pack;
        AppSettings.getInstance().setIconPack(pack);
        WeatherConfig.requireInstance().setPackType(pack);
        WeatherApplication.refresh();
        // Runs after selectedPackType is updated, so every rebound row compares against the new
        // pack and the old pack's radio unchecks.
        notifyDataSetChanged();
    }

    public void bindPreviewIcons(WeatherIconView clear, WeatherIconView clearNight,
                                 WeatherIconView partlyCloudy, WeatherIconView rain,
                                 WeatherIconView storm, PackType type) {
        // The theme is read on every bind, so the samples follow the current ThemeMode.
        ThemeMode theme = AppSettings.getInstance().getTheme();
        boolean auto = isIconAuto();
        clear.setAuto(auto);
        clearNight.setAuto(auto);
        partlyCloudy.setAuto(auto);
        rain.setAuto(auto);
        storm.setAuto(auto);

        // Each sample is the pack's icon for one fixed condition key: clear day, clear night,
        // partly cloudy day, rain and thunderstorm.
        clear.setWeatherIcon(WeatherIconTables.getIconForPack("clear-day", type, theme));
        clearNight.setWeatherIcon(WeatherIconTables.getIconForPack("clear-night", type, theme));
        partlyCloudy.setWeatherIcon(WeatherIconTables.getIconForPack("partly-cloudy-day", type, theme));
        rain.setWeatherIcon(WeatherIconTables.getIconForPack("rain", type, theme));
        storm.setWeatherIcon(WeatherIconTables.getIconForPack("thunderstorm", type, theme));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public IconSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IconSetHolder(LayoutInflater.from(context).inflate(R.layout.icon_set_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final IconSetHolder holder, int position) {
        final PackType type = data.get(position);
        // Rows are named by position, not by pack: the first row formats icon_set_name with 1, the
        // second with 2.
        holder.tvName.setText(context.getString(R.string.icon_set_name, position + 1));
        holder.radioButton.setChecked(type == selectedPackType);
        bindPreviewIcons(holder.clear, holder.clearNight, holder.partlyCloudy, holder.rain, holder.storm, type);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the pack's ordinal rather than the row position, so the pick is right
                // even when data lists packs in another order than PackType.
                onItemSelected(type.ordinal());
            }
        });
    }

    public static class IconSetHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final RadioButton radioButton;
        final WeatherIconView clear, clearNight, partlyCloudy, rain, storm;

        IconSetHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvIconSetName);
            radioButton = view.findViewById(R.id.radioButton);
            clear = view.findViewById(R.id.ivClear);
            clearNight = view.findViewById(R.id.ivClearNight);
            partlyCloudy = view.findViewById(R.id.ivPartlyCloudy);
            rain = view.findViewById(R.id.ivRain);
            storm = view.findViewById(R.id.ivStorm);
        }
    }
}
