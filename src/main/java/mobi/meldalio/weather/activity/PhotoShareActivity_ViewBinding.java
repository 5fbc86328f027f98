/*
 * Finds the activity's bound views in the inflated layout and connects the share button to
 * onClickShare. ButterKnife's findRequiredView calls throw when an id is missing from the layout,
 * so the layout must contain every id listed here.
 */
package mobi.meldalio.weather.activity;

import android.view.View;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.view.AspectRatioDraweeView;

import click.ThrottledClickListener;
import butterknife.internal.Utils;

public class PhotoShareActivity_ViewBinding extends BaseActivity_ViewBinding {
  private PhotoShareActivity target;

  private View viewButton;

  public PhotoShareActivity_ViewBinding(final PhotoShareActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mIvStock = Utils.findRequiredViewAsType(source, R.id.ivStock, "field 'mIvStock'", AspectRatioDraweeView.class);
    target.mItemLocation = Utils.findRequiredView(source, R.id.itemLocation, "field 'mItemLocation'");
    target.mItemTime = Utils.findRequiredView(source, R.id.itemTime, "field 'mItemTime'");
    target.mItemConditions = Utils.findRequiredView(source, R.id.itemConditions, "field 'mItemConditions'");
    viewButton = Utils.findRequiredView(source, R.id.viewButton, "method 'onClickShare'");
    // A share tap reaches onClickShare through ThrottledClickListener's onSingleClick, not through
    // a plain click listener.
    viewButton.setOnClickListener(new ThrottledClickListener() {
      @Override
      public void onSingleClick(View v) {
        target.onClickShare();
      }
    });
  }
}
