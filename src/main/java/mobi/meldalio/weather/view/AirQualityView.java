/*
 * A layout that fetches air-quality data for one location and fills three areas: the current
 * pollutant values, the daily chart views, and up to seven hourly forecast rows per pollutant.
 * bind stores the location and an outer listener, then loadData asks AirQualityManager to fetch
 * with this view as the callback. Every callback is forwarded to the listener before the view
 * reacts to it. Tapping the data-source line opens a chooser. Picking a different source saves it,
 * refreshes widgets, raises dataChanged and fetches again for the stored location. The injected
 * view fields are only set once onFinishInflate has run.
 */
package mobi.meldalio.weather.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import app.alerts.AppSettings;
import app.alerts.WidgetUpdater;
import app.airquality.AirQualityManager;
import app.airquality2.AirQualityReading;
import app.airquality2.AirQualityResult;
import app.airapi.AirApiSource;
import callbacks.AirQualityCallback;
import app.common.WeatherConfig;

import weather.model.Location2;

import java.util.ArrayList;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.view.weather.DetailAirQualityItem;
import mobi.meldalio.weather.view.weather.air.AQIView;
import mobi.meldalio.weather.view.weather.air.NO2View;
import mobi.meldalio.weather.view.weather.air.O3View;
import mobi.meldalio.weather.view.weather.air.PM10View;
import mobi.meldalio.weather.view.weather.air.PM25View;
import mobi.meldalio.weather.view.weather.air.SO2View;

public class AirQualityView extends LinearLayout implements AirQualityCallback {

    @BindView(R.id.viewAirDetail2)
    View mViewAirDetail2;
    @BindView(R.id.viewAirDetail)
    View mViewAirDetail1;
    @BindView(R.id.viewDetail)
    LinearLayout mViewDetail;
    @BindView(R.id.viewDaily)
    View mViewDaily;
    @BindView(R.id.viewHourly)
    View mViewHourly;
    @BindView(R.id.viewAirForecastPM25)
    LinearLayout mViewAirForecastPM25;
    @BindView(R.id.viewAirForecastPM10)
    LinearLayout mViewAirForecastPM10;
    @BindView(R.id.viewAirForecastO3)
    LinearLayout mViewAirForecastO3;
    @BindView(R.id.aqiView)
    AQIView mAQIView;

    @BindView(R.id.pm25View)
    PM25View mPm25View;

    @BindView(R.id.pm10View)
    PM10View mPm10View;

    @BindView(R.id.o3View)
    O3View mO3View;

    @BindView(R.id.so2View)
    SO2View mSO2View;

    @BindView(R.id.no2View)
    NO2View mNO2View;

    @BindView(R.id.tvAirDataSource)
    TextView mTvAirDataSource;

    /**
     * Set to true when the user switches data source and read by callers through isDataChanged;
     * nothing in this class sets it back to false.
     */
    private boolean dataChanged;
    /**
     * The last location accepted by bind; the dialog's refetch, the chart binds and the forecast
     * rows all reuse it.
     */
    private Location2 location;
    /**
     * Outer callback that receives every fetch event; it may be null, so each forward checks it
     * first.
     */
    private AirQualityCallback listener;

    public AirQualityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    /**
     * Pre-selects index 0 when the stored source is AQICN and index 1 for any other value, so the
     * item order here must match the mapping in onSelection.
     */
    private void showDataSourceDialog() {
        AirApiSource apiSource = AppSettings.getInstance().getAirDataSource();
        new MaterialDialog.Builder(getContext()).title(R.string.data_source).negativeText(R.string.cancel)
                .items(
                        new String[]{
                                "aqicn.org",
                                "open-meteo.com",
                        })
                .autoDismiss(true)
                .itemsCallbackSingleChoice(
                        apiSource == AirApiSource.AQICN ? 0 : 1,
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int i, CharSequence charSequence) {
                                // Index 0 maps to AQICN and every other index to OPEN_METEO, which
                                // mirrors the item array above.
                                AirApiSource selected = (i == 0) ? AirApiSource.AQICN : AirApiSource.OPEN_METEO;
                                // Choosing the source that is already active changes nothing, so
                                // no widget refresh and no refetch happen.
                                if (apiSource != selected) {
                                    // The choice is written to both AppSettings and WeatherConfig
                                    // before the widgets are refreshed and the data is refetched.
                                    AppSettings.getInstance().setAirDataSource(selected);
                                    WeatherConfig.requireInstance().setAqiSource(selected);
                                    setDataChanged(true);

                                    WidgetUpdater.updateAll(getContext());
                                    // Results of this refetch come back through onResult and
                                    // redraw the view.
                                    loadData(location);
                                }
                                // Returning true accepts the radio selection, and autoDismiss then
                                // closes the dialog.
                                return true;
                            }
                        })
                .show();
    }

    /**
     * Passing this view as the callback routes the responses through onStart, onError, onResult
     * and onComplete below.
     */
    private void loadData(Location2 location) {
        AirQualityManager.getInstance().fetch(location, this);
    }

    @Override
    public void onStart() {
        if (this.listener != null) {
            this.listener.onStart();
        }
    }

    @Override
    public void onError(String error, boolean isFromCache) {
        if (this.listener != null) {
            this.listener.onError(error, isFromCache);
        }
    }

    @Override
    public void onResult(AirQualityResult result, boolean isFromCache) {
        if (this.listener != null) {
            this.listener.onResult(result, isFromCache);
        }

        if (result != null) {

            mTvAirDataSource.setVisibility(VISIBLE);
            mTvAirDataSource.setText(Html.fromHtml(
                    mobi.meldalio.weather.view.weather.AirQualityView.getDataSourceHtml(getContext())));

            // The listener is set again on each result, replacing the previous one rather than
            // stacking.
            mTvAirDataSource.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showDataSourceDialog();
                        }
                    });

            // The first detail row has three items whose slots are titled PM2.5, PM10 and O3; the
            // PM2.5 slot shows getPrimaryOther.
            DetailAirQualityItem itemPM25_1 = mViewAirDetail1.findViewById(R.id.itemPM25);
            DetailAirQualityItem itemPM10_1 = mViewAirDetail1.findViewById(R.id.itemPM10);
            DetailAirQualityItem itemO3_1 = mViewAirDetail1.findViewById(R.id.itemO3);

            itemPM25_1.setTitle(getResources().getString(R.string.pm25));
            itemPM10_1.setTitle(getResources().getString(R.string.pm10));
            itemO3_1.setTitle(getResources().getString(R.string.o3));

            if (result.getCurrent() != null) {
                AirQualityReading current = result.getCurrent();
                // The row is shown only when both PM10 and O3 are numbers; PM2.5 is not checked,
                // so a NaN there displays as "N/A" through formatValue.
                if (!Double.isNaN(current.getPrimaryPm10()) && !Double.isNaN(current.getPrimaryO3())) {
                    itemPM25_1.setSum(formatValue(current.getPrimaryOther()));
                    itemPM10_1.setSum(formatValue(current.getPrimaryPm10()));
                    itemO3_1.setSum(formatValue(current.getPrimaryO3()));
                    mViewDetail.setVisibility(VISIBLE);

                    // Open-Meteo also provides AQI, SO2 and NO2
                    if (result.getStatus() == AirApiSource.OPEN_METEO) {
                        mViewAirDetail2.setVisibility(VISIBLE);

                        DetailAirQualityItem itemPM25_2 = mViewAirDetail2.findViewById(R.id.itemPM25);
                        DetailAirQualityItem itemPM10_2 = mViewAirDetail2.findViewById(R.id.itemPM10);
                        DetailAirQualityItem itemO3_2 = mViewAirDetail2.findViewById(R.id.itemO3);

                        // The second row reuses the same three item ids, retitled AQI, SO2 and
                        // NO2.
                        itemPM25_2.setTitle("AQI");
                        itemPM10_2.setTitle(getResources().getString(R.string.so2));
                        itemO3_2.setTitle(getResources().getString(R.string.no2));

                        itemPM25_2.setSum(formatValue(current.getPrimary()));
                        itemPM10_2.setSum(formatValue(current.getPrimarySo2()));
                        itemO3_2.setSum(formatValue(current.getPrimaryNo2()));
                    } else {
                        mViewAirDetail2.setVisibility(GONE);
                    }

                } else {
                    // Missing PM10 or O3 hides the whole detail block.
                    mViewDetail.setVisibility(GONE);
                }
            } else {
                mViewDetail.setVisibility(GONE);
            }

            // Any daily readings cause all six chart views to be bound with the full result, and
            // mViewHourly is shown; an empty or null list hides it.
            if (result.getDailyReadings() != null && result.getDailyReadings().size() > 0) {
                mAQIView.bind(location, result);
                mPm25View.bind(location, result);
                mPm10View.bind(location, result);
                mO3View.bind(location, result);
                mSO2View.bind(location, result);
                mNO2View.bind(location, result);

                mViewHourly.setVisibility(View.VISIBLE);
            } else {
                mViewHourly.setVisibility(View.GONE);
            }

            if (result.getHourlyReadings() != null && result.getHourlyReadings().size() > 0) {
                // Clearing first keeps repeated results from appending a second set of rows.
                mViewAirForecastPM25.removeAllViews();
                mViewAirForecastPM10.removeAllViews();
                mViewAirForecastO3.removeAllViews();

                ArrayList<AirQualityReading> values = result.getHourlyReadings();
                // At most seven hourly readings are used, both for the range and for the rows.
                int length = Math.min(7, values.size());
                // Each range is seeded from the first reading's two values. The loop raises the
                // max only from secondary values and lowers the min only from tertiary values.
                // Example for (secondary, tertiary) pairs (30,20), (40,25), (35,15): the seed is
                // max 30 and min 20, and the loop ends at max 40 and min 15.
                double maxPM25 = Math.max(values.get(0).getSecondaryOther(), values.get(0).getTertiaryOther());
                double minPM25 = Math.min(values.get(0).getSecondaryOther(), values.get(0).getTertiaryOther());

                double maxPM10 = Math.max(values.get(0).getSecondaryPm10(), values.get(0).getTertiaryPm10());
                double minPM10 = Math.min(values.get(0).getSecondaryPm10(), values.get(0).getTertiaryPm10());

                double maxO3 = Math.max(values.get(0).getSecondaryO3(), values.get(0).getTertiaryO3());
                double minO3 = Math.min(values.get(0).getSecondaryO3(), values.get(0).getTertiaryO3());
                for (int i = 0; i < length; i++) {
                    if (maxPM25 < values.get(i).getSecondaryOther()) {
                        maxPM25 = values.get(i).getSecondaryOther();
                    }

                    if (minPM25 > values.get(i).getTertiaryOther()) {
                        minPM25 = values.get(i).getTertiaryOther();
                    }

                    if (maxPM10 < values.get(i).getSecondaryPm10()) {
                        maxPM10 = values.get(i).getSecondaryPm10();
                    }

                    if (minPM10 > values.get(i).getTertiaryPm10()) {
                        minPM10 = values.get(i).getTertiaryPm10();
                    }

                    if (maxO3 < values.get(i).getSecondaryO3()) {
                        maxO3 = values.get(i).getSecondaryO3();
                    }

                    if (minO3 > values.get(i).getTertiaryO3()) {
                        minO3 = values.get(i).getTertiaryO3();
                    }
                }

                // A row is added only when both of its values are positive, but the range above
                // still includes readings that are skipped here.
                for (int i = 0; i < length; i++) {
                    AirQualityReading reading = values.get(i);

                    if (reading.getSecondaryOther() > 0 && reading.getTertiaryOther() > 0) {
                        View view =
                                mobi.meldalio.weather.view.weather.AirQualityView.createForecastItemView(
                                        getContext(),
                                        location,
                                        reading.getTimestamp(),
                                        reading.getSecondaryOther(),
                                        reading.getTertiaryOther(),
                                        maxPM25,
                                        minPM25,
                                        0);

                        mViewAirForecastPM25.addView(view);
                    }

                    if (reading.getSecondaryPm10() > 0 && reading.getTertiaryPm10() > 0) {
                        View view =
                                mobi.meldalio.weather.view.weather.AirQualityView.createForecastItemView(
                                        getContext(),
                                        location,
                                        reading.getTimestamp(),
                                        reading.getSecondaryPm10(),
                                        reading.getTertiaryPm10(),
                                        maxPM10,
                                        minPM10,
                                        0);

                        mViewAirForecastPM10.addView(view);
                    }

                    if (reading.getSecondaryO3() > 0 && reading.getTertiaryO3() > 0) {
                        View view =
                                mobi.meldalio.weather.view.weather.AirQualityView.createForecastItemView(
                                        getContext(),
                                        location,
                                        reading.getTimestamp(),
                                        reading.getSecondaryO3(),
                                        reading.getTertiaryO3(),
                                        maxO3,
                                        minO3,
                                        0);

                        mViewAirForecastO3.addView(view);
                    }
                }
            }
        }
    }

    @Override
    public void onComplete() {
        if (this.listener != null) {
            this.listener.onComplete();
        }
    }

    /**
     * A null location, or one without coordinates, is ignored completely: the previous location
     * and listener stay and no fetch starts.
     */
    public void bind(Location2 location, AirQualityCallback listener) {
        if (location == null || !location.hasCoordinates()) {
            return;
        }
        this.location = location;
        this.listener = listener;
        loadData(location);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This fills the @BindView fields through the generated binding; any access to them before
        // this point finds null.
        ButterKnife.bind(this);
    }

    /**
     * NaN becomes "N/A"; any other value is truncated toward zero, so 42.9 gives "42" and -0.7
     * gives "0".
     */
    public String formatValue(double value) {
        if (Double.isNaN(value)) {
            return "N/A";
        }
        return "" + (int) value;
    }
}
