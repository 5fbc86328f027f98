/*
 * Binds the title and summary TextViews by id into the fragment. Both lookups are required and
 * typed, so a missing view, or one that is not a TextView, throws during binding. unbind clears
 * both fields and nulls target first, so any second unbind throws IllegalStateException.
 */
package mobi.meldalio.weather.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import mobi.meldalio.weather.R;

public class WelcomeFragmentPage2_ViewBinding implements Unbinder {
  private WelcomeFragmentPage2 target;

  public WelcomeFragmentPage2_ViewBinding(WelcomeFragmentPage2 target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTvTitle'", TextView.class);
    target.mTvSummary = Utils.findRequiredViewAsType(source, R.id.tvSummary, "field 'mTvSummary'", TextView.class);
  }

  @Override
  public void unbind() {
    WelcomeFragmentPage2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvSummary = null;
  }
}
