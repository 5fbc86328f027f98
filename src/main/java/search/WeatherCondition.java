/*
 * A mutable pair of condition key and display name with bean getters and setters. Both fields are
 * null until set.
 */
package search;

/**
 * A weather condition a photo can be shared under: its condition key (e.g. "rain") and its
 * display name.
 */
public class WeatherCondition {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
