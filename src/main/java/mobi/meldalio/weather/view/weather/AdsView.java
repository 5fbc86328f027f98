/*
 * Shows a native ad in a card, or a fallback panel promoting the app's own upgrade when no ad can
 * be shown. refreshAds is the entry point: premium users get nothing, and a settings flag picks
 * between loading an ad and showing the fallback directly. loadAd2 posts the request after 500 ms;
 * success runs bindNativeAd and failure runs showFallbackAd. The loading, loaded and destroyed
 * flags are shared by these callbacks, so only one request is pending at a time and callbacks
 * arriving after destroy leave the views alone.
 */
package mobi.meldalio.weather.view.weather;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import billing.PremiumManager;

import app.alerts.AppSettings;

import mobi.meldalio.weather.R;
import mobi.meldalio.weather.view.AspectRatioDraweeView;

import app.graphics.Tracker;

public class AdsView extends BaseView
{

    @BindView(R.id.ivAdsImage)
    AspectRatioDraweeView mIvAdsImage;

    @BindView(R.id.tvAdsTitle)
    TextView mTvAdsTitle;

    @BindView(R.id.tvSponsored)
    TextView mTvSponsored;

    @BindView(R.id.tvAdsSummary)
    TextView mTvAdsSummary;

    @BindView(R.id.btnInstall)
    Button mBtnInstall;

    @BindView(R.id.btnUpgrade)
    Button mBtnUpgrade;

    @BindView(R.id.admobMediaView)
    MediaView mAdmobMediaView;

    @BindView(R.id.viewLoadingAds)
    AspectRatioFrameLayout mViewLoadingAds;

    @BindView(R.id.ivIcon)
    ImageView mIvIcon;

    @BindView(R.id.unifiedNativeAdView)
    NativeAdView mNativeAdView;

    // AD Admob
    private boolean loading = false;
    /**
     * loading and loaded together keep loadAd2 from issuing a second request while one is pending
     * or after an ad is shown.
     */
    private boolean loaded = false;
    private boolean destroyed = false;


    public AdsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void hideAdsImage()
    {
        mIvAdsImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Setting true makes later loadAd2 calls return at once; setting false lets the next
     * refreshAds load again once no request is pending.
     */
    public void setLoaded(boolean loaded)
    {
        this.loaded = loaded;
    }

    /**
     * Both buttons get the same listener, so install and upgrade clicks reach the caller alike.
     */
    public void setOnClickRemove(OnClickListener onClick)
    {
        mBtnUpgrade.setOnClickListener(onClick);
        mBtnInstall.setOnClickListener(onClick);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The sponsored label is set in code, overriding any text from the layout.
        mTvSponsored.setText("Ad");
    }

    private void bindNativeAd(final NativeAd ad)
    {
        try
        {
            mTvAdsTitle.setText(ad.getHeadline());
            mTvAdsSummary.setText(ad.getBody());
            mBtnInstall.setText(ad.getCallToAction());

            mAdmobMediaView.setMediaContent(ad.getMediaContent());
            mAdmobMediaView.setVisibility(VISIBLE);
            // The media view replaces the static image while an ad is bound.
            mIvAdsImage.setVisibility(View.INVISIBLE);

            NativeAd.Image iconImage = ad.getIcon();

            // The icon keeps its previous image when the ad has no icon drawable.
            if (iconImage != null && iconImage.getDrawable() != null)
                mIvIcon.setImageDrawable(iconImage.getDrawable());

            mAdmobMediaView.setImageScaleType(ImageView.ScaleType.CENTER);

            mBtnInstall.setVisibility(VISIBLE);
            mBtnUpgrade.setVisibility(VISIBLE);
            // Every period is removed from the localized string; the regex escape makes the dot
            // literal.
            mBtnUpgrade.setText(getContext().getString(R.string.remove_ads).replaceAll("\\.", ""));

            // Register the view used for each individual asset.
            mNativeAdView.setCallToActionView(mBtnInstall);
            mNativeAdView.setIconView(mIvIcon);
            mNativeAdView.setMediaView(mAdmobMediaView);
            mNativeAdView.setHeadlineView(mTvAdsTitle);
            // setNativeAd comes after the asset views are registered so the ad view knows which
            // child shows each asset.
            mNativeAdView.setNativeAd(ad);

        }
        catch (Exception e)
        {
            // Any exception while binding falls back to the promotional panel instead of leaving a
            // half-filled card.
            showFallbackAd();
        }
    }

    /**
     * Shows the app's own promotion: feature graphic, upper-cased app name, summary and a single
     * upgrade button, with the loading and media views hidden; any Exception or
     * NoClassDefFoundError is swallowed.
     */
    private void showFallbackAd()
    {
        try
        {
            mViewLoadingAds.setVisibility(GONE);
            mIvIcon.setImageResource(R.mipmap.ic_launcher);
            mAdmobMediaView.setVisibility(GONE);
            mIvAdsImage.setVisibility(VISIBLE);

            // A res-scheme URI whose path is the drawable's numeric resource id.
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.feature_graphic))
                    .build();
            mIvAdsImage.setImageURI(uri);

            String title = mHostContext.getString(R.string.appName).toUpperCase();
            mTvAdsTitle.setText(title);
            mTvAdsSummary.setText(R.string.ads_pro_version_summary);

            mBtnInstall.setVisibility(GONE);
            mBtnUpgrade.setVisibility(VISIBLE);
            mBtnUpgrade.setText(R.string.upgrade);
        }
        catch (Exception | NoClassDefFoundError ignored)
        {
        }
    }

    private void loadAd2()
    {
        // Returns while a request is pending or after an ad was loaded.
        if (loading || loaded)
            return;

        loading = true;

        mViewLoadingAds.setVisibility(VISIBLE);

        // The request runs 500 ms later on the view's message queue; a view destroyed in between
        // makes the runnable return without loading.
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (destroyed)
                {
                    return;
                }

                try
                {
                    String adUnitId = mContext.getString(R.string.native_ad_unit_id);

                    AdLoader adLoader = new AdLoader.Builder(mContext, adUnitId).forNativeAd(new NativeAd.OnNativeAdLoadedListener()
                    {

                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd)
                        {
                            if (destroyed)
                            {
                                return;
                            }

                            mViewLoadingAds.setVisibility(GONE);
                            bindNativeAd(nativeAd);
                            // loaded stays true afterwards, so refreshAds will not replace this
                            // ad.
                            loading = false;
                            loaded = true;
                        }
                    }).withAdListener(new AdListener()
                    {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError)
                        {
                            super.onAdFailedToLoad(loadAdError);

                            if (destroyed)
                            {
                                return;
                            }

                            Tracker.logEvent("onAdFailedToLoad", loadAdError.getMessage() + "");
                            mViewLoadingAds.setVisibility(GONE);

                            showFallbackAd();

                            // loaded stays false, so a later refreshAds can try again.
                            loading = false;
                        }
                    }).build();
                    adLoader.loadAd(new AdRequest.Builder().build());
                }
                catch (Exception | NoClassDefFoundError e)
                {
                    // Also reached when the ads library's classes cannot be loaded, through
                    // NoClassDefFoundError.
                    showFallbackAd();
                }

            }
        }, 500);
    }

    public void refreshAds()
    {
        // For premium users the card is left as it is.
        if (!PremiumManager.getInstance().isPremium())
        {
            if(AppSettings.getInstance().isAbmobAdEnabled())
            {
                loadAd2();
            }
            else
            {
                showFallbackAd();
            }

        }
    }

    @Override
    public void destroy()
    {
        // Set first so any posted runnable or late ad callback returns without touching the views.
        destroyed = true;
        super.destroy();
        if (mNativeAdView != null)
        {
            mNativeAdView.destroy();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public String getGroupTitle()
    {
        return null;
    }

}
