/*
 * Binds each view field of AdsView from the inflated source view by resource id, after the
 * superclass constructor has bound the BaseView fields.
 */
package mobi.meldalio.weather.view.weather;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.view.AspectRatioDraweeView;

import butterknife.internal.Utils;

public class AdsView_ViewBinding extends BaseView_ViewBinding {
  private AdsView target;

  public AdsView_ViewBinding(AdsView target, View source) {
    // Runs first so the inherited fields are bound before the AdsView fields.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails with an IllegalStateException when the id is absent or the view
    // has another type; the quoted name only goes into that error message.
    target.mIvAdsImage = Utils.findRequiredViewAsType(source, R.id.ivAdsImage, "field 'mIvAdsImage'", AspectRatioDraweeView.class);
    target.mTvAdsTitle = Utils.findRequiredViewAsType(source, R.id.tvAdsTitle, "field 'mTvAdsTitle'", TextView.class);
    target.mTvSponsored = Utils.findRequiredViewAsType(source, R.id.tvSponsored, "field 'mTvSponsored'", TextView.class);
    target.mTvAdsSummary = Utils.findRequiredViewAsType(source, R.id.tvAdsSummary, "field 'mTvAdsSummary'", TextView.class);
    target.mBtnInstall = Utils.findRequiredViewAsType(source, R.id.btnInstall, "field 'mBtnInstall'", Button.class);
    target.mBtnUpgrade = Utils.findRequiredViewAsType(source, R.id.btnUpgrade, "field 'mBtnUpgrade'", Button.class);
    target.mViewLoadingAds = Utils.findRequiredViewAsType(source, R.id.viewLoadingAds, "field 'mViewLoadingAds'", AspectRatioFrameLayout.class);
    target.mAdmobMediaView = Utils.findRequiredViewAsType(source, R.id.admobMediaView, "field 'mAdmobMediaView'", MediaView.class);
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'mIvIcon'", ImageView.class);
    // The order of these assignments does not matter, since each looks up its own id in source.
    target.mNativeAdView = Utils.findRequiredViewAsType(source, R.id.unifiedNativeAdView, "field 'mNativeAdView'", NativeAdView.class);
  }
}
