/*
 * Shows one HTML banner ad in a JavaScript-enabled WebView sized to a standard banner format, and
 * reports impressions, clicks and deep-link opens to the ad's trackers. The inherited
 * visibilityListener assigned here marks the banner shown on its first VISIBLE change, sends the
 * impression once and notifies an optional exposure listener. Touch lift coordinates are saved in
 * dispatchTouchEvent and converted to dp when the page's script calls onInstallSelected, which
 * posts the click callback and then the navigation to the main thread. A finished page load tells
 * the listener the banner is prepared, and destroy cancels pending posts and detaches the view.
 */
package com.cysarel.presenter.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cysarel.BannerListener;
import com.cysarel.entity.AdEntity;
import com.cysarel.entity.BannerSize;
import com.cysarel.tracking.AdTracker;
import com.cysarel.utils.AdUtils;
import com.cysarel.utils.web.BannerWebView;

import java.util.HashMap;

/**
 * The only constructor takes ad arguments, so this view is built in code rather than inflated from
 * layout XML.
 */
@SuppressLint("ViewConstructor")
public class AtmosBannerView extends BaseBannerView {

    private AdEntity adInfo;
    /**
     * Pixel position, relative to this view, of the most recent finger lift; reportClick divides
     * it by density.
     */
    private float clickX, clickY;
    /**
     * Set on the first VISIBLE change and never cleared, so hasShown stays true afterwards.
     */
    private boolean shown;
    /**
     * Guards showImpression so impression trackers fire at most once per view.
     */
    private boolean impressionReported;
    /**
     * Posts work to the main thread, because methods annotated with JavascriptInterface are called
     * on a WebView background thread; destroy clears its queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private WebView webView;
    /**
     * Density of this view's resources; the constructor uses a separate local value from the
     * system metrics for sizing.
     */
    private float density = getResources().getDisplayMetrics().density;
    private BannerListener listener;
    private ExposureListener exposureListener;

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    public AtmosBannerView(Context context, @NonNull AdEntity adEntity, BannerSize bannerSize,
                           @NonNull BannerListener bannerListener) {
        super(context);

        adInfo = adEntity;

        webView = new BannerWebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets the page's script reach this object as ZPLAYAds; on API 17 and later only annotated
        // methods such as onInstallSelected are callable.
        webView.addJavascriptInterface(this, "ZPLAYAds");
        webView.setWebViewClient(new BannerWebViewClient());
        visibilityListener = new VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                if (visibility == View.VISIBLE) {
                    shown = true;
                    showImpression();
                    if (exposureListener != null) {
                        exposureListener.onExposed();
                    }
                }
            }
        };
        listener = bannerListener;

        // The ad markup is loaded inline with no base URL.
        webView.loadDataWithBaseURL(null, adEntity.getHtml(), "text/html", "utf-8", null);

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float density = metrics.density;
        float bannerWidth, bannerHeight;
        // Sizes are dp times density: at density 2.0, BANNER_728x90 gives 1456x180 px and the
        // default case 320x50 gives 640x100 px.
        switch (bannerSize) {
            case BANNER_728x90:
                bannerWidth = 728f * density;
                bannerHeight = 90f * density;
                break;
            // Full screen width, with a height of 90 dp on tablets, 50 dp in portrait and 32 dp in
            // landscape; a 1080x1920 phone at density 3 gets 1080x150 px.
            case SMART_BANNER:
                bannerWidth = metrics.widthPixels;
                if (AdUtils.isTablet()) {
                    bannerHeight = 90f * density;
                } else if (metrics.heightPixels > metrics.widthPixels) { // portrait
                    bannerHeight = 50f * density;
                } else { // landscape
                    bannerHeight = 32f * density;
                }
                break;
            default:
                bannerWidth = 320f * density;
                bannerHeight = 50f * density;
                break;
        }

        // Float sizes are truncated to whole pixels, and the WebView is centred in this frame.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) bannerWidth, (int) bannerHeight, Gravity.CENTER);

        addView(webView, lp);
    }

    private void showImpression() {
        if (!impressionReported) {
            AdTracker.track(getContext(), adInfo.getImpressionTrackers(), null);
            impressionReported = true;
        }
    }

    private void reportClick() {
        HashMap<String, String> params = new HashMap<>();
        // Example: a lift at 300 px on a density 2.0 screen is reported as "150.0".
        params.put("click_x", String.valueOf(clickX / density)); // coordinates in dp
        params.put("click_y", String.valueOf(clickY / density));
        AdTracker.track(getContext(), adInfo.getClickTrackers(), params);
    }

    private void reportInstalled() {
        AdTracker.track(getContext(), adInfo.getInstalledTrackers(), null);
    }

    public void destroy() {
        // Dropping queued runnables first stops a pending click callback or navigation from
        // running after the WebView is destroyed.
        handler.removeCallbacksAndMessages(null);
        webView.destroy();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        exposureListener = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Only the finger-up position is kept, so the next click report uses where the last touch
        // ended.
        if (action == MotionEvent.ACTION_UP) {
            clickX = ev.getX();
            clickY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断是否展示过
     *
     * @return 是否已展示过
     */
    public boolean hasShown() {
        return shown;
    }

    /**
     * 调用native方法
     */
    @JavascriptInterface
    public void onInstallSelected() {
        // Both runnables share one main-thread handler, so the click callback runs before the
        // navigation; reportClick runs right away on the calling thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBannerClicked();
                }
            }
        });
        reportClick();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Installed trackers fire only when openDeepLink reports success.
                if (adInfo.isDeepLink()) {
                    if (AdUtils.openDeepLink(getContext(), adInfo.getPackageName(), adInfo.getDeepLink(), adInfo.getFallbackUrl())) {
                        reportInstalled();
                    }
                } else {
                    AdUtils.openLandingPage(getContext(), adInfo.getLandingUrl(), adInfo.getPackageName());
                }
            }
        });
    }

    public void setExposureListener(ExposureListener listener) {
        exposureListener = listener;
    }

    private class BannerWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Each finished page load hands this view to the listener as ready.
            if (listener != null) {
                listener.onBannerPrepared(AtmosBannerView.this);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // links are handed off instead of being loaded inside the banner
            AdUtils.openUrl(view.getContext(), url);
            // Returning true stops the WebView from loading the URL itself.
            return true;
        }
    }

    public interface ExposureListener {
        void onExposed();
    }
}
