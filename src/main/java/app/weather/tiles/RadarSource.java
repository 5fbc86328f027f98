package app.weather.tiles;

/**
 * Radar can be received in several different formats like different source formats (NWS,TWC,RainViewer)
 * and different sources/radars that each of them uses.
 */
public enum RadarSource {
    NWS_RADAR, TWC_RADAR, WEATHER_CA_RADAR, RAIN_VIEWER
}
