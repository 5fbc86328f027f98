/*
 * A TextClock that takes its font from a fontFamily attribute. A font resource is loaded through
 * ResourcesCompat, and a family name goes through Typeface.create with the current style.
 */
package mobi.meldalio.weather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextClock;

import androidx.core.content.res.ResourcesCompat;

import mobi.meldalio.weather.R;

public final class CompatTextClock extends TextClock {

  public CompatTextClock(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    TypedArray a =
        context.obtainStyledAttributes(attrs, R.styleable.CompatTextClock, 0, 0);

    try {
      // The id is 0 when the attribute is absent or holds a plain string; in the layout editor
      // even a resource goes down the string path.
      int attrId = a.getResourceId(R.styleable.CompatTextClock_fontFamily, 0);
      if (attrId != 0x0 && !isInEditMode()) {
        Typeface typeface = ResourcesCompat.getFont(context, attrId);

        if (typeface != null) {
          setTypeface(typeface);
        }
      } else {
        String fontFamily = a.getString(R.styleable.CompatTextClock_fontFamily);

        if (fontFamily != null) {
            Typeface currentTypeface = getTypeface();
            // Keeps the existing bold or italic style when swapping the family.
            int style = currentTypeface.getStyle();
            Typeface typeface = Typeface.create(fontFamily, style);
            setTypeface(typeface);
        }
      }
    } finally {
      // Recycled in finally, so the TypedArray is returned even if loading the font throws.
      a.recycle();
    }
  }
}
