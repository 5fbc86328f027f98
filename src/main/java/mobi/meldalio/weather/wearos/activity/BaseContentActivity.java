/*
 * Hosts one fragment, supplied by the subclass, under an optional title in a fixed layout.
 * Subclasses only provide createFragment and getScreenTitle.
 */
package mobi.meldalio.weather.wearos.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import mobi.meldalio.weather.R;

public abstract class BaseContentActivity extends BaseActivity {

    @BindView(R.id.tvScreenTitle)
    TextView mTvScreenTitle;

    public abstract Fragment createFragment();

    public abstract String getScreenTitle();

    @Override
    public final int getLayoutId() {
        return R.layout.base_content_activity;
    }

    @Override
    public final void loadData() {
    }

    @Override
    public final void initViews() {
        // The title view is found without being required, so it may be null. Its layout visibility
        // is kept unless a non-empty title is given.
        if (mTvScreenTitle != null && !TextUtils.isEmpty(getScreenTitle())) {
            mTvScreenTitle.setVisibility(View.VISIBLE);
            mTvScreenTitle.setText(getScreenTitle());
        }

        // A new fragment is added only when none is already present in the content container.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, createFragment()).commit();
        }
    }
}
