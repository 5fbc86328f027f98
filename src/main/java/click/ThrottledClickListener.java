/*
 * Drops repeat clicks: the first click clears a static ready flag and posts its reset to the main
 * thread, so clicks arriving before that post runs are ignored across every subclass instance.
 */
package click;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {

    private static final Handler handler;
    private static final Runnable resetTask;

    static {
        resetTask = () -> reset();
        handler = new Handler(Looper.getMainLooper());
    }

    static boolean ready = true;

    private static void reset() {
        ready = true;
    }

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(final View v) {
        if (ready) {
            ready = false;
            handler.post(resetTask);
            onSingleClick(v);
        }
    }
}
