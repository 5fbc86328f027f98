/*
 * Connects WelcomePermissionFragment's mEmptyView to the emptyView child of the given root at
 * construction, and clears it on unbind; findRequiredViewAsType throws if that view is absent or
 * of another type.
 */
package mobi.meldalio.weather.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.view.EmptyView;

public class WelcomePermissionFragment_ViewBinding implements Unbinder {
    private WelcomePermissionFragment target;

    public WelcomePermissionFragment_ViewBinding(WelcomePermissionFragment target, View source) {
        this.target = target;

        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", EmptyView.class);
    }

    @Override
    public void unbind() {
        WelcomePermissionFragment target = this.target;
        // Because target is nulled on the first unbind, any later call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEmptyView = null;
    }
}
