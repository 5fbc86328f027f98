/*
 * Leaves the image as it is as a Fresco postprocessor: the base class call copies the source into
 * the destination. When a ValueListener is set, it also builds a Palette from the source and
 * reports its swatch colour. Palette.Builder.generate with a listener runs in the background, so
 * the colour arrives after process has returned.
 */
package app.blur;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

import app.util2.BitmapColor;

import com.facebook.imagepipeline.request.BasePostprocessor;

public class ReportingTransformation extends BasePostprocessor {

    private ValueListener listener;

    public ReportingTransformation(ValueListener reporter) {
        listener = reporter;
    }

    @Override
    public void process(final Bitmap toTransform, final Bitmap fromTransform) {

        if (listener != null){
            Palette.Builder builder = Palette.from(fromTransform);
            builder.generate(
                    new Palette.PaletteAsyncListener()
                    {
                        @Override
                        public void onGenerated(Palette palette)
                        {
                            int swatch = BitmapColor.swatchColor(palette);
                            listener.onValue(swatch);
                        }
                    });
        }

        super.process(toTransform, fromTransform);
    }
}
