/*
 * Pollen card for grass, trees and ragweed, loaded asynchronously through the pollen provider and
 * shown as level names coloured by level. A missing value or missing data shows "N/A" in the
 * no-value colour. The static helpers turn a level into a name, a colour resource or a sentinel
 * and are usable without an instance.
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.callback.LoadCallback;
import mobi.meldalio.weatherapi.pollencount.model.PollenData;
import app.pollen.PollenProvider;

import mobi.meldalio.weather.R;
import weather.model.Location2;
import weather.model.WeatherData;

/**
 * Today's pollen at the place for grass, trees and ragweed, each as a level from none (0) to very
 * high (5) in its level's colour.
 */
public class PollenCountViewNew extends BaseView {

    private TextView tvGrass;
    private TextView tvTree;
    private TextView tvRagweed;

    public PollenCountViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getGroupTitle() {
        return mContext.getString(R.string.pollen_count);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvGrass = findViewById(R.id.tvGrass);
        tvTree = findViewById(R.id.tvTree);
        tvRagweed = findViewById(R.id.tvRagweed);
    }

    public void setWeatherData(Location2 place, WeatherData data) {
        // A place without coordinates returns at once, leaving whatever the views showed before.
        if (!place.hasCoordinates()) {
            return;
        }
        // The result arrives through the callback; nothing is written in onStart.
        PollenProvider.getInstance().loadPollen(place, new LoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(PollenData pollen) {
                // A null result sets all three levels to NaN, so each shows "N/A" in the no-value
                // colour.
                bindLevel(tvGrass, pollen != null ? pollen.getGrassValue() : Double.NaN);
                bindLevel(tvTree, pollen != null ? pollen.getTreeValue() : Double.NaN);
                bindLevel(tvRagweed, pollen != null ? pollen.getRagweedValue() : Double.NaN);
            }
        });
    }

    /**
     * Text and colour come from the same level, so they always agree.
     */
    private void bindLevel(TextView view, double level) {
        view.setText(getLevelText(getContext(), level));
        view.setTextColor(ContextCompat.getColor(getContext(), getLevelColor(level)));
    }

    /** The level's name, or "N/A" without a value. */
    public static String getLevelText(Context context, double level) {
        if (Double.isNaN(level)) {
            return "N/A";
        }
        String[] names = context.getResources().getStringArray(R.array.pollen_levels);
        // The level is rounded, then clamped to the array: 2.6 rounds to 3 and takes names[3]; 9
        // with six names takes names[5]; -1 takes names[0].
        int index = (int) Math.max(0, Math.min(names.length - 1, Math.round(level)));
        return names[index];
    }

    /** The name Widget4x1PollenConfigActivity uses for getLevelText. */
    public static String formatValue(Context context, double level) {
        return getLevelText(context, level);
    }

    /** The colour resource of the level; a grey one without a value. */
    public static int getLevelColor(double level) {
        if (Double.isNaN(level)) {
            return R.color.air_none;
        }
        // Math.round rounds halves up, so 1.4 maps to air_1, 4.5 rounds to 5 and maps to air_4,
        // and anything from 4.5 up shares air_4.
        long rounded = Math.round(level);
        if (rounded <= 0) {
            return R.color.air_none;
        } else if (rounded == 1) {
            return R.color.air_1;
        } else if (rounded == 2) {
            return R.color.air_1_1;
        } else if (rounded == 3) {
            return R.color.air_2;
        } else if (rounded == 4) {
            return R.color.air_3;
        }
        return R.color.air_4;
    }

    /** As getLevelColor, but -1 without a value, so the caller keeps its own colour. */
    public static int getColorRes(double level) {
        // NaN returns -1 instead of a resource, so a caller can tell "no value" apart from the
        // "none" colour.
        return Double.isNaN(level) ? -1 : getLevelColor(level);
    }
}
