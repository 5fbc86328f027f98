/*
 * Connects WelcomeLocationPermissionFragment to its layout: the constructor finds R.id.emptyView
 * under source and stores it in mEmptyView as an EmptyView, and unbind clears that field and the
 * held fragment.
 */
package mobi.meldalio.weather.fragment;

import android.view.View;

import butterknife.Unbinder;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.view.EmptyView;

import butterknife.internal.Utils;

public class WelcomeLocationPermissionFragment_ViewBinding implements Unbinder {

    private WelcomeLocationPermissionFragment target;

    public WelcomeLocationPermissionFragment_ViewBinding(WelcomeLocationPermissionFragment target, View source) {
        this.target = target;

        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", EmptyView.class);
    }

    @Override
    public void unbind() {
        WelcomeLocationPermissionFragment target = this.target;
        // Unbinding works once; a second call throws because target was cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEmptyView = null;
    }
}
