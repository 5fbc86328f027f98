/*
 * Loads an installed app's icon off the main thread and shows it in an ImageView. doInBackground
 * first looks in the shared BitmapCache under the app's package name. On a miss it loads the icon,
 * turns it into a Bitmap and stores it in the cache. onPostExecute then runs on the main thread
 * and sets the image, so the bitmap field carries the result from the background phase to the UI
 * phase.
 */
package app.alerts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import app.graphics.BitmapCache;
import app.model.AppInfo;

public class AppIconLoader extends AsyncTask<Void, Void, Void> {
    Bitmap bitmap;
    AppInfo appInfo;
    PackageManager packageManager;
    ImageView imageView;

    public AppIconLoader(Context context, ImageView imgView, AppInfo app) {
        this.imageView = imgView;
        this.appInfo = app;
        this.packageManager = context.getPackageManager();
    }

    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        if (this.bitmap != null) {
            this.imageView.setImageBitmap(this.bitmap);
        }
    }

    protected Void doInBackground(Void... params) {
        String packageName = this.appInfo.getPackageName();
        // A cache hit skips icon loading entirely; the cache key is the package name alone.
        this.bitmap = BitmapCache.getInstance().getBitmap(packageName);
        if (this.bitmap == null) {
            Drawable drawable = null;
            try {
                // Any exception from the ResolveInfo route is swallowed, leaving drawable null so
                // the ApplicationInfo icon is tried instead.
                drawable = this.appInfo.getResolveInfo().loadIcon(this.packageManager);
            } catch (Exception e) {
            }
            if (drawable == null) {
                drawable = this.appInfo.getApplicationInfo().loadIcon(this.packageManager);
            }
            if (drawable != null) {
                this.bitmap = toBitmap(drawable);
                if (this.bitmap != null) {
                    BitmapCache.getInstance().putBitmap(packageName, this.bitmap);
                }
            }
        }
        return null;
    }

    public Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as is, not copied, so that same object is what
        // gets cached and displayed.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        // Drawables with no intrinsic size report a non-positive width or height; these are drawn
        // into a 1x1 bitmap so createBitmap gets a valid size.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Bounds equal to the canvas size make the drawable fill the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
