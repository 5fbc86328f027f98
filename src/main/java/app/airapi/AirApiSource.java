package app.airapi;

/** Where the air-quality readings come from: aqicn.org or Open-Meteo. */
public enum AirApiSource {AQICN, OPEN_METEO}
