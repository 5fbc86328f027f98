package mobi.meldalio.weather.wearos.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import mobi.meldalio.weather.R;

public class BaseView_ViewBinding implements Unbinder {
    public BaseView_ViewBinding(BaseView t, View source) {
        // Uses a plain findViewById, so the title field may stay null for untitled subclasses.
        t.mTvGroupTitle = l2.a_2.a(source.findViewById(R.id.tvGroupTitle), R.id.tvGroupTitle, "field 'mTvGroupTitle'", TextView.class);
    }
}
