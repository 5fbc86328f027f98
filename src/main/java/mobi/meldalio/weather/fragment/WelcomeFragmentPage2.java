/*
 * Second welcome page. It reuses page 1's layout and only replaces the title and summary text with
 * the page-2 strings, so that layout must provide tvTitle and tvSummary for binding to succeed.
 */
package mobi.meldalio.weather.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import mobi.meldalio.weather.R;

public class WelcomeFragmentPage2 extends BaseFragment {

    @BindView(R.id.tvTitle)
    TextView mTvTitle;
    @BindView(R.id.tvSummary)
    TextView mTvSummary;

    @Override
    protected int getLayoutId() {
        return R.layout.welcome_page_1;
    }

    @Override
    protected void readArguments(Bundle bundle) {

    }

    @Override
    protected void loadContent() {

    }

    @Override
    protected void initViews(View view) {
        mTvTitle.setText(R.string.welcome_page_2_title);
        mTvSummary.setText(R.string.welcome_page_2_summary);
    }
}
