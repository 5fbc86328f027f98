/*
 * Stand-in for MPAndroidChart's ViewPortHandler (not served), under the name the project's
 * LineChart copy uses: the area the data is drawn in, and where a point's x falls in it.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.RectF;

public class ViewPortHandler {

    public final Matrix mMatrixTouch = new Matrix();
    public final RectF mContentRect = new RectF();

    /** Each whole x from min to max gets an equal slot of the width; the point is its middle. */
    public float xPixel(float x, float min, float max) {
        // Not in the library, where a Transformer maps values to pixels.
        return mContentRect.left + (x - min + 0.5f) * mContentRect.width() / (max - min + 1);
    }
}
