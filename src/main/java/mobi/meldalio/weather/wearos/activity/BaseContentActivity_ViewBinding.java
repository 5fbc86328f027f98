package mobi.meldalio.weather.wearos.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.meldalio.weather.R;

public class BaseContentActivity_ViewBinding implements Unbinder {
  public BaseContentActivity_ViewBinding(BaseContentActivity target, View source) {
    // The title view is looked up without the required check, so a layout without it leaves the
    // field null.
    target.mTvScreenTitle = Utils.castView(source.findViewById(R.id.tvScreenTitle), R.id.tvScreenTitle, "field 'mTvScreenTitle'", TextView.class);
  }
}
