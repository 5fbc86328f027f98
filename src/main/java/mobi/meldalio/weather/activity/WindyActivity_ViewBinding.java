/*
 * Assigns the activity's WebView, empty view and loading indicator from the inflated layout by id,
 * after the base binding has run. Each lookup is required, so a missing or wrongly typed view
 * fails when binding instead of leaving a null field for initViews.
 */
package mobi.meldalio.weather.activity;

import android.view.View;
import android.webkit.WebView;

import com.wang.avi.AVLoadingIndicatorView;

import butterknife.internal.Utils;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.view.EmptyView;

public class WindyActivity_ViewBinding extends BaseActivity_ViewBinding {
  private WindyActivity target;

  public WindyActivity_ViewBinding(WindyActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", EmptyView.class);
    target.mAVLoadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.avLoading, "field 'mAVLoadingIndicatorView'", AVLoadingIndicatorView.class);
  }
}
