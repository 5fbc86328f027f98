/*
 * Builds the live preview for a one-row pollen widget with grass, tree and ragweed columns, each
 * with a title, an icon drawn in the text color, and a value cell. Weather loading is skipped, so
 * only the location is needed. Each preview update styles the three columns and then asks
 * PollenProvider for data; the callback writes the formatted values and level colors into the
 * value cells. All sizes, icons included, follow the text seek bar, and the icon-size, icon-pack
 * and event items are hidden.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.graphics.BitmapUtils;
import app.graphics.DeviceUtils;
import app.pollen.PollenProvider;
import app.callback.LoadCallback;
import mobi.meldalio.weatherapi.pollencount.model.PollenData;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.view.weather.PollenCountViewNew;

public class Widget4x1PollenConfigActivity extends BaseWidgetConfigActivity {

    @Override
    public boolean showIconPackItems() {
        return false;
    }

    @Override
    public boolean showEventItems() {
        return false;
    }

    @Override
    public boolean showIconSizeItem() {
        return false;
    }

    @Override
    public String defaultBackgroundColor() {
        return "#EEFFFFFF";
    }

    @Override
    public String defaultTextColor() {
        return "#000000";
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    /**
     * Left empty so no weather request is made; this preview relies only on the location and on
     * pollen data.
     */
    @Override
    public void loadWeatherData() {
    }

    @Override
    public int getColumns() {
        return 4;
    }

    @Override
    public int getWidgetLayoutRes() {
        if (shadowCheckBox.isChecked()) {
            return R.layout.widget_layout_4x1_pollen_count_shadow;
        }
        return R.layout.widget_layout_4x1_pollen_count;
    }

    @Override
    public int getRows() {
        return 1;
    }

    @Override
    public void updateAllPreviews() {
        super.updateAllPreviews();

        // The pollen request needs a location; without one, only the base preview is drawn.
        if (location == null) {
            return;
        }

        float defaultSize = DeviceUtils.spToPx(activityContext, 12.5f);
        float defaultContent = DeviceUtils.spToPx(activityContext, 14);
        float defaultIcon = DeviceUtils.dpToPx(activityContext, 22);

        // One scale level from the text seek bar drives all three sizes, which matches
        // showIconSizeItem() returning false.
        float textSize = DeviceUtils.scaledSize(BaseWidgetConfigActivity.getWidgetSize(mSeekBar.getProgress()), defaultSize);
        float textContentSize = DeviceUtils.scaledSize(BaseWidgetConfigActivity.getWidgetSize(mSeekBar.getProgress()), defaultContent);
        float textIconSize = DeviceUtils.scaledSize(BaseWidgetConfigActivity.getWidgetSize(mSeekBar.getProgress()), defaultIcon);

        refreshImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_refresh_new, textSize, textSize, textColor, shadowCheckBox.isChecked()));
        settingImage.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_setting_new, textSize, textSize, textColor, shadowCheckBox.isChecked()));

        final TextView tvTitleGrass = widgetView.findViewById(R.id.tvTitleGrass);
        final TextView tvTitleTree = widgetView.findViewById(R.id.tvTitleTree);
        final TextView tvTitleWeed = widgetView.findViewById(R.id.tvTitleWeed);

        tvTitleGrass.setTextColor(textColor);
        tvTitleTree.setTextColor(textColor);
        tvTitleWeed.setTextColor(textColor);

        tvTitleGrass.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvTitleTree.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvTitleWeed.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        tvTitleGrass.setText(R.string.grass);
        tvTitleTree.setText(R.string.tree);
        tvTitleWeed.setText(R.string.ragweed);

        final TextView tvSumGrass = widgetView.findViewById(R.id.tvSumGrass);
        final TextView tvSumTree = widgetView.findViewById(R.id.tvSumTree);
        final TextView tvSumWeed = widgetView.findViewById(R.id.tvSumWeed);

        // This text color is the fallback; the callback replaces it per cell whenever a level
        // color applies.
        tvSumGrass.setTextColor(textColor);
        tvSumTree.setTextColor(textColor);
        tvSumWeed.setTextColor(textColor);

        tvSumGrass.setTextSize(TypedValue.COMPLEX_UNIT_PX, textContentSize);
        tvSumTree.setTextSize(TypedValue.COMPLEX_UNIT_PX, textContentSize);
        tvSumWeed.setTextSize(TypedValue.COMPLEX_UNIT_PX, textContentSize);


        final ImageView ivGrass = widgetView.findViewById(R.id.ivGrass);
        final ImageView ivTree = widgetView.findViewById(R.id.ivTree);
        final ImageView ivRagweed = widgetView.findViewById(R.id.ivRagweed);

        ivGrass.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_pollen_grass_widget, textIconSize, textIconSize, textColor, shadowCheckBox.isChecked()));
        ivTree.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_pollen_tree_widget, textIconSize, textIconSize, textColor, shadowCheckBox.isChecked()));
        ivRagweed.setImageBitmap(BitmapUtils.createMarkerIcon(activityContext, R.drawable.ic_pollen_ragweed_widget, textIconSize, textIconSize, textColor, shadowCheckBox.isChecked()));

        // A load starts on every preview update. The sum cells keep their previous text until
        // onResult fills them.
        PollenProvider.getInstance().loadPollen(location, new LoadCallback() {

            @Override
            public void onStart() {

            }

            // Each value is formatted by PollenCountViewNew.formatValue and written into the view
            // captured from this update.
            @Override
            public void onResult(final PollenData pollenData) {
                // A null result changes nothing, so the cells keep whatever they showed before.
                if (pollenData != null) {

                    try {
                        double grass = pollenData.getGrassValue();
                        double tree = pollenData.getTreeValue();
                        double weed = pollenData.getRagweedValue();

                        String strWeed = PollenCountViewNew.formatValue(activityContext, weed);
                        tvSumWeed.setText(strWeed);

                        String strTree = PollenCountViewNew.formatValue(activityContext, tree);
                        tvSumTree.setText(strTree);

                        String strGrass = PollenCountViewNew.formatValue(activityContext, grass);
                        tvSumGrass.setText(strGrass);

                        // -1 means no level color applies; keep the text color
                        int color = PollenCountViewNew.getColorRes(grass);
                        if (color != -1) {
                            tvSumGrass.setTextColor(ContextCompat.getColor(activityContext, color));
                        }
                        // Colors are looked up per value and applied per cell, so one value with
                        // no level color leaves only its own cell in the text color.
                        color = PollenCountViewNew.getColorRes(weed);
                        if (color != -1) {
                            tvSumWeed.setTextColor(ContextCompat.getColor(activityContext, color));
                        }

                        color = PollenCountViewNew.getColorRes(tree);
                        if (color != -1) {
                            tvSumTree.setTextColor(ContextCompat.getColor(activityContext, color));
                        }

                    } catch (Exception ignored) {
                        // Any exception sets all three cells to "N/A", even those already filled,
                        // but colors applied before the failure remain.
                        tvSumWeed.setText("N/A");
                        tvSumTree.setText("N/A");
                        tvSumGrass.setText("N/A");
                    }
                }
            }
        });
    }

}
