/*
 * Plain public fields with no behaviour; any of them may be null.
 */
package z4;

/**
 * One row of a watch settings list: the key the screen dispatches on, a title and a summary.
 */
public class PreferenceItem {
    public String key;
    public String title;
    public String summary;
}
