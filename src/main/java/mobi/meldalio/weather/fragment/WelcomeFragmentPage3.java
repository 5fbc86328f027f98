/*
 * Final welcome page, where the user types a name. Pressing Enter or tapping the start button
 * stores the text through LocaleProvider and then completes setup through SplashActivity. The
 * TextWatcher callbacks are registered on the field but do nothing.
 */
package mobi.meldalio.weather.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.activity.SplashActivity;

import app.user.LocaleProvider;

public class WelcomeFragmentPage3 extends BaseFragment implements TextWatcher {

    @BindView(R.id.etName)
    EditText mEtYourName;

    @BindView(R.id.ivStart)
    ImageView mIvStart;

    @BindView(R.id.tvName)
    TextView mTvName;

    @Override
    protected int getLayoutId() {
        return R.layout.welcome_page_3;
    }

    @Override
    protected void readArguments(Bundle bundle) {

    }

    @Override
    protected void loadContent() {

    }

    @Override
    protected void initViews(View view) {
        mEtYourName.addTextChangedListener(this);
        mIvStart.setColorFilter(ContextCompat.getColor(activity, R.color.windows_background));
        mEtYourName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the ACTION_DOWN of Enter triggers setup, so the matching ACTION_UP does not
                // run it a second time. Returning true consumes the key; other keys return false
                // and reach the EditText normally.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    onClickGetStart();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @OnClick(R.id.btnGetStart)
    public void onClickGetStart() {
        // The text is stored as typed, so an empty field saves an empty name. The button and the
        // Enter key both use this path.
        String name = mEtYourName.getText().toString();
        LocaleProvider.getInstance().setUserName(name);
        SplashActivity.completeSetup(activity);
    }
}
