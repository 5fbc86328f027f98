/*
 * Binds the EmptyView with id emptyView into the fragment, throwing if it is absent or of another
 * type. unbind nulls the field and the target, and a second unbind throws IllegalStateException.
 */
package mobi.meldalio.weather.fragment;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.view.EmptyView;

public class WelcomeLocationFragment_ViewBinding implements Unbinder {
  private WelcomeLocationFragment target;

  public WelcomeLocationFragment_ViewBinding(WelcomeLocationFragment target, View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", EmptyView.class);
  }

  @Override
  public void unbind() {
    WelcomeLocationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
  }
}
