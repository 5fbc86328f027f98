/*
 * Binds the weather container and the get-started button from the page layout as plain Views. Both
 * are required, so a layout missing viewWeather or btnGetStart throws while binding. unbind nulls
 * them once and throws IllegalStateException on a repeat call.
 */
package mobi.meldalio.weather.fragment;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import mobi.meldalio.weather.R;

public class WelcomeFragmentPage1_ViewBinding implements Unbinder {
  private WelcomeFragmentPage1 target;

  public WelcomeFragmentPage1_ViewBinding(WelcomeFragmentPage1 target, View source) {
    this.target = target;

    target.mView = Utils.findRequiredView(source, R.id.viewWeather, "field 'mView'");
    target.mBtnGetStart = Utils.findRequiredView(source, R.id.btnGetStart, "field 'mBtnGetStart'");
  }

  @Override
  public void unbind() {
    WelcomeFragmentPage1 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mView = null;
    target.mBtnGetStart = null;
  }
}
