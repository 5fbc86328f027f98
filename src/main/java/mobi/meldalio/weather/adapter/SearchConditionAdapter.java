/*
 * Offers a fixed, localized list of weather conditions to pick from, optionally headed by an entry
 * with an empty code that uses the all_conditions label, and narrows it with a text filter. The
 * constructor builds the list once. filter keeps a snapshot of the full list and swaps the shown
 * list for a filtered copy. Binding and click lookup both read the shown list, so positions stay
 * in step with the rows on screen. A click on a row goes through the inner holder to the
 * OnConditionClickListener given at construction.
 */
package mobi.meldalio.weather.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.Iterator;

import search.WeatherCondition;

import mobi.meldalio.weather.R;

import holder.BaseHolder;

public class SearchConditionAdapter extends RecyclerView.Adapter<BaseHolder> {
    private Context context;
    /**
     * The list currently shown: the built list at first, later a filtered copy, or the very same
     * object as allConditions once the filter is emptied.
     */
    private ArrayList<WeatherCondition> conditions;
    /**
     * Null until the first filter call, then a snapshot of the full list that every later filter
     * starts from.
     */
    private ArrayList<WeatherCondition> allConditions;
    private OnConditionClickListener listener;

    public SearchConditionAdapter(Context context, boolean showAll, OnConditionClickListener listener) {
        this.listener = listener;
        this.context = context;
        conditions = buildConditions(context, showAll);
    }

    /**
     * Creates a new object for each entry in a fixed order, pairing a code string with a name from
     * string resources. With showAll the empty-code entry comes first, which shifts every other
     * entry's position by one.
     */
    private ArrayList<WeatherCondition> buildConditions(Context context, boolean showAll) {
        ArrayList<WeatherCondition> conditions = new ArrayList<>();
        WeatherCondition weatherCondition = new WeatherCondition();
        if (showAll) {
            weatherCondition.setCode("");
            weatherCondition.setName(context.getString(R.string.all_conditions));
            conditions.add(weatherCondition);
        }

        weatherCondition = new WeatherCondition();
        weatherCondition.setCode("clear-day");
        weatherCondition.setName(context.getString(R.string.clear));
        conditions.add(weatherCondition);

        weatherCondition = new WeatherCondition();
        weatherCondition.setCode("partly-cloudy-day");
        weatherCondition.setName(context.getString(R.string.partly_cloudy));
        conditions.add(weatherCondition);

        weatherCondition = new WeatherCondition();
        weatherCondition.setCode("cloudy");
        weatherCondition.setName(context.getString(R.string.cloudy));
        conditions.add(weatherCondition);

        weatherCondition = new WeatherCondition();
        weatherCondition.setCode("rain");
        weatherCondition.setName(context.getString(R.string.rain));
        conditions.add(weatherCondition);

        weatherCondition = new WeatherCondition();
        weatherCondition.setCode("sleet");
        weatherCondition.setName(context.getString(R.string.sleet));
        conditions.add(weatherCondition);

        weatherCondition = new WeatherCondition();
        weatherCondition.setCode("hail");
        weatherCondition.setName(context.getString(R.string.hail));
        conditions.add(weatherCondition);

        weatherCondition = new WeatherCondition();
        weatherCondition.setCode("snow");
        weatherCondition.setName(context.getString(R.string.snow));
        conditions.add(weatherCondition);

        weatherCondition = new WeatherCondition();
        weatherCondition.setCode("thunderstorm");
        weatherCondition.setName(context.getString(R.string.thunderstorm));
        conditions.add(weatherCondition);

        weatherCondition = new WeatherCondition();
        weatherCondition.setCode("tornado");
        weatherCondition.setName(context.getString(R.string.tornado));
        conditions.add(weatherCondition);

        weatherCondition = new WeatherCondition();
        weatherCondition.setCode("hot");
        weatherCondition.setName(context.getString(R.string.hot));
        conditions.add(weatherCondition);

        weatherCondition = new WeatherCondition();
        weatherCondition.setCode("cold");
        weatherCondition.setName(context.getString(R.string.cold));
        conditions.add(weatherCondition);

        weatherCondition = new WeatherCondition();
        weatherCondition.setCode("smoke");
        weatherCondition.setName(context.getString(R.string.smoke));
        conditions.add(weatherCondition);

        weatherCondition = new WeatherCondition();
        weatherCondition.setCode("dust");
        weatherCondition.setName(context.getString(R.string.dust));
        conditions.add(weatherCondition);

        weatherCondition = new WeatherCondition();
        weatherCondition.setCode("hurricane");
        weatherCondition.setName(context.getString(R.string.hurricane));
        conditions.add(weatherCondition);

        weatherCondition = new WeatherCondition();
        weatherCondition.setCode("frigid");
        weatherCondition.setName(context.getString(R.string.frigid));
        conditions.add(weatherCondition);

        return conditions;
    }

    @Override
    public int getItemCount() {
        return conditions.size();
    }

    /**
     * Matching is a case-insensitive substring test on the display name, not the code. For names
     * 'Clear' and 'Rain', the filter 'RA' keeps only 'Rain'. An empty or null filter restores the
     * full list.
     */
    public void filter(String filter) {
        if (conditions != null) {
            if (allConditions == null) {
                allConditions = new ArrayList<>(conditions);
            }
            if (TextUtils.isEmpty(filter)) {
                // Sharing the snapshot object is harmless here because the non-empty branch copies
                // it before removing anything.
                conditions = allConditions;
            } else {
                conditions = new ArrayList<>(allConditions);
                if (conditions.size() > 0) {
                    // Removing through the iterator prunes the copy without a
                    // ConcurrentModificationException.
                    for (Iterator<WeatherCondition> iterator = conditions.iterator(); iterator.hasNext(); ) {
                        WeatherCondition weatherCondition = iterator.next();
                        if (!weatherCondition.getName().toLowerCase().contains(filter.toLowerCase())) {
                            iterator.remove();
                        }
                    }
                }
            }
            // Notifies even when the result did not change, so every visible row is rebound.
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.bind(conditions.get(position));
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchConditionsHolder(context, LayoutInflater.from(context).inflate(R.layout.search_conditions_item, parent, false));
    }

    public interface OnConditionClickListener {
        void onConditionSelected(WeatherCondition condition, int position);
    }

    /**
     * An inner, non-static class, so it can reach the adapter's listener and the list currently
     * shown.
     */
    public class SearchConditionsHolder extends BaseHolder<WeatherCondition> {
        @BindView(R.id.tvConditions)
        TextView tvConditions;

        public SearchConditionsHolder(Context context, View v) {
            super(context, v);
        }

        @Override
        protected void onItemClick(View v, int position) {
            // Looks up the clicked item in the shown list. After filtering, the reported position
            // is the row's index in the filtered list, not in the full one.
            listener.onConditionSelected(conditions.get(position), position);
        }

        @Override
        public void bind(WeatherCondition item) {
            tvConditions.setText(item.getName());
        }
    }
}
