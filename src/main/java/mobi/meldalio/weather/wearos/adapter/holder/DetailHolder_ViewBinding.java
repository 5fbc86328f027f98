/*
 * Connects a DetailHolder to its layout. It stores the content container and the detail view, each
 * found by id in the source view, and clears both on unbind.
 */
package mobi.meldalio.weather.wearos.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.wearos.view.DetailView;

public class DetailHolder_ViewBinding implements Unbinder {

    private DetailHolder target;

    public DetailHolder_ViewBinding(DetailHolder target, View source) {
        this.target = target;
        // If the id is missing or the view is not a LinearLayout, binding fails right away instead
        // of leaving the field null.
        target.mContentViewDetail = Utils.castView(Utils.findRequiredView(source, R.id.contentViewDetail, "field 'mContentViewDetail'"), R.id.contentViewDetail, "field 'mContentViewDetail'",
                LinearLayout.class);
        target.mDetailView = Utils.castView(Utils.findRequiredView(source, R.id.viewDetail, "field 'mDetailView'"), R.id.viewDetail, "field 'mDetailView'", DetailView.class);
    }

    @Override
    public void unbind() {
        DetailHolder target = this.target;
        // Unbinding twice throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContentViewDetail = null;
        target.mDetailView = null;
    }
}
