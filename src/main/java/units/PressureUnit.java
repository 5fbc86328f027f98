package units;

/** In the order of the stored pressure setting, 0 to 5. */
public enum PressureUnit {MBAR, INHG, PSI, BAR, MMHG, KPA}
