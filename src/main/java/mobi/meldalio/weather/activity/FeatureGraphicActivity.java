/*
 * Shows a promotional layout whose two-line app title is painted with a vertical colour gradient,
 * then captures that layout as an image file. initData sets the title text and gradient shader and
 * schedules the capture two seconds later. onCreate lets the window draw edge to edge behind a
 * transparent status bar.
 */
package mobi.meldalio.weather.activity;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import java.io.File;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.listener.ImageSaveCallback;
import app.graphics.DeviceUtils;
import mobi.meldalio.weather.util.ViewUtils;

public class FeatureGraphicActivity extends BaseActivity {

    @BindView(R.id.tvAppName)
    TextView mTvAppName;

    @BindView(R.id.viewFeatureGraphic)
    LinearLayout mViewFeatureGraphic;

    @Override
    protected int getLayoutId() {
        return R.layout.feature_graphic_activity;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        mTvAppName.setText("Today \n Weather");
        int colorStart = ContextCompat.getColor(mContext, R.color.daily_temp_start);
        int colorEnd = ContextCompat.getColor(mContext, R.color.daily_temp_end);
        // The gradient runs top to bottom, from y 0 to one line height, using the two colour
        // resources. REPEAT tiles it downward, so the second line of the title gets the same fade
        // as the first.
        mTvAppName.getPaint().setShader(new LinearGradient(0, 0, 0, mTvAppName.getLineHeight(), colorStart, colorEnd, Shader.TileMode.REPEAT));

        // Save the feature graphic as an image once the layout has been drawn
        mViewFeatureGraphic.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view handler runs this on the UI thread after the fixed 2000 ms wait, not on
                // a layout event, so the image holds whatever has been drawn by then.
                ViewUtils.saveViewAsImage(mViewFeatureGraphic, new ImageSaveCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file, File temp) {

                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // setStatusBarColor needs API 21, so older devices keep the default window styling.
        if (DeviceUtils.isAtLeastLollipop()) {
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content extend under the status bar while
            // the insets stay fixed. The transparent colour on the next line then shows the
            // graphic behind the bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        }
    }
}
