package units;

/** In the order of the stored speed setting, 0 to 6. */
public enum WindSpeedUnit {KPH, MPH, KMH, MS, Beaufort, Knots, FTS}
