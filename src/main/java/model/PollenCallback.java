package model;

/** Passed along with a pollen query by the older pollen card; it calls nothing on it. */
public interface PollenCallback {
}
