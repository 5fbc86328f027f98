/*
 * Shows air-quality data for one place passed in the launching intent. loadData reads the place
 * and hands it to the AirQualityView, whose callback shows the loading overlay on start and hides
 * it on completion. When the screen closes, finish reports RESULT_OK only if the view says its
 * data changed, so the activity that called start2 can tell whether to refresh.
 */
package mobi.meldalio.weather.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import butterknife.BindView;

import com.wang.avi.AVLoadingIndicatorView;

import weather.model.Location2;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.view.AirQualityView;

import callbacks.AirQualityCallback;
import app.airquality2.AirQualityResult;

public class AirQualityActivity extends BaseActivity {

  @BindView(R.id.airQualityView)
  AirQualityView mAirQualityView;

  @BindView(R.id.loadingView)
  View mLoadingView;

  @BindView(R.id.avLoading)
  AVLoadingIndicatorView mAVLoading;

  /**
   * Started for result with request code 115, which the caller must match when it handles the
   * result set in finish.
   */
  public static void start2(Activity context, Location2 placeInfo) {
    Intent intent = new Intent(context, AirQualityActivity.class);
    intent.putExtra("extra_placeinfo", placeInfo);
    context.startActivityForResult(intent, 115);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.air_quality_activity;
  }

  @Override
  protected void loadData() {
    Location2 placeInfo = getIntent().getParcelableExtra("extra_placeinfo");
    // Without coordinates there is nothing to query, so the screen closes before the view is
    // bound.
    if (!placeInfo.hasCoordinates()) {
      finish();
      return;
    }

    mAirQualityView.bind(placeInfo, new AirQualityCallback() {
      @Override
      public void onStart() {
        mLoadingView.setVisibility(View.VISIBLE);
      }

      @Override
      public void onResult(AirQualityResult result, boolean success) {
      }

      @Override
      public void onComplete() {
        mLoadingView.setVisibility(View.GONE);
      }
    });
  }

  @Override
  protected void setupListeners() {
    mAVLoading.setVisibility(View.VISIBLE);
    mToolbar.setTitle(getString(R.string.air_quality_));
  }

  @Override
  public void finish() {
    boolean isDataChanged = mAirQualityView.isDataChanged();
    if (isDataChanged) {
      setResult(RESULT_OK);
    }
    super.finish();
  }
}
