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

import click.b_2;
import click.c_2;

/**
 * Binds the widget configuration screen's views to fields of BaseWidgetConfigActivity by resource
 * id. The base class binds its own views first, through super.
 */
public class BaseWidgetConfigActivity_ViewBinding extends BaseActivity_ViewBinding {
  private BaseWidgetConfigActivity activity2;

  private View createButtonView;

  /**
   * Every id below is looked up under view. The fields are written onto activity, which is also
   * the instance that later clicks reach.
   */
  public BaseWidgetConfigActivity_ViewBinding(final BaseWidgetConfigActivity activity, View view) {
    super(activity, view);
    this.activity2 = activity;

    activity.mItemLocation = c_2.c(view, R.id.itemLocation, "field 'mItemLocation'");
    activity.mItemTextColor = c_2.c(view, R.id.itemTextColor, "field 'mItemTextColor'");
    activity.mItemWidgetWeatherType = c_2.c(view, R.id.itemWidgetWeatherType, "field " +
        "'mItemWidgetWeatherType'");
    activity.mFrameWeatherType = c_2.d(view, R.id.frameWeatherType, "field 'mFrameWeatherType'",
        LinearLayout.class);
    activity.mItemIconPack = c_2.c(view, R.id.itemIconPack, "field 'mItemIconPack'");
    activity.mItemIconPackColor = c_2.c(view, R.id.itemIconPackColor, "field 'mItemIconPackColor'");
    activity.mItemBackground = c_2.c(view, R.id.itemBackground, "field 'mItemBackground'");
    activity.mItemPop = c_2.c(view, R.id.itemPop, "field 'mItemPop'");
    activity.mItemGravity = c_2.c(view, R.id.itemGravity, "field 'mItemGravity'");
    activity.mItemButtonRefresh = c_2.c(view, R.id.itemButtonRefresh, "field 'mItemButtonRefresh'");
    activity.mItemButtonSetting = c_2.c(view, R.id.itemButtonSetting, "field 'mItemButtonSetting'");
    activity.mItemButtonAlert = c_2.c(view, R.id.itemButtonAlert, "field 'mItemButtonAlert'");
    activity.mItemShadow = c_2.c(view, R.id.itemShadow, "field 'mItemShadow'");
    activity.mFrameButton = c_2.c(view, R.id.frameButtons, "field 'mFrameButton'");

    View view3;
    // The create button is looked up once as a plain View, then typed as Button for mBtnCreate.
    // The same View is kept in createButtonView and gets the click listener.
    view3 = c_2.c(view, R.id.btnCreate,
        "field 'mBtnCreate' and method 'onClickCreate'");
    activity.mBtnCreate = c_2.a(view3, R.id.btnCreate, "field 'mBtnCreate'", Button.class);
    createButtonView = view3;
    // Each click calls onClickCreate on the activity passed to this constructor, which the
    // listener captures directly rather than reading activity2.
    view3.setOnClickListener(new b_2() {
      @Override
      public void b(View p0) {
        activity.onClickCreate();
      }
    });

    activity.mViewWarning = c_2.c(view, R.id.viewWarning, "field 'mViewWarning'");
    activity.mItemEventCalendar = c_2.c(view, R.id.itemEventCalendar, "field 'mItemEventCalendar'");
    activity.mItemEventClock = c_2.c(view, R.id.itemEventClock, "field 'mItemEventClock'");
    activity.mLoadingView = c_2.c(view, R.id.loadingView, "field 'mLoadingView'");
    activity.mAVLoadingIndicatorView = c_2.d(view, R.id.avLoading, "field 'mAVLoadingIndicatorView'",
        AVLoadingIndicatorView.class);
    activity.mViewBottom = c_2.c(view, R.id.viewBottom, "field 'mViewBottom'");
    activity.mScrollView = c_2.d(view, R.id.scrollView, "field 'mScrollView'", ScrollView.class);
    activity.mFrameWidget = c_2.d(view, R.id.frameWidget, "field 'mFrameWidget'", FrameLayout.class);
    activity.mSeekBar = c_2.d(view, R.id.seekBar, "field 'mSeekBar'", SeekBar.class);
    activity.mSeekBarIcon = c_2.d(view, R.id.seekBarIcon, "field 'mSeekBarIcon'", SeekBar.class);
    activity.mSeekChartHeight = c_2.d(view, R.id.seekBarChartHeight, "field 'mSeekChartHeight'",
        SeekBar.class);
    activity.mSeekBarCorner = c_2.d(view, R.id.seekBarCorner, "field 'mSeekBarCorner'",
        SeekBar.class);
    activity.mScrollViewBottom = c_2.b(view, R.id.scrollViewBottom, "field 'mScrollViewBottom'",
        ScrollView.class);
    activity.mRootView = c_2.c(view, R.id.rootView, "field 'mRootView'");
    activity.mWidgetLoading = c_2.c(view, R.id.widgetLoading, "field 'mWidgetLoading'");
  }
}
