/*
 * Pack variants WeatherConfig can hold; it starts at PACK_1.
 */
package app.common;

public enum PackType {
    PACK_0, PACK_1, PACK_2, PACK_3, PACK_4, PACK_5, PACK_7,PACK_8
}
