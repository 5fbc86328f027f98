/*
 * The ButterKnife binding for BaseActivity's shared views. The constructor looks both views up in
 * the given tree and writes them into the target, and unbind clears them. A second unbind throws
 * IllegalStateException, because the first one drops the target reference.
 */
package mobi.meldalio.weather.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.meldalio.weather.R;

/** Binds the toolbar and the ad space that screens may have; both are optional. */
public class BaseActivity_ViewBinding<T extends BaseActivity> implements Unbinder {

    private T target;

    public BaseActivity_ViewBinding(T target, View source) {
        this.target = target;
        // An absent id gives null here instead of an exception, which BaseActivity checks for.
        target.mToolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.topAdView = source.findViewById(R.id.topAdView);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mToolbar = null;
        target.topAdView = null;
    }
}
