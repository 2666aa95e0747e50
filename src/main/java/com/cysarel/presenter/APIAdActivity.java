/*
 * Shows an API ad's landing page in the base activity's web view, then reveals the page and an
 * immediate close button once it has loaded. The page's script triggers the install through a
 * bridge. It reports opened on create, install clicks from the bridge and closed on destroy to
 * AdEventReporter by tag, alongside the base class's tracking events.
 */
package com.cysarel.presenter;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.cysarel.AdEventReporter;
import com.cysarel.constants.StatusCode;

/**
 * The screen of an API ad: its landing page, with a close button once it has loaded.
 */
public class APIAdActivity extends BaseAdActivity {

    /**
     * Keeps the closed code from being sent twice for this activity.
     */
    private boolean hasSendAdCloseEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate has already called finish when no ad is cached for the tag. Returning
        // here keeps the unbuilt views from being touched.
        if (mAdsResponse == null) {
            return;
        }
        mLoadingView.setVisibility(View.VISIBLE);
        mWebview.loadUrl(mAdsResponse.getLandingPageUrl());
        AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_AD_OPENED);
        reportAdPresent();
    }

    @Override
    Pair<Object, String> getJavascriptInterfaceAndName() {
        return new Pair<Object, String>(new ApiJsBridge(), "CysaRel");
    }

    @Override
    void onPageFinished(String url) {
        mLoadingView.setVisibility(View.GONE);
        mWebview.setVisibility(View.VISIBLE);
        // False: the close button shows at once as a cross, with no countdown.
        showCloseButton(false);
        reportLandingPageOpened("api");
    }

    @Override
    void onCloseButtonClicked() {
        reportLandingPageDismissed("api");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mAdsResponse is null only when onCreate bailed out, so no closed code is sent for an ad
        // that never opened.
        if (mAdsResponse != null && !hasSendAdCloseEvent) {
            hasSendAdCloseEvent = true;
            AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_AD_CLOSED);
        }
    }

    private class ApiJsBridge {

        @JavascriptInterface
        public void goInstallApp() {
            // JavaScript interface methods are called off the UI thread, so the reports and the
            // intent start are posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reportLandingPageClicked("api");
                    startInstall();
                    AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_LANDING_PAGE_INSTALL_BTN_CLICKED);
                }
            });
        }
    }
}
