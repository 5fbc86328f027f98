/*
 * Adapter with a fixed four-row list for the watch main screen, one row per section, each with its
 * own holder class. Because the view type equals the position, every row has its own type, so
 * RecyclerView never reuses a holder for another section. All holders are built with the place and
 * bound to the same WeatherData.
 */
package mobi.meldalio.weather.wearos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseHolder2;
import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.adapter.holder.ConditionsHolder;
import mobi.meldalio.weather.wearos.adapter.holder.DailyHolder;
import mobi.meldalio.weather.wearos.adapter.holder.DetailHolder;
import mobi.meldalio.weather.wearos.adapter.holder.PoweredHolder;
import weather.model.Location2;
import weather.model.WeatherData;

/**
 * The sections of the watch's main screen for one place's forecast: the current conditions, the
 * days, the details and the data source.
 */
public final class WeatherAdapter extends RecyclerView.Adapter<BaseHolder2<WeatherData>> {

    private static final int TYPE_CONDITIONS = 0;
    private static final int TYPE_DAILY = 1;
    private static final int TYPE_DETAIL = 2;
    private static final int TYPE_POWERED = 3;

    private final Context context;
    private final Location2 place;
    private final WeatherData weather;

    public WeatherAdapter(Context context, Location2 place, WeatherData weather) {
        this.context = context;
        this.place = place;
        this.weather = weather;
    }

    @Override
    public int getItemCount() {
        // Always four rows, whatever the forecast holds.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is conditions, 1 daily, 2 detail and 3 powered, matching the TYPE_ constants.
        return position;
    }

    @NonNull
    @Override
    public BaseHolder2<WeatherData> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_CONDITIONS) {
            return new ConditionsHolder(place, inflater.inflate(R.layout.wear_conditions_item, parent, false));
        } else if (viewType == TYPE_DAILY) {
            return new DailyHolder(context, place, inflater.inflate(R.layout.wear_daily_item, parent, false));
        } else if (viewType == TYPE_DETAIL) {
            return new DetailHolder(context, place, inflater.inflate(R.layout.wear_detail_item, parent, false));
        }
        // Every other type, including 3, falls through to the data-source row.
        View view = inflater.inflate(R.layout.wear_powered_item, parent, false);
        return new PoweredHolder(place, view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder2<WeatherData> holder, int position) {
        // Every row gets the same forecast object; the position only chose the holder.
        holder.bindData(weather);
    }
}
