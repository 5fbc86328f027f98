/*
 * Stand-in for MPAndroidChart's ILineDataSet (not served), under the scrambled name the watch's
 * ConditionsView uses: I() works out the set's range, g() sets the formatter of its values.
 */
package f3;

import unnamed.ValueFormatter;

public interface d {

    void I();

    void g(ValueFormatter formatter);
}
