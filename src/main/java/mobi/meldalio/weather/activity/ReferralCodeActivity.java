/*
 * Reads the referral config once in initData and either shows the invite line with the code and a
 * share button, or the no-offer text with the button hidden; the share action reuses the same
 * code.
 */
package mobi.meldalio.weather.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;

import mobi.meldalio.weather.R;

/**
 * Invite screen: shows the referral code from the referral config (JSON "enable",
 * "referralCode") and shares it. With no code, it says there is no offer now.
 */
public class ReferralCodeActivity extends BaseActivity {

    /**
     * Null until initData finds "enable" true and an integer "referralCode"; a null value is what
     * hides the share button.
     */
    private String referralCode;

    @Override
    protected int getLayoutId() {
        return R.layout.referral_code_activity;
    }

    @Override
    protected int getTitleResId() {
        return R.string.referral_code;
    }

    @Override
    protected void initData() {
        TextView tvMessage = findViewById(R.id.tvReferralMessage);
        Button btnShare = findViewById(R.id.btnShareReferral);

        String config = MainActivity.getReferralConfig();
        // A null or empty config skips parsing, so referralCode stays null.
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject object = new JSONObject(config);
                if (object.getBoolean("enable")) {
                    // getInt also accepts a numeric string, so both 1234 and "1234" give "1234"; a
                    // missing key or non-number throws into the catch.
                    referralCode = "" + object.getInt("referralCode");
                }
            } catch (Exception e) {
                // Any parse failure, a missing "enable" included, counts as no offer rather than
                // an error.
                referralCode = null;
            }
        }

        if (referralCode == null) {
            tvMessage.setText(R.string.no_referral_offer);
            btnShare.setVisibility(View.GONE);
            return;
        }
        tvMessage.setText(getString(R.string.invite_your_friends, referralCode));
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text is the invite line followed by the app's store page, built from
                // getPackageName so it follows the installed package.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_your_friends, referralCode)
                        + " https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(intent, getString(R.string.share_app)));
            }
        });
    }
}
