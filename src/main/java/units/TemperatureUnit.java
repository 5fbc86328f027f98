/*
 * Temperature units by ordinal: 0 Fahrenheit, 1 Celsius.
 */
package units;

public enum TemperatureUnit {TEMP_F, TEMP_C}
