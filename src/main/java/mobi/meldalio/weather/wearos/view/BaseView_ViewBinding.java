/*
 * ButterKnife binding for BaseView: looks up the title TextView, allowing it to be absent, and
 * clears it on unbind.
 */
package mobi.meldalio.weather.wearos.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.meldalio.weather.R;

public class BaseView_ViewBinding implements Unbinder {
    private BaseView target;

    public BaseView_ViewBinding(BaseView t, View source) {
        this.target = t;
        // Uses plain findViewById rather than a required lookup, so a view without a title row
        // gets null instead of an exception.
        t.mTvGroupTitle = Utils.castView(source.findViewById(R.id.tvGroupTitle), R.id.tvGroupTitle, "field 'mTvGroupTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        BaseView target = this.target;
        // A second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvGroupTitle = null;
    }
}
