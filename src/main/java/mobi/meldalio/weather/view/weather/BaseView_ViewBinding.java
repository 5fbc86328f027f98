/*
 * Sets and clears the group-title field of a BaseView when ButterKnife binds it.
 */
package mobi.meldalio.weather.view.weather;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mobi.meldalio.weather.R;

/**
 * Binds the card's group title, which only titled cards have.
 */
public class BaseView_ViewBinding implements Unbinder {
    private BaseView target;

    public BaseView_ViewBinding(BaseView target, View source) {
        this.target = target;
        // Optional lookup: untitled cards have no tvGroupTitle, so the field is set to null
        // instead of an error being thrown.
        target.mTvGroupTitle = Utils.findOptionalViewAsType(source, R.id.tvGroupTitle, "field 'mTvGroupTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        BaseView target = this.target;
        // A second unbind throws, because the target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mTvGroupTitle = null;
    }
}
