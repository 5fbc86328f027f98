/*
 * Distance units by ordinal: 0 kilometres, 1 miles.
 */
package units;

public enum DistanceUnit {KM, MI}
