/*
 * Shows a full-width, vertically centred custom toast built from the thank-you layout and cancels
 * it two seconds later. Only the latest toast is kept in one field, so each new show first cancels
 * the one before.
 */
package app.alerts;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import mobi.meldalio.weather.R;
import app.graphics.Tracker;

public class ToastHelper {
    /**
     * The most recent toast; each show call replaces it, and cancelToast reads it, including the
     * delayed cancel.
     */
    private android.widget.Toast toast;
    private Context context;

    public ToastHelper(Context context) {
        this.context = context;
    }

    public void cancelToast() {
        if (toast != null)
            toast.cancel();
    }

    /**
     * new Handler() binds to the calling thread's Looper and is created outside the try, so this
     * must run on a thread that has a Looper. After 2000 ms it cancels whatever toast the field
     * holds then, which may be a newer toast shown in between.
     */
    public void scheduleCancel() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    cancelToast();
                    Tracker.logEvent("Toast", "postDelayedCancel()");
                } catch (Exception e) {
                }
            }
        }, 2000);
    }

    /**
     * Failures while inflating or showing are swallowed, but the delayed cancel is still
     * scheduled.
     */
    public void showThankYou() {
        try {
            if (toast != null)
                toast.cancel();

            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_thank_you, null);
            final TextView tvMessage = layout.findViewById(R.id.tvMessage);
            tvMessage.setText(context.getString(R.string.done));

            toast = new android.widget.Toast(context);
            toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(android.widget.Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        } catch (Exception e) {
        }
        scheduleCancel();
    }


    /**
     * Same flow as showThankYou, except the layout's message text is left as inflated.
     */
    public void showPlainToast() {
        try {
            if (toast != null)
                toast.cancel();
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_thank_you, null);
            toast = new android.widget.Toast(context);
            toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(android.widget.Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        } catch (Exception e) {
        }
        scheduleCancel();
    }
}
