/*
 * Base for titled weather groups. After inflation, a non-empty title from the subclass gets a
 * shared title row inflated and placed first. ButterKnife then binds the fields and the title text
 * is set. Subclasses supply the title and may bind views of their own.
 */
package mobi.meldalio.weather.wearos.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import mobi.meldalio.weather.R;

public abstract class BaseView extends LinearLayout {

    @BindView(R.id.tvGroupTitle)
    TextView mTvGroupTitle;

    public final Context context;
    public final Resources resources;

    public View groupTitleView;

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        resources = getResources();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // A null or empty title skips the row entirely.
        if (!TextUtils.isEmpty(getGroupTitle())) {
            groupTitleView = LayoutInflater.from(getContext()).inflate(R.layout.view_weather_group_title, this, false);
            addView(groupTitleView, 0);
        }
        // Binding must follow addView so tvGroupTitle inside the new row can be found; without a
        // row that field stays null, hence the check below.
        ButterKnife.bind(this, this);
        if (mTvGroupTitle != null) {
            mTvGroupTitle.setText(getGroupTitle());
        }
    }

    public abstract String getGroupTitle();
}
