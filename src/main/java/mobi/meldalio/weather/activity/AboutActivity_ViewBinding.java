/*
 * Binds the about screen's views to an AboutActivity instance. After the base class binding runs,
 * it fills two text fields and wires six clickable rows so that each click calls the matching
 * handler on the target. The row views are kept in fields. Every lookup goes through Butter
 * Knife's required-view helpers, which throw if the id is missing from the inflated layout and
 * name the field or method from the description string in the error.
 */
package mobi.meldalio.weather.activity;

import android.view.View;
import android.widget.TextView;

import mobi.meldalio.weather.R;

import click.ThrottledClickListener;
import butterknife.internal.Utils;

public class AboutActivity_ViewBinding extends BaseActivity_ViewBinding {
  private AboutActivity target;
  private View viewRate;
  private View viewFeedback;
  private View viewCommunity;
  private View viewShare;
  private View view1Gallery;
  private View viewCalc;

  /**
   * super runs first, so the base views are bound before these. Each row's listener captures
   * target and forwards onSingleClick to the target without using the clicked view.
   */
  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    super(target, source);
    this.target = target;
    // The typed lookups cast the found view to TextView and fail at bind time if it is a different
    // class.
    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tvVersion, "field 'mTvVersion'", TextView.class);
    target.mTvRateSume = Utils.findRequiredViewAsType(source, R.id.tvRateSum, "field 'mTvRateSume'", TextView.class);
    viewRate = Utils.findRequiredView(source, R.id.viewRate, "method 'onClickRate'");
    viewRate.setOnClickListener(new ThrottledClickListener() {
      @Override
      public void onSingleClick(View v) {
        target.onClickRate();
      }
    });
    viewFeedback = Utils.findRequiredView(source, R.id.viewFeedback, "method 'onClickFeedback'");
    viewFeedback.setOnClickListener(new ThrottledClickListener() {
      @Override
      public void onSingleClick(View v) {
        target.onClickFeedback();
      }
    });
    viewCommunity = Utils.findRequiredView(source, R.id.viewCommunity, "method 'onClickCommunity'");
    viewCommunity.setOnClickListener(new ThrottledClickListener() {
      @Override
      public void onSingleClick(View v) {
        target.onClickCommunity();
      }
    });
    viewShare = Utils.findRequiredView(source, R.id.viewShare, "method 'onClickShare'");
    viewShare.setOnClickListener(new ThrottledClickListener() {
      @Override
      public void onSingleClick(View v) {
        target.onClickShare();
      }
    });
    view1Gallery = Utils.findRequiredView(source, R.id.view1Gallery, "method 'onClick1Gallery'");
    view1Gallery.setOnClickListener(new ThrottledClickListener() {
      @Override
      public void onSingleClick(View v) {
        target.onClick1Gallery();
      }
    });
    viewCalc = Utils.findRequiredView(source, R.id.viewCalc, "method 'onClickCalc'");
    viewCalc.setOnClickListener(new ThrottledClickListener() {
      @Override
      public void onSingleClick(View v) {
        target.onClickCalc();
      }
    });
  }
}
