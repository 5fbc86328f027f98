/*
 * Butter Knife binding that runs the base bindings, then assigns the listView RecyclerView to
 * WidgetConfigureActivity.mRecyclerView, throwing if the view is missing or mistyped.
 */
package mobi.meldalio.weather.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import mobi.meldalio.weather.R;

public class WidgetConfigureActivity_ViewBinding extends BaseActivity_ViewBinding {

  public WidgetConfigureActivity_ViewBinding(WidgetConfigureActivity target, View source) {
    super(target, source);

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mRecyclerView'", RecyclerView.class);
  }
}
