package mobi.meldalio.weather.activity;

import android.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.fragment.WidgetFragment;
import mobi.meldalio.weather.utils.AppUtils;
import mobi.meldalio.weather.utils.Preferences;

/**
 * Screen that hosts the widget settings fragment and, on devices flagged as auto-start devices,
 * shows a dismissible tip banner.
 */
public class WidgetActivity extends BaseFragmentActivity {
    @BindView
    LinearLayout mBottomNotification;
    @BindView
    TextView
            mTvMessage,
            mTvTitle;
    @BindView
    TextView
            mBtn1,
            mBtn2;

    @Override
    protected Fragment createFragment() {
        return new WidgetFragment();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.widget);
    }

    @Override
    protected void onSetupViews() {
        super.onSetupViews();
        Preferences instance = Preferences.getInstance();
        // The tip is shown at most three times: counts 0, 1 and 2 pass the check and each
        // dismissal stores the count plus one.
        final int tipCount = instance.getInt("countTips", 0);
        if (AppUtils.isAutoStartDevice() && tipCount <= 2) {
            mBottomNotification.setVisibility(View.VISIBLE);
            mTvMessage.setText(R.string.autostart_mgs);
            // The message text is set but kept hidden; only the title line is visible in the
            // banner.
            mTvMessage.setVisibility(View.GONE);
            mTvTitle.setText(R.string.mgs_widget);
            mTvTitle.setVisibility(View.VISIBLE);

            SpannableString spannableString = new SpannableString(getString(R.string.tips));
            spannableString.setSpan(new UnderlineSpan(), 0,
                    spannableString.length(), 0);
            mBtn2.setText(spannableString);
            mBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the count read when the screen was set up, so several taps on one
                    // screen still raise it by just one.
                    Preferences.getInstance().putInt("countTips", tipCount + 1);
                    mBottomNotification.setVisibility(View.GONE);
                }
            });

            mBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first button dismisses the banner the same way, so either button counts
                    // as one viewing of the tip.
                    Preferences.getInstance().putInt("countTips", tipCount + 1);
                    mBottomNotification.setVisibility(View.GONE);
                }
            });
        }

    }
}
