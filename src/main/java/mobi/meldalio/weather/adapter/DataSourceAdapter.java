/*
 * Fills the data-source picker list, where each DataSourceConfig row becomes a header, an ad slot
 * or a selectable provider row. getItemViewType chooses the row kind and onCreateViewHolder builds
 * it. Provider rows check their radio button when the provider matches the one AppSettings holds.
 * For the first saved place, a provider row asks that provider's singleton for a forecast and
 * writes the day summary and temperature into the row when the callback completes. A tap stores
 * the provider in selectedSource, the state shared between the holders and restartApp. Non-premium
 * users who pick a gated provider are sent to the premium screen instead of switching.
 */
package mobi.meldalio.weather.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.wang.avi.AVLoadingIndicatorView;

import billing.PremiumManager;

import holder.BaseHolder;

import datasource.DataSourceConfig;

import weather.model.Location2;
import weather.model.Reading;
import weather.model.WeatherData;

import app.alerts.PlaceManager;
import app.alerts.ToastHelper;
import app.alerts.WeatherFormatter;
import app.alerts.AppSettings;

import app.common.ForecastCallback;
import app.common.WeatherConfig;
import app.common.WeatherProvider;

import app.util2.Preferences;

import weather.provider.AccuWeatherProvider;
import weather.provider.AccuWeatherProvider2;
import weather.provider.AemetProvider;
import weather.provider.AerisProvider;
import weather.provider.AppleWeatherKitProvider;
import weather.provider.BomWeatherProvider;
import weather.provider.CmaProvider;
import weather.provider.DarkSkyProvider;
import weather.provider.DmiSource;
import weather.provider.DwdProvider;
import weather.provider.EcmwfProvider;
import weather.provider.FlexSource;
import weather.provider.FmiForecastProvider;
import weather.provider.ForecaProvider;
import weather.provider.HereWeatherProvider;
import weather.provider.HereWeatherProvider2;
import weather.provider.JmaProvider;
import weather.provider.MeteoFranceProvider;
import weather.provider.MeteoSwissProvider;
import weather.provider.MetieForecastProvider;
import weather.provider.NationalWeatherServiceProvider;
import weather.provider.NwsWeatherParser;
import weather.provider.OpenMeteoProvider;
import weather.provider.OpenMeteoProvider2;
import weather.provider.OpenWeatherMapProvider;
import weather.provider.OtherWeatherProvider;
import weather.provider.SmhiProvider;
import weather.provider.TwcProvider;
import weather.provider.TwcWeatherProvider;
import weather.provider.VisualCrossingProvider;
import weather.provider.WeatherApiProvider;
import weather.provider.WeatherBitProvider;
import weather.provider.WeatherCaProvider;
import weather.provider.WeatherNewsProvider;
import weather.provider.WunderSource;
import weather.provider.XiaomiWeatherProvider;
import weather.provider.YrNoForecastProvider;

import java.util.ArrayList;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.DataSourceActivity;
import mobi.meldalio.weather.activity.MainActivity;
import mobi.meldalio.weather.activity.PremiumActivity;
import mobi.meldalio.weather.activity.SplashActivity;

/**
 * Keeps the caller's list and activity by reference, since the constructor stores them without
 * copying. Changes the caller makes to the list show up on the next getItemCount or bind, but only
 * if the caller notifies the adapter itself.
 */
public class DataSourceAdapter extends RecyclerView.Adapter<BaseHolder> {

    private ArrayList<DataSourceConfig> items;
    private Activity activity;

    /**
     * Holds the provider from the latest tap on a provider row. DataSourceHolder.onItemClick
     * writes it and restartApp reads it. It stays null until the first tap.
     */
    private WeatherProvider selectedSource;

    public DataSourceAdapter(Activity activity, ArrayList<DataSourceConfig> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null item type matches neither branch, so it falls through to 0 and is shown as a
        // provider row.
        DataSourceConfig.ItemType type = items.get(position).getItemType();
        if (type == DataSourceConfig.ItemType.HEADER) {
            // These codes must match the branches in onCreateViewHolder: HEADER gives 1, ADS gives
            // 2, and every other type gives 0. If a code changes here without the matching change
            // there, the row inflates the wrong layout.
            return 1;
        } else if (type == DataSourceConfig.ItemType.ADS) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final BaseHolder holder, final int position) {
        // Delegates to the holder built for this position's view type. For provider rows this call
        // also stores the item as the row's tag, which is how onItemClick later finds the tapped
        // provider.
        holder.bind(items.get(position));
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The ad layout is inflated with the activity as context, while the other two use the
        // parent's context. View type 0, and any code other than 1 or 2, falls through to the
        // provider row layout.
        if (viewType == 2) {
            return new AdsHolder(activity, LayoutInflater.from(activity).inflate(R.layout.weather_ads_view_improve, parent, false));
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_source_header_item, parent, false);
            return new DataSourceHeaderHolder(parent.getContext(), view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_source_item, parent, false);
            return new DataSourceHolder(parent.getContext(), view);
        }
    }


    /**
     * Applies selectedSource and relaunches through the splash screen, so call it only after a tap
     * has set selectedSource. All stored preferences are cleared first, then the provider is
     * written to both WeatherConfig and AppSettings; clearing before the writes means the
     * clear cannot undo them.
     */
    public void restartApp() {
        // clear current data
        Preferences.getInstance().clearAll();

        // update config
        WeatherConfig.requireInstance().setProvider(selectedSource);
        // update settings
        AppSettings.getInstance().setDataSource(selectedSource);

        // show thank you
        new ToastHelper(activity).showThankYou();

        // restart  app
        SplashActivity.restartSplash(activity);
    }

    /**
     * Section title row. It binds only the title text and reacts to nothing.
     */
    class DataSourceHeaderHolder extends BaseHolder<DataSourceConfig> {
        @BindView(R.id.tvTitle)
        TextView mTvTitle;

        public DataSourceHeaderHolder(Context context, View view) {
            super(context, view);
        }

        /**
         * Taps on a header row are ignored.
         */
        @Override
        protected void onItemClick(View v, int position) {

        }

        @Override
        public void bind(DataSourceConfig item) {
            mTvTitle.setText(item.getTitle());
        }
    }

    /**
     * A selectable provider row with a radio button, the source name, a short day summary, a
     * temperature, a loading spinner and a lock icon. The lock is shown for gated providers the
     * user has not unlocked.
     */
    class DataSourceHolder extends BaseHolder<DataSourceConfig> {
        @BindView(R.id.radioButton)
        RadioButton radioButton;
        @BindView(R.id.tvSource)
        TextView tvSource;
        @BindView(R.id.tvShortInfo)
        TextView tvShortInfo;
        @BindView(R.id.tvTemp)
        TextView tvTemp;
        @BindView(R.id.avLoading)
        AVLoadingIndicatorView avLoading;

        @BindView(R.id.ivLock)
        ImageView ivLock;


        public DataSourceHolder(Context context, View view) {
            super(context, view);
        }

        /**
         * Fills the row only when weatherData, its slot and the slot's reading are all non-null.
         * In any other case the summary and temperature keep whatever text the holder last showed.
         * The callers hide the spinner after this returns whether or not anything was written.
         */
        private void updateWeatherInfo(WeatherData weatherData, WeatherProvider weatherProvider) {
            if (weatherData != null) {
                if (weatherData.getSlot() != null) {
                    Reading reading = weatherData.getSlot().getReading();
                    if (reading != null) {
                        // The summary is made visible here because the locked and out-of-region
                        // branches of bind hide it. A recycled holder may therefore arrive with it
                        // gone.
                        tvShortInfo.setText(reading.getSummaryDay());
                        // WeatherFormatter turns the raw reading temperature into the display text
                        // used elsewhere in the app.
                        tvTemp.setText(WeatherFormatter.getInstance().getTemperatureValueText(reading.getTemperature()));
                        tvShortInfo.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        protected void onItemClick(View v, int position) {
            // The item comes from the tag that bind set, not from the position. A holder must
            // therefore have been bound before a tap can resolve its provider.
            final DataSourceConfig item = (DataSourceConfig) v.getTag();

            // selectedSource is assigned before the comparison, even for a tap that turns out to
            // do nothing. Both later paths then see the provider from the latest tap.
            selectedSource = item.getProvider();
            // Tapping the provider that is already active neither restarts the app nor opens the
            // premium screen.
            if (selectedSource != AppSettings.getInstance().getDataSource()) {

                // if provider selected is premium
                if ((selectedSource == WeatherProvider.THE_WEATHER_CHANNEL || selectedSource == WeatherProvider.WEATHER_COMPANY_DATA || selectedSource == WeatherProvider.HERE || selectedSource == WeatherProvider.WEATHER_UNDERGROUND || selectedSource == WeatherProvider.HERE_NEW_NEW || selectedSource == WeatherProvider.FORECAST_IO || selectedSource == WeatherProvider.APPLE_WEATHERKIT || selectedSource == WeatherProvider.ACCUWEATHER) && !PremiumManager.getInstance().isPremium()) {
                    // A non-premium user who picks one of the eight gated providers in the
                    // condition above goes to the purchase screen. The settings stay unchanged and
                    // restartApp is not called, although selectedSource keeps the tapped value.
                    Intent intent = new Intent(activity, PremiumActivity.class);
                    activity.startActivity(intent);
                } else {
                    // Any other change, including a gated provider for a premium user, clears
                    // stored preferences, saves the provider and relaunches through the splash
                    // screen.
                    restartApp();
                }
            }
        }


        @Override
        public void bind(final DataSourceConfig item) {
            // The tag is set before the early return below, so a tap still finds its item even
            // when no place is saved.
            itemView.setTag(item);

            // With no saved place there is no location to forecast for. The method returns before
            // touching the radio, name, lock or temperature, so a recycled holder keeps what it
            // showed for its previous item.
            if (PlaceManager.getInstance().getPlaceCount() == 0) {
                return;
            }
            // Only the first saved place is used. The cast expects getPlaces to hold Location2
            // objects and throws ClassCastException for anything else.
            Location2 location = (Location2) PlaceManager.getInstance().getPlaces().get(0);


            // The radio button is set both ways because a recycled holder may still be checked
            // from the provider it showed before.
            if (item.getProvider() == AppSettings.getInstance().getDataSource()) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }

            // Each branch below sets the source label, decides lock and temperature visibility,
            // and in most cases starts a forecast request. In that callback, onStart shows the
            // spinner and onComplete fills the row and then hides it. Every call passes false as
            // its first argument; requestWeather calls also take a count, and each branch passes
            // the value used for its provider.
            WeatherProvider provider = item.getProvider();
            // Gated branch. A premium user sees no lock, sees the temperature and gets a forecast
            // request. Anyone else sees the lock, while the temperature, summary and spinner are
            // hidden and no request is made.
            if (provider == WeatherProvider.FORECAST_IO) {
                tvSource.setText(R.string.source_darksky);

                if (PremiumManager.getInstance().isPremium()) {
                    ivLock.setVisibility(View.GONE);
                    tvTemp.setVisibility(View.VISIBLE);

                    // The anonymous callback captures the final item so onComplete can pass its
                    // provider on. The views it updates belong to this holder at the moment the
                    // callback runs.
                    DarkSkyProvider.getInstance().requestForecast(false, location, new ForecastCallback() {
                        @Override
                        public void onStart(Location2 location) {
                            avLoading.show();
                        }

                        @Override
                        public void onComplete(Location2 location, WeatherData weatherData) {
                            updateWeatherInfo(weatherData, item.getProvider());
                            avLoading.hide();
                        }
                    });
                } else {
                    // Hiding the summary matters here because a recycled holder may still show
                    // text from another provider's forecast.
                    ivLock.setVisibility(View.VISIBLE);
                    tvTemp.setVisibility(View.GONE);
                    tvShortInfo.setVisibility(View.GONE);
                    avLoading.hide();
                }

            } else if (provider == WeatherProvider.APPLE_WEATHERKIT) {
                // Same premium gate and locked-state handling as the branch above, with its own
                // label and provider singleton.
                tvSource.setText(R.string.source_apple);
                if (PremiumManager.getInstance().isPremium()) {
                    ivLock.setVisibility(View.GONE);
                    tvTemp.setVisibility(View.VISIBLE);

                    AppleWeatherKitProvider.getInstance().requestForecast(false, location, new ForecastCallback() {
                        @Override
                        public void onStart(Location2 location) {
                            avLoading.show();
                        }

                        @Override
                        public void onComplete(Location2 location, WeatherData weatherData) {
                            updateWeatherInfo(weatherData, item.getProvider());
                            avLoading.hide();
                        }
                    });
                } else {
                    ivLock.setVisibility(View.VISIBLE);
                    tvTemp.setVisibility(View.GONE);
                    tvShortInfo.setVisibility(View.GONE);
                    avLoading.hide();
                }

            } else if (provider == WeatherProvider.ECMWF) {
                // Ungated provider: the lock is hidden, the temperature is shown and a forecast is
                // requested for every user with a saved place.
                tvSource.setText(R.string.source_ecmwf);
                ivLock.setVisibility(View.GONE);
                tvTemp.setVisibility(View.VISIBLE);

                EcmwfProvider.getInstance().requestForecast(false, location, new ForecastCallback() {
                    @Override
                    public void onStart(Location2 location) {
                        avLoading.show();
                    }

                    @Override
                    public void onComplete(Location2 location, WeatherData weatherData) {
                        updateWeatherInfo(weatherData, item.getProvider());
                        avLoading.hide();
                    }
                });
            } else if (provider == WeatherProvider.CMA) {
                // Same ungated pattern as the branch above. The forecast comes from CmaProvider.
                tvSource.setText(R.string.source_cma);
                ivLock.setVisibility(View.GONE);
                tvTemp.setVisibility(View.VISIBLE);

                CmaProvider.getInstance().requestForecast(false, location, new ForecastCallback() {
                    @Override
                    public void onStart(Location2 location) {
                        avLoading.show();
                    }

                    @Override
                    public void onComplete(Location2 location, WeatherData weatherData) {
                        updateWeatherInfo(weatherData, item.getProvider());
                        avLoading.hide();
                    }
                });
            } else if (provider == WeatherProvider.KNMI) {
                // The row is labelled with the KNMI string resource, and its forecast is requested
                // from OpenMeteoProvider.
                tvSource.setText(R.string.source_knmi);
                ivLock.setVisibility(View.GONE);
                tvTemp.setVisibility(View.VISIBLE);

                OpenMeteoProvider.getInstance().requestForecast(false, location, new ForecastCallback() {
                    @Override
                    public void onStart(Location2 location) {
                        avLoading.show();
                    }

                    @Override
                    public void onComplete(Location2 location, WeatherData weatherData) {
                        updateWeatherInfo(weatherData, item.getProvider());
                        avLoading.hide();
                    }
                });
            } else if (provider == WeatherProvider.WEATHER_API) {
                // Ungated. This branch uses requestForecast, which takes no count argument, unlike
                // the requestWeather calls used by other branches.
                tvSource.setText(R.string.source_weather_api);
                ivLock.setVisibility(View.GONE);
                tvTemp.setVisibility(View.VISIBLE);

                WeatherApiProvider.getInstance().requestForecast(false, location, new ForecastCallback() {
                    @Override
                    public void onStart(Location2 location) {
                        avLoading.show();
                    }

                    @Override
                    public void onComplete(Location2 location, WeatherData weatherData) {
                        updateWeatherInfo(weatherData, item.getProvider());
                        avLoading.hide();
                    }
                });
            } else if (provider == WeatherProvider.VISUAL_CROSSING) {
                // Ungated pattern: the lock is hidden, the temperature is shown and the request
                // runs with the shared callback shape.
                tvSource.setText(R.string.source_visual_crossing);
                ivLock.setVisibility(View.GONE);
                tvTemp.setVisibility(View.VISIBLE);

                VisualCrossingProvider.getInstance().requestForecast(false, location, new ForecastCallback() {
                    @Override
                    public void onStart(Location2 location) {
                        avLoading.show();
                    }

                    @Override
                    public void onComplete(Location2 location, WeatherData weatherData) {
                        updateWeatherInfo(weatherData, item.getProvider());
                        avLoading.hide();
                    }
                });
            } else if (provider == WeatherProvider.WEATHER_UNDERGROUND) {
                // Gated branch. For premium users it calls requestWeather with a count of 1 on the
                // instance returned by OtherWeatherProvider.getInstance7.
                tvSource.setText(R.string.source_weather_underground);

                if (PremiumManager.getInstance().isPremium()) {
                    tvTemp.setVisibility(View.VISIBLE);
                    ivLock.setVisibility(View.GONE);
                    OtherWeatherProvider.getInstance7().requestWeather(false, location, 1, new ForecastCallback() {
                        @Override
                        public void onStart(Location2 location) {
                            avLoading.show();
                        }

                        @Override
                        public void onComplete(Location2 location, WeatherData weatherData) {
                            updateWeatherInfo(weatherData, item.getProvider());
                            avLoading.hide();
                        }
                    });
                } else {
                    avLoading.hide();
                    tvTemp.setVisibility(View.GONE);
                    ivLock.setVisibility(View.VISIBLE);
                    tvShortInfo.setVisibility(View.GONE);
                }

            } else if (provider == WeatherProvider.TODAY_WEATHER_WUNDER) {
                // This branch shows the temperature and requests from WunderSource without a
                // premium check, and it does not set the lock icon's visibility.
                tvSource.setText(R.string.source_todayweather);
                tvTemp.setVisibility(View.VISIBLE);

                WunderSource.getInstance().requestWeather(false, location, 1, new ForecastCallback() {
                    @Override
                    public void onStart(Location2 location) {
                        avLoading.show();
                    }

                    @Override
                    public void onComplete(Location2 location, WeatherData weatherData) {
                        updateWeatherInfo(weatherData, item.getProvider());
                        avLoading.hide();
                    }
                });
            } else if (provider == WeatherProvider.HERE && !DataSourceActivity.isProviderDisabled(MainActivity.getWeatherSourceMap(), WeatherProvider.HERE_NEW_NEW)) {
                // The HERE row reaches this branch only while DataSourceActivity reports
                // HERE_NEW_NEW as not disabled in MainActivity's source map. In this branch the
                // lock is made visible and the forecast is still requested, without a premium
                // check. If HERE_NEW_NEW is disabled, no branch matches and the row keeps its
                // previous views apart from the radio button.
                tvSource.setText(R.string.source_here);
                tvTemp.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.VISIBLE);

                HereWeatherProvider.getInstance().requestForecast(false, location, new ForecastCallback() {
                    @Override
                    public void onStart(Location2 location) {
                        avLoading.show();
                    }

                    @Override
                    public void onComplete(Location2 location, WeatherData weatherData) {
                        updateWeatherInfo(weatherData, item.getProvider());
                        avLoading.hide();
                    }
                });
            } else if (provider == WeatherProvider.HERE_NEW_NEW) {
                // Same label as the HERE branch, but gated on premium status and served by
                // HereWeatherProvider2.
                tvSource.setText(R.string.source_here);

                if (PremiumManager.getInstance().isPremium()) {
                    tvTemp.setVisibility(View.VISIBLE);
                    ivLock.setVisibility(View.GONE);

                    HereWeatherProvider2.getInstance().requestForecast(false, location, new ForecastCallback() {
                        @Override
                        public void onStart(Location2 location) {
                            avLoading.show();
                        }

                        @Override
                        public void onComplete(Location2 location, WeatherData weatherData) {
                            updateWeatherInfo(weatherData, item.getProvider());
                            avLoading.hide();
                        }
                    });
                } else {
                    avLoading.hide();
                    ivLock.setVisibility(View.VISIBLE);
                    tvTemp.setVisibility(View.GONE);
                    tvShortInfo.setVisibility(View.GONE);
                }
            } else if (provider == WeatherProvider.THE_WEATHER_CHANNEL) {
                // The label joins two string resources with " /" between them. The forecast comes
                // from TwcWeatherProvider, which the next branch also uses.
                String text = activity.getString(R.string.source_weather_dot_com) + " /" + activity.getString(R.string.weather_dot_com);
                tvSource.setText(text);

                if (PremiumManager.getInstance().isPremium()) {
                    ivLock.setVisibility(View.GONE);
                    tvTemp.setVisibility(View.VISIBLE);
                    TwcWeatherProvider.getInstance().requestForecast(false, location, new ForecastCallback() {
                        @Override
                        public void onStart(Location2 location) {
                            avLoading.show();
                        }

                        @Override
                        public void onComplete(Location2 location, WeatherData weatherData) {
                            updateWeatherInfo(weatherData, item.getProvider());
                            avLoading.hide();
                        }
                    });
                } else {
                    avLoading.hide();
                    tvTemp.setVisibility(View.GONE);
                    ivLock.setVisibility(View.VISIBLE);
                    tvShortInfo.setVisibility(View.GONE);
                }
            } else if (provider == WeatherProvider.WEATHER_COMPANY_DATA) {
                // tvTemp is made visible before the premium check, but the non-premium path hides
                // it again, so the later write decides. The request, label resource and locked
                // handling match the branch above, apart from the second label string.
                tvTemp.setVisibility(View.VISIBLE);
                String name = activity.getString(R.string.source_weather_dot_com);
                tvSource.setText(name);

                if (PremiumManager.getInstance().isPremium()) {
                    ivLock.setVisibility(View.GONE);
                    tvTemp.setVisibility(View.VISIBLE);
                    TwcWeatherProvider.getInstance().requestForecast(false, location, new ForecastCallback() {
                        @Override
                        public void onStart(Location2 location) {
                            avLoading.show();
                        }

                        @Override
                        public void onComplete(Location2 location, WeatherData weatherData) {
                            updateWeatherInfo(weatherData, item.getProvider());
                            avLoading.hide();
                        }
                    });
                } else {
                    avLoading.hide();
                    tvShortInfo.setVisibility(View.GONE);
                    tvTemp.setVisibility(View.GONE);

                    ivLock.setVisibility(View.VISIBLE);
                }
            } else if (provider == WeatherProvider.ACCUWEATHER) {
                // As in the branch above, the early tvTemp visibility is overridden by the
                // non-premium path. Premium users get a requestWeather call on
                // AccuWeatherProvider2 with a count of 1.
                tvTemp.setVisibility(View.VISIBLE);

                tvSource.setText(R.string.source_accuweather_dot_com);

                if (PremiumManager.getInstance().isPremium()) {
                    ivLock.setVisibility(View.GONE);
                    tvTemp.setVisibility(View.VISIBLE);

                    AccuWeatherProvider2.getInstance().requestWeather(false, location, 1, new ForecastCallback() {
                        @Override
                        public void onStart(Location2 location) {
                            avLoading.show();
                        }

                        @Override
                        public void onComplete(Location2 location, WeatherData weatherData) {
                            updateWeatherInfo(weatherData, item.getProvider());
                            avLoading.hide();
                        }
                    });
                } else {
                    avLoading.hide();
                    tvTemp.setVisibility(View.GONE);
                    tvShortInfo.setVisibility(View.GONE);

                    ivLock.setVisibility(View.VISIBLE);
                }
            } else if (provider == WeatherProvider.TODAY_WEATHER_ACCU) {
                // Ungated, and served by AccuWeatherProvider rather than the AccuWeatherProvider2
                // used by the gated branch above. The label is the same todayweather string used
                // by several other branches.
                tvTemp.setVisibility(View.VISIBLE);
                tvSource.setText(R.string.source_todayweather);
                ivLock.setVisibility(View.GONE);

                AccuWeatherProvider.getInstance().requestWeather(false, location, 1, new ForecastCallback() {
                    @Override
                    public void onStart(Location2 location) {
                        avLoading.show();
                    }

                    @Override
                    public void onComplete(Location2 location, WeatherData weatherData) {
                        updateWeatherInfo(weatherData, item.getProvider());
                        avLoading.hide();
                    }
                });
            } else if (provider == WeatherProvider.YRNO) {
                // The label is two lines: the source string, then the powered_by string followed
                // by a fixed English institute name. The YRNO_OLD branch below builds the same
                // label and requests from the same singleton.
                ivLock.setVisibility(View.GONE);
                tvTemp.setVisibility(View.VISIBLE);
                String text = mContext.getString(R.string.source_yr_no) + "\n"
                        + mContext.getString(R.string.powered_by) + " The Norwegian Meteorological Institute";

                tvSource.setText(text);

                YrNoForecastProvider.getInstance().requestForecast(false, location, new ForecastCallback() {
                    @Override
                    public void onStart(Location2 location) {
                        avLoading.show();
                    }

                    @Override
                    public void onComplete(Location2 location, WeatherData weatherData) {
                        updateWeatherInfo(weatherData, item.getProvider());
                        avLoading.hide();
                    }
                });
            } else if (provider == WeatherProvider.YRNO_OLD) {
                // Same text, visibility and YrNoForecastProvider request as YRNO, written in a
                // different order. Both enum values therefore look and load the same in this list.
                String text = mContext.getString(R.string.source_yr_no) + "\n"
                        + mContext.getString(R.string.powered_by) + " The Norwegian Meteorological Institute";
                tvSource.setText(text);

                tvTemp.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);

                YrNoForecastProvider.getInstance().requestForecast(false, location, new ForecastCallback() {
                    @Override
                    public void onStart(Location2 location) {
                        avLoading.show();
                    }

                    @Override
                    public void onComplete(Location2 location, WeatherData weatherData) {
                        updateWeatherInfo(weatherData, item.getProvider());
                        avLoading.hide();
                    }
                });
            } else if (provider == WeatherProvider.FORECA) {
                // Ungated provider that uses requestWeather with a count of 1.
                tvSource.setText(R.string.source_foreca);

                tvTemp.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);

                ForecaProvider.getInstance().requestWeather(false, location, 1, new ForecastCallback() {
                    @Override
                    public void onStart(Location2 location) {
                        avLoading.show();
                    }

                    @Override
                    public void onComplete(Location2 location, WeatherData weatherData) {
                        updateWeatherInfo(weatherData, item.getProvider());
                        avLoading.hide();
                    }
                });
            } else if (provider == WeatherProvider.AERIS) {
                // Only the label and the request are set here. Lock and temperature visibility
                // stay as the holder last had them.
                tvSource.setText(R.string.source_aeris);

                AerisProvider.getInstance().requestForecast(false, location, new ForecastCallback() {
                    @Override
                    public void onStart(Location2 location) {
                        avLoading.show();
                    }

                    @Override
                    public void onComplete(Location2 location, WeatherData weatherData) {
                        updateWeatherInfo(weatherData, item.getProvider());
                        avLoading.hide();
                    }
                });
            } else if (provider == WeatherProvider.OPEN_WEATHER_MAP) {
                // Ungated provider that uses requestWeather with a count of 1, and the same label
                // resource as RADAR_OPEN_WEATHERMAP at the end.
                tvSource.setText(R.string.source_openweathermap);

                tvTemp.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);

                OpenWeatherMapProvider.getInstance().requestWeather(false, location, 1, new ForecastCallback() {
                    @Override
                    public void onStart(Location2 location) {
                        avLoading.show();
                    }

                    @Override
                    public void onComplete(Location2 location, WeatherData weatherData) {
                        updateWeatherInfo(weatherData, item.getProvider());
                        avLoading.hide();
                    }
                });
            } else if (provider == WeatherProvider.JMA) {
                // Ungated provider that uses requestForecast.
                tvSource.setText(R.string.source_jma);
                tvTemp.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);

                JmaProvider.getInstance().requestForecast(false, location, new ForecastCallback() {
                    @Override
                    public void onStart(Location2 location) {
                        avLoading.show();
                    }

                    @Override
                    public void onComplete(Location2 location, WeatherData weatherData) {
                        updateWeatherInfo(weatherData, item.getProvider());
                        avLoading.hide();
                    }
                });
            } else if (provider == WeatherProvider.WEATHER_BIT) {
                // Ungated provider that uses requestWeather with a count of 1.
                tvSource.setText(R.string.source_weather_bit);
                tvTemp.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);

                WeatherBitProvider.getInstance().requestWeather(false, location, 1, new ForecastCallback() {
                    @Override
                    public void onStart(Location2 location) {
                        avLoading.show();
                    }

                    @Override
                    public void onComplete(Location2 location, WeatherData weatherData) {
                        updateWeatherInfo(weatherData, item.getProvider());
                        avLoading.hide();
                    }
                });
            } else if (provider == WeatherProvider.NATIONAL_WEATHER_SERVICE_OFFICIAL) {
                // The label puts the national_weather_service string on both lines, the second
                // after powered_by.
                String text = mContext.getString(R.string.national_weather_service) + "\n"
                        + mContext.getString(R.string.powered_by) + " " + mContext.getString(R.string.national_weather_service);

                tvSource.setText(text);
                tvTemp.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);

                // Region-limited: the request runs only when location.isUnitedStates() is true.
                if (location.isUnitedStates()) {
                    NwsWeatherParser.getInstance().requestWeather(false, location, 1, new ForecastCallback() {
                        @Override
                        public void onStart(Location2 location) {
                            avLoading.show();
                        }

                        @Override
                        public void onComplete(Location2 location, WeatherData weatherData) {
                            updateWeatherInfo(weatherData, item.getProvider());
                            avLoading.hide();
                        }
                    });

                } else {
                    // Outside the United States only the spinner is hidden. tvTemp stays visible
                    // from the line above, and tvShortInfo keeps whatever visibility it had.
                    avLoading.hide();
                }
            } else if (provider == WeatherProvider.NATIONAL_WEATHER_SERVICE) {
                // Same region check as the branch above, but this branch requests through
                // NationalWeatherServiceProvider with a count of 15.
                String text = mContext.getString(R.string.source_weather_gov) + " (United States)\n"
                        + mContext.getString(R.string.powered_by) + " " + mContext.getString(R.string.national_weather_service);

                tvSource.setText(text);
                tvTemp.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);

                if (location.isUnitedStates()) {
                    NationalWeatherServiceProvider.getInstance().requestWeather(false, location, 15, new ForecastCallback() {
                        @Override
                        public void onStart(Location2 location) {
                            avLoading.show();
                        }

                        @Override
                        public void onComplete(Location2 location, WeatherData weatherData) {
                            updateWeatherInfo(weatherData, item.getProvider());
                            avLoading.hide();
                        }
                    });
                } else {
                    // Unlike the branch above, places outside the United States also have their
                    // summary and temperature hidden.
                    tvShortInfo.setVisibility(View.GONE);
                    tvTemp.setVisibility(View.GONE);
                    avLoading.hide();
                }
            } else if (provider == WeatherProvider.TODAY_WEATHER) {
                // Ungated provider with the standard request and callback pattern.
                tvSource.setText(R.string.source_xiaomi);
                tvTemp.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);

                XiaomiWeatherProvider.getInstance().requestForecast(false, location, new ForecastCallback() {
                    @Override
                    public void onStart(Location2 location) {
                        avLoading.show();
                    }

                    @Override
                    public void onComplete(Location2 location, WeatherData weatherData) {
                        updateWeatherInfo(weatherData, item.getProvider());
                        avLoading.hide();
                    }
                });
            } else if (provider == WeatherProvider.TODAY_WEATHER_NEW) {
                // Ungated. The label repeats the todayweather string, and the data comes from
                // TwcProvider.requestWeather with a count of 1.
                tvSource.setText(R.string.source_todayweather);
                tvTemp.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);

                TwcProvider.getInstance().requestWeather(false, location, 1, new ForecastCallback() {
                    @Override
                    public void onStart(Location2 location) {
                        avLoading.show();
                    }

                    @Override
                    public void onComplete(Location2 location, WeatherData weatherData) {
                        updateWeatherInfo(weatherData, item.getProvider());
                        avLoading.hide();
                    }
                });
            } else if (provider == WeatherProvider.TODAY_WEATHER_FLEX) {
                // Ungated. The label repeats the todayweather string, and the data comes from
                // FlexSource.requestForecast.
                tvSource.setText(R.string.source_todayweather);
                tvTemp.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);

                FlexSource.getInstance().requestForecast(false, location, new ForecastCallback() {
                    @Override
                    public void onStart(Location2 location) {
                        avLoading.show();
                    }

                    @Override
                    public void onComplete(Location2 location, WeatherData weatherData) {
                        updateWeatherInfo(weatherData, item.getProvider());
                        avLoading.hide();
                    }
                });
            } else if (provider == WeatherProvider.SMHI) {
                // The label joins the smhi_se string, a fixed " (Swedish)" suffix and a powered_by
                // line.
                String text = mContext.getString(R.string.smhi_se) + " (Swedish)\n"
                        + mContext.getString(R.string.powered_by) + " " + mContext.getString(R.string.source_smhi);

                tvSource.setText(text);
                tvTemp.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);

                // Region-limited to places where isSweden is true. Elsewhere the summary,
                // temperature and spinner are hidden, but the label stays.
                if (location.isSweden()) {
                    SmhiProvider.getInstance().requestForecast(false, location, new ForecastCallback() {
                        @Override
                        public void onStart(Location2 location) {
                            avLoading.show();
                        }

                        @Override
                        public void onComplete(Location2 location, WeatherData weatherData) {
                            updateWeatherInfo(weatherData, item.getProvider());
                            avLoading.hide();
                        }
                    });
                } else {
                    tvShortInfo.setVisibility(View.GONE);
                    tvTemp.setVisibility(View.GONE);
                    avLoading.hide();
                }
            } else if (provider == WeatherProvider.WEATHER_CA) {
                // Region-limited to Canada. Both paths show the label, and only Canadian places
                // request a forecast.
                String text = mContext.getString(R.string.source_weather_ca) + " (Canada)";
                tvSource.setText(text);
                tvTemp.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);

                if (location.isCanada()) {
                    WeatherCaProvider.getInstance().requestForecast(false, location, new ForecastCallback() {
                        @Override
                        public void onStart(Location2 location) {
                            avLoading.show();
                        }

                        @Override
                        public void onComplete(Location2 location, WeatherData weatherData) {
                            updateWeatherInfo(weatherData, item.getProvider());
                            avLoading.hide();
                        }
                    });
                } else {
                    tvShortInfo.setVisibility(View.GONE);
                    tvTemp.setVisibility(View.GONE);
                    avLoading.hide();
                }
            } else if (provider == WeatherProvider.BOM) {
                // The first line of the label is fixed English text, not a string resource.
                String text = "BOM (Australia)\n"
                        + mContext.getString(R.string.powered_by) + " " + mContext.getString(R.string.source_bom);

                tvSource.setText(text);
                tvTemp.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);

                if (location.isAustralia()) {
                    // Australian places request through requestWeather with a count of 9. Other
                    // places have their summary, temperature and spinner hidden.
                    BomWeatherProvider.getInstance().requestWeather(false, location, 9, new ForecastCallback() {
                        @Override
                        public void onStart(Location2 location) {
                            avLoading.show();
                        }

                        @Override
                        public void onComplete(Location2 location, WeatherData weatherData) {
                            updateWeatherInfo(weatherData, item.getProvider());
                            avLoading.hide();
                        }
                    });


                } else {
                    tvShortInfo.setVisibility(View.GONE);
                    tvTemp.setVisibility(View.GONE);
                    avLoading.hide();
                }
            } else if (provider == WeatherProvider.DWD) {
                // Both the label and the request have no region check, so every saved place
                // requests a forecast.
                String text = "DWD (Deutscher Wetterdienst)";
                tvSource.setText(text);
                tvTemp.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);

                DwdProvider.getInstance().requestForecast(false, location, new ForecastCallback() {
                    @Override
                    public void onStart(Location2 location) {
                        avLoading.show();
                    }

                    @Override
                    public void onComplete(Location2 location, WeatherData weatherData) {
                        updateWeatherInfo(weatherData, item.getProvider());
                        avLoading.hide();
                    }
                });
            } else if (provider == WeatherProvider.METEOSWISS) {
                // The label is fixed English text apart from powered_by, and the request runs only
                // where isSwitzerland is true.
                String text = "Meteoswiss.admin.ch (Switzerland)\n"
                        + mContext.getString(R.string.powered_by) + " Federal Office of Meteorology and Climatology MeteoSwiss";

                tvSource.setText(text);
                tvTemp.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);

                if (location.isSwitzerland()) {
                    MeteoSwissProvider.getInstance().requestForecast(false, location, new ForecastCallback() {
                        @Override
                        public void onStart(Location2 location) {
                            avLoading.show();
                        }

                        @Override
                        public void onComplete(Location2 location, WeatherData weatherData) {
                            updateWeatherInfo(weatherData, item.getProvider());
                            avLoading.hide();
                        }
                    });

                } else {
                    tvShortInfo.setVisibility(View.GONE);
                    tvTemp.setVisibility(View.GONE);
                    avLoading.hide();
                }
            } else if (provider == WeatherProvider.WEATHER_NEWS) {

                // Ungated provider with no region check.
                String name = mContext.getString(R.string.source_weathernews);
                tvSource.setText(name);
                tvTemp.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);

                WeatherNewsProvider.getInstance().requestForecast(false, location, new ForecastCallback() {
                    @Override
                    public void onStart(Location2 location) {
                        avLoading.show();
                    }

                    @Override
                    public void onComplete(Location2 location, WeatherData weatherData) {
                        updateWeatherInfo(weatherData, item.getProvider());
                        avLoading.hide();
                    }
                });
            } else if (provider == WeatherProvider.METEO_FRANCE) {
                // The source string appears twice, once with the " (France)" suffix and once after
                // powered_by.
                String text = mContext.getString(R.string.source_meteo_france) + " (France)";
                text += "\n" + mContext.getString(R.string.powered_by) + " " + mContext.getString(R.string.source_meteo_france);
                tvSource.setText(text);
                tvTemp.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);

                // Region-limited to France, with the same hidden-views handling as the other
                // country-limited branches.
                if (location.isFrance()) {
                    MeteoFranceProvider.getInstance().requestForecast(false, location, new ForecastCallback() {
                        @Override
                        public void onStart(Location2 location) {
                            avLoading.show();
                        }

                        @Override
                        public void onComplete(Location2 location, WeatherData weatherData) {
                            updateWeatherInfo(weatherData, item.getProvider());
                            avLoading.hide();
                        }
                    });

                } else {
                    tvShortInfo.setVisibility(View.GONE);
                    tvTemp.setVisibility(View.GONE);
                    avLoading.hide();
                }


            } else if (provider == WeatherProvider.AEMET) {
                // Spanish places request through requestWeather with a count of 15. Other places
                // have their summary, temperature and spinner hidden.
                String text = "Aemet.es (Spain)\n" + mContext.getString(R.string.powered_by) + " The State Meteorological Agency of Spain";
                tvSource.setText(text);
                tvTemp.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);

                if (location.isSpain()) {
                    AemetProvider.getInstance().requestWeather(false, location, 15, new ForecastCallback() {
                        @Override
                        public void onStart(Location2 location) {
                            avLoading.show();
                        }

                        @Override
                        public void onComplete(Location2 location, WeatherData weatherData) {
                            updateWeatherInfo(weatherData, item.getProvider());
                            avLoading.hide();
                        }
                    });

                } else {
                    tvShortInfo.setVisibility(View.GONE);
                    tvTemp.setVisibility(View.GONE);
                    avLoading.hide();
                }

            } else if (provider == WeatherProvider.DMI) {

                // Region-limited to places where isDenmark is true. The label is fixed text apart
                // from powered_by.
                String text = "Dmi.dk (Danmark)\n" + mContext.getString(R.string.powered_by) + " Danish Meteorological Institute";
                tvSource.setText(text);
                tvTemp.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);

                if (location.isDenmark()) {
                    DmiSource.getInstance().requestForecast(false, location, new ForecastCallback() {
                        @Override
                        public void onStart(Location2 location) {
                            avLoading.show();
                        }

                        @Override
                        public void onComplete(Location2 location, WeatherData weatherData) {
                            updateWeatherInfo(weatherData, item.getProvider());
                            avLoading.hide();
                        }
                    });
                } else {
                    tvShortInfo.setVisibility(View.GONE);
                    tvTemp.setVisibility(View.GONE);
                    avLoading.hide();
                }
            } else if (provider == WeatherProvider.METIE) {

                // Region-limited to places where isUkOrIreland is true, which covers both
                // countries with one check.
                String text = "Met.ie (UK & Ireland)\n" + mContext.getString(R.string.powered_by) + " The Irish National Meteorological Service";
                tvSource.setText(text);
                tvTemp.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);

                if (location.isUkOrIreland()) {
                    MetieForecastProvider.getInstance().requestForecast(false, location, new ForecastCallback() {
                        @Override
                        public void onStart(Location2 location) {
                            avLoading.show();
                        }

                        @Override
                        public void onComplete(Location2 location, WeatherData weatherData) {
                            updateWeatherInfo(weatherData, item.getProvider());
                            avLoading.hide();
                        }
                    });
                } else {
                    tvShortInfo.setVisibility(View.GONE);
                    tvTemp.setVisibility(View.GONE);
                    avLoading.hide();
                }

            } else if (provider == WeatherProvider.OPENMETEO) {

                // Ungated and not region-limited. The data comes from OpenMeteoProvider2, not the
                // OpenMeteoProvider used by the KNMI branch.
                tvSource.setText(R.string.source_open_meteo);
                tvTemp.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);


                OpenMeteoProvider2.getInstance().requestForecast(false, location, new ForecastCallback() {
                    @Override
                    public void onStart(Location2 location) {
                        avLoading.show();
                    }

                    @Override
                    public void onComplete(Location2 location, WeatherData weatherData) {
                        updateWeatherInfo(weatherData, item.getProvider());
                        avLoading.hide();
                    }
                });

            } else if (provider == WeatherProvider.FMI) {

                // Region-limited to places where isFinland is true, with the same fallback as the
                // other country branches.
                String text = "Fmi.fi (Finland)\n" + mContext.getString(R.string.powered_by) + " Finnish Meteorological Institute";
                tvSource.setText(text);
                tvTemp.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);

                if (location.isFinland()) {
                    FmiForecastProvider.getInstance().requestForecast(false, location, new ForecastCallback() {
                        @Override
                        public void onStart(Location2 location) {
                            avLoading.show();
                        }

                        @Override
                        public void onComplete(Location2 location, WeatherData weatherData) {
                            updateWeatherInfo(weatherData, item.getProvider());
                            avLoading.hide();
                        }
                    });
                } else {
                    tvShortInfo.setVisibility(View.GONE);
                    tvTemp.setVisibility(View.GONE);
                    avLoading.hide();
                }

            } else if (provider == WeatherProvider.RADAR_DEFAULT) {
                // The two radar entries make no request. They show only a label, and hide the
                // lock, summary, spinner and temperature.
                ivLock.setVisibility(View.GONE);
                tvSource.setText(R.string.source_noaa);
                tvShortInfo.setVisibility(View.GONE);
                avLoading.hide();
                tvTemp.setVisibility(View.GONE);
            } else if (provider == WeatherProvider.RADAR_OPEN_WEATHERMAP) {
                // Same label resource as OPEN_WEATHER_MAP, but the row shows no data. A provider
                // that matches none of the branches leaves every view except the radio button as
                // it was.
                tvSource.setText(R.string.source_openweathermap);
                tvShortInfo.setVisibility(View.GONE);
                ivLock.setVisibility(View.GONE);
                avLoading.hide();
                tvTemp.setVisibility(View.GONE);
            }

        }
    }
}
