/*
 * Binds the fragment's RecyclerView, Toolbar and slide-panel root view by id. Each lookup is
 * required, so a layout lacking any of recycleView, toolbar or slideFragment throws during
 * binding. unbind nulls those three fields after nulling target, so calling it twice throws
 * IllegalStateException.
 */
package mobi.meldalio.weather.fragment;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import mobi.meldalio.weather.R;

public class SlideFragment_ViewBinding implements Unbinder {
  private SlideFragment target;

  public SlideFragment_ViewBinding(SlideFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycleView, "field 'mRecyclerView'", RecyclerView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mViewSlideFragment = Utils.findRequiredView(source, R.id.slideFragment, "field 'mViewSlideFragment'");
  }

  @Override
  public void unbind() {
    SlideFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mToolbar = null;
    target.mViewSlideFragment = null;
  }
}
