/*
 * Hosts WidgetFragment under the widget title and, on devices where AppUtils.isAutoStartDevice()
 * holds, shows a bottom notification with an underlined tips button. The notification appears only
 * while the stored "countTips" value is at most 2. Either button hides it and stores the count
 * plus one, so it stops appearing once it has been dismissed three times across launches.
 */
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
import app.graphics.PreferenceStore;
import settings.FragmentHostActivity;

public class WidgetActivity extends FragmentHostActivity {
    @BindView(R.id.bottom_notification)
    LinearLayout mBottomNotification;
    @BindView(R.id.tvMessageNotification)
    TextView mTvMessage;
    @BindView(R.id.tvTitleNotification)
    TextView mTvTitle;
    @BindView(R.id.btnNotification1)
    TextView mBtn1;
    @BindView(R.id.btnNotification2)
    TextView mBtn2;

    @Override
    protected Fragment createFragment() {
        return new WidgetFragment();
    }

    @Override
    protected int getTitleResId() {
        return R.string.widget;
    }

    /**
     * Runs the base setup first. The tip banner is configured only when both conditions hold;
     * otherwise it keeps its layout visibility.
     */
    @Override
    protected void onSetupViews() {
        super.onSetupViews();
        PreferenceStore instance = PreferenceStore.getInstance();
        // A key that was never written reads as 0. The banner therefore shows for counts 0, 1 and
        // 2 and is skipped from 3 on.
        final int tipCount = instance.getInt("countTips", 0);
        if (AppUtils.isAutoStartDevice() && tipCount <= 2) {
            mBottomNotification.setVisibility(View.VISIBLE);
            mTvMessage.setText(R.string.autostart_mgs);
            // The autostart message is assigned but hidden, so only the title line is visible in
            // the banner.
            mTvMessage.setVisibility(View.GONE);
            mTvTitle.setText(R.string.mgs_widget);
            mTvTitle.setVisibility(View.VISIBLE);

            // The underline span covers the whole tips string, from 0 to its length.
            SpannableString spannableString = new SpannableString(getString(R.string.tips));
            spannableString.setSpan(new UnderlineSpan(), 0,
                    spannableString.length(), 0);
            mBtn2.setText(spannableString);
            mBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores tipCount + 1 from the value read during setup, not a fresh read, so
                    // repeated taps in one session write the same number.
                    PreferenceStore.getInstance().putInt("countTips", tipCount + 1);
                    mBottomNotification.setVisibility(View.GONE);
                }
            });

            // The first button dismisses the banner exactly like the tips button does and counts
            // toward the same limit.
            mBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceStore.getInstance().putInt("countTips", tipCount + 1);
                    mBottomNotification.setVisibility(View.GONE);
                }
            });
        }

    }
}
