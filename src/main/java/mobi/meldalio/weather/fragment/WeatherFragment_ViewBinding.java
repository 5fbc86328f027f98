/*
 * Binds nine views of WeatherFragment by id and clears them on unbind. Six lookups are required
 * and throw when the view is missing or of another type. scrollView2, contentView2 and
 * frameScrollView2 are optional, so layouts without them leave those fields null. unbind can run
 * only once: it nulls target before clearing the fields, and a second call throws
 * IllegalStateException.
 */
package mobi.meldalio.weather.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.wang.avi.AVLoadingIndicatorView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import butterknife.internal.Utils;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.view.EmptyView;

public class WeatherFragment_ViewBinding implements Unbinder {
  private WeatherFragment target;

  public WeatherFragment_ViewBinding(WeatherFragment target, View source) {
    this.target = target;

    target.mContentView = Utils.findRequiredViewAsType(source, R.id.contentView, "field 'mContentView'", LinearLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", ObservableScrollView.class);
    // Optional lookups return null instead of throwing, so code that uses mScrollView2,
    // mContentView2 or mFrameScrollView2 must allow for null.
    target.mScrollView2 = Utils.findOptionalViewAsType(source, R.id.scrollView2, "field 'mScrollView2'", ObservableScrollView.class);
    target.mContentView2 = Utils.findOptionalViewAsType(source, R.id.contentView2, "field 'mContentView2'", LinearLayout.class);
    target.mFrameScrollView2 = Utils.findOptionalViewAsType(source, R.id.frameScrollView2, "field 'mFrameScrollView2'", FrameLayout.class);
    // findRequiredView returns a plain View, so mViewForShare is bound without a type check,
    // unlike the typed lookups around it.
    target.mViewForShare = Utils.findRequiredView(source, R.id.viewForShare, "field 'mViewForShare'");
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'mLoadingView'", FrameLayout.class);
    target.mAvLoading = Utils.findRequiredViewAsType(source, R.id.avLoading, "field 'mAvLoading'", AVLoadingIndicatorView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", EmptyView.class);
  }

  @Override
  public void unbind() {
    WeatherFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentView = null;
    target.mScrollView = null;
    target.mScrollView2 = null;
    target.mContentView2 = null;
    target.mFrameScrollView2 = null;
    target.mViewForShare = null;
    target.mLoadingView = null;
    target.mAvLoading = null;
    target.mEmptyView = null;
  }
}
