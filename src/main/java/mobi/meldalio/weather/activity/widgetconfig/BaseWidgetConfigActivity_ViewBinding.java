/*
 * Binds the widget configuration screen's layout to a BaseWidgetConfigActivity. After the base
 * binding runs, each activity field is looked up by resource id in the given root view and
 * assigned. The create button also gets a listener that calls onClickCreate. Every lookup except
 * the bottom scroll view is required, so a layout missing any other id makes construction fail.
 */
package mobi.meldalio.weather.activity.widgetconfig;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.wang.avi.AVLoadingIndicatorView;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.BaseActivity_ViewBinding;

import click.ThrottledClickListener;
import butterknife.internal.Utils;

public class BaseWidgetConfigActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Holds the bound activity alongside whatever the superclass keeps.
   */
  private BaseWidgetConfigActivity activity2;

  /**
   * The create button's view, kept after its listener has been set.
   */
  private View createButtonView;

  /**
   * super runs first so the base class binds its own fields before these.
   */
  public BaseWidgetConfigActivity_ViewBinding(final BaseWidgetConfigActivity activity, View view) {
    super(activity, view);
    this.activity2 = activity;

    // The quoted text appears only in the error Butter Knife raises when the id is not found under
    // view.
    activity.mItemLocation = Utils.findRequiredView(view, R.id.itemLocation, "field 'mItemLocation'");
    activity.mItemTextColor = Utils.findRequiredView(view, R.id.itemTextColor, "field 'mItemTextColor'");
    activity.mItemWidgetWeatherType = Utils.findRequiredView(view, R.id.itemWidgetWeatherType, "field " +
        "'mItemWidgetWeatherType'");
    // The AsType variants also cast the view, so an id bound to a view of another class fails here
    // rather than at first use.
    activity.mFrameWeatherType = Utils.findRequiredViewAsType(view, R.id.frameWeatherType, "field 'mFrameWeatherType'",
        LinearLayout.class);
    activity.mItemIconPack = Utils.findRequiredView(view, R.id.itemIconPack, "field 'mItemIconPack'");
    activity.mItemIconPackColor = Utils.findRequiredView(view, R.id.itemIconPackColor, "field 'mItemIconPackColor'");
    activity.mItemBackground = Utils.findRequiredView(view, R.id.itemBackground, "field 'mItemBackground'");
    activity.mItemPop = Utils.findRequiredView(view, R.id.itemPop, "field 'mItemPop'");
    activity.mItemGravity = Utils.findRequiredView(view, R.id.itemGravity, "field 'mItemGravity'");
    activity.mItemButtonRefresh = Utils.findRequiredView(view, R.id.itemButtonRefresh, "field 'mItemButtonRefresh'");
    activity.mItemButtonSetting = Utils.findRequiredView(view, R.id.itemButtonSetting, "field 'mItemButtonSetting'");
    activity.mItemButtonAlert = Utils.findRequiredView(view, R.id.itemButtonAlert, "field 'mItemButtonAlert'");
    activity.mItemShadow = Utils.findRequiredView(view, R.id.itemShadow, "field 'mItemShadow'");
    activity.mFrameButton = Utils.findRequiredView(view, R.id.frameButtons, "field 'mFrameButton'");

    View view3;
    // The message names both the field and the handler because this one lookup serves both.
    view3 = Utils.findRequiredView(view, R.id.btnCreate,
        "field 'mBtnCreate' and method 'onClickCreate'");
    // The same view as view3, cast to Button for the field; the listener below is set on the
    // uncast view.
    activity.mBtnCreate = Utils.castView(view3, R.id.btnCreate, "field 'mBtnCreate'", Button.class);
    createButtonView = view3;
    // The click body is written in onSingleClick of ThrottledClickListener, and the create button
    // is the only view bound to a handler here.
    view3.setOnClickListener(new ThrottledClickListener() {
      @Override
      public void onSingleClick(View p0) {
        // Uses the final constructor parameter captured by the anonymous listener.
        activity.onClickCreate();
      }
    });

    activity.mViewWarning = Utils.findRequiredView(view, R.id.viewWarning, "field 'mViewWarning'");
    activity.mItemEventCalendar = Utils.findRequiredView(view, R.id.itemEventCalendar, "field 'mItemEventCalendar'");
    activity.mItemEventClock = Utils.findRequiredView(view, R.id.itemEventClock, "field 'mItemEventClock'");
    activity.mLoadingView = Utils.findRequiredView(view, R.id.loadingView, "field 'mLoadingView'");
    activity.mAVLoadingIndicatorView = Utils.findRequiredViewAsType(view, R.id.avLoading, "field 'mAVLoadingIndicatorView'",
        AVLoadingIndicatorView.class);
    activity.mViewBottom = Utils.findRequiredView(view, R.id.viewBottom, "field 'mViewBottom'");
    activity.mScrollView = Utils.findRequiredViewAsType(view, R.id.scrollView, "field 'mScrollView'", ScrollView.class);
    activity.mFrameWidget = Utils.findRequiredViewAsType(view, R.id.frameWidget, "field 'mFrameWidget'", FrameLayout.class);
    activity.mSeekBar = Utils.findRequiredViewAsType(view, R.id.seekBar, "field 'mSeekBar'", SeekBar.class);
    activity.mSeekBarIcon = Utils.findRequiredViewAsType(view, R.id.seekBarIcon, "field 'mSeekBarIcon'", SeekBar.class);
    activity.mSeekChartHeight = Utils.findRequiredViewAsType(view, R.id.seekBarChartHeight, "field 'mSeekChartHeight'",
        SeekBar.class);
    activity.mSeekBarCorner = Utils.findRequiredViewAsType(view, R.id.seekBarCorner, "field 'mSeekBarCorner'",
        SeekBar.class);
    // Optional lookup: if the layout has no scrollViewBottom, the field is set to null instead of
    // failing, so users of mScrollViewBottom must handle null.
    activity.mScrollViewBottom = Utils.findOptionalViewAsType(view, R.id.scrollViewBottom, "field 'mScrollViewBottom'",
        ScrollView.class);
    activity.mRootView = Utils.findRequiredView(view, R.id.rootView, "field 'mRootView'");
    activity.mWidgetLoading = Utils.findRequiredView(view, R.id.widgetLoading, "field 'mWidgetLoading'");
  }
}
