/*
 * Connects a PreferenceHolder to the two text views inside its row view, and later detaches them.
 * The constructor looks up each id inside the source view and stores the cast view in the holder.
 * unbind clears both fields and the stored target, so it can run only once per binding.
 */
package mobi.meldalio.weather.wearos.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import mobi.meldalio.weather.R;

public class PreferenceAdapter$PreferenceHolder_ViewBinding implements Unbinder {
  private PreferenceAdapter.PreferenceHolder target;

  public PreferenceAdapter$PreferenceHolder_ViewBinding(PreferenceAdapter.PreferenceHolder target,
      View source) {
    this.target = target;
    target.mTvTitle = Utils.castView(Utils.findRequiredView(source, R.id.tvTitle, "field 'mTvTitle'"), R.id.tvTitle, "field 'mTvTitle'", TextView.class);
    target.mTvSummary = Utils.castView(Utils.findRequiredView(source, R.id.tvSummary, "field 'mTvSummary'"), R.id.tvSummary, "field 'mTvSummary'", TextView.class);
  }

  @Override
  public void unbind() {
    PreferenceAdapter.PreferenceHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvSummary = null;
  }
}
