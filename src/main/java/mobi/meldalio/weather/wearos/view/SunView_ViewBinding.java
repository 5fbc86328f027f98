/*
 * Binds SunView's SeekArc from the inflated layout by id, after the base binding has run.
 */
package mobi.meldalio.weather.wearos.view;

import android.view.View;

import butterknife.internal.Utils;

import mobi.meldalio.weather.R;

public class SunView_ViewBinding extends BaseView_ViewBinding {
    public SunView_ViewBinding(SunView view, View source) {
        super(view, source);
        view.mSeekArc = Utils.castView(Utils.findRequiredView(source, R.id.seekArc, "field 'mSeekArc'"), R.id.seekArc, "field 'mSeekArc'", SeekArc.class);
    }
}
