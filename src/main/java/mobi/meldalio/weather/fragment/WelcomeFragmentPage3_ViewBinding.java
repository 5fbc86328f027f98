/*
 * Binds the name field, start icon and name label by id, and wires btnGetStart to onClickGetStart
 * through ThrottledClickListener. All four lookups are required and throw if a view is missing.
 * unbind clears the fields and detaches the click listener, so the button no longer refers to the
 * fragment.
 */
package mobi.meldalio.weather.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import click.ThrottledClickListener;
import butterknife.internal.Utils;

import mobi.meldalio.weather.R;

public class WelcomeFragmentPage3_ViewBinding implements Unbinder {
  private WelcomeFragmentPage3 target;

  /**
   * Kept so that unbind can remove the click listener set on it.
   */
  private View view;

  public WelcomeFragmentPage3_ViewBinding(final WelcomeFragmentPage3 target, View source) {
    this.target = target;

    target.mEtYourName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'mEtYourName'", EditText.class);
    target.mIvStart = Utils.findRequiredViewAsType(source, R.id.ivStart, "field 'mIvStart'", ImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'mTvName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnGetStart, "method 'onClickGetStart'");
    view.setOnClickListener(new ThrottledClickListener() {
      @Override
      public void onSingleClick(View p0) {
        // Enter-key submissions in the fragment call onClickGetStart directly and do not pass
        // through this listener.
        target.onClickGetStart();
      }
    });
  }

  @Override
  public void unbind() {
    WelcomeFragmentPage3 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtYourName = null;
    target.mIvStart = null;
    target.mTvName = null;

    view.setOnClickListener(null);
    view = null;
  }
}
