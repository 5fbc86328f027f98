/*
 * Immutable row model built through the factories, each of which fills either the title or the
 * provider and leaves the other null. getItemType tells which getter holds a value.
 */
package datasource;

import app.common.WeatherProvider;

/**
 * One row of the data-source list: a section header with a title, an ad, or a weather provider.
 */
public class DataSourceConfig {

    public enum ItemType {HEADER, ADS, SOURCE}

    private final ItemType itemType;
    private final String title;
    private final WeatherProvider provider;

    /**
     * Private, so rows come only from the factories and their fields never change.
     */
    private DataSourceConfig(ItemType itemType, String title, WeatherProvider provider) {
        this.itemType = itemType;
        this.title = title;
        this.provider = provider;
    }

    public static DataSourceConfig header(String title) {
        return new DataSourceConfig(ItemType.HEADER, title, null);
    }

    public static DataSourceConfig source(WeatherProvider provider) {
        return new DataSourceConfig(ItemType.SOURCE, null, provider);
    }

    public ItemType getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }

    public WeatherProvider getProvider() {
        return provider;
    }
}
