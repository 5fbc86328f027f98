/*
 * Binds AlertActivity's list field after the base binding. The required typed lookup throws if the
 * layout lacks listAlert or that view is not a ListView.
 */
package mobi.meldalio.weather.activity;

import android.view.View;
import android.widget.ListView;

import mobi.meldalio.weather.R;

import butterknife.internal.Utils;

public class AlertActivity_ViewBinding extends BaseActivity_ViewBinding {
  private AlertActivity target;

  public AlertActivity_ViewBinding(AlertActivity target, View source) {
    super(target, source);
    this.target = target;
    target.mListAlert = Utils.findRequiredViewAsType(source, R.id.listAlert, "field 'mListAlert'", ListView.class);
  }
}
