package com.cysarel.presenter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.cysarel.AdEventReporter;
import com.cysarel.constants.StatusCode;
import com.cysarel.util.AdUtils;
import com.cysarel.util.Logger;

public class WebActivity extends BaseAdActivity {
    private static final String TAG = "WebActivity";

    private boolean hasSendAdCloseEvent;

    private void actionInstall() {
        reportVideoPageClicked();
        startInstall();
        AdEventReporter.getInstance()
                .report(mTag, StatusCode.PRESENT_LANDING_PAGE_INSTALL_BTN_CLICKED);
    }

    private void handleMraidOpen(String url) {
        try {
            Logger.info(TAG, "handleMraidOpen: " + url);
            String clickUrl = url.replace("mraid://open?url=", "");
            AdUtils.openUrl(this, clickUrl);
            reportVideoPageClicked();
        } catch (Exception e) {
            Logger.error(TAG, "handleMraidOpen: ", e);
        }
    }

    private void notifyAdClosed() {
        hasSendAdCloseEvent = true;
        AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_AD_CLOSED);
    }

    private void notifyAdRewarded() {
        AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_SUCCESSFUL);
        // Marks the close as sent, so onDestroy does not report the close a second time.
        notifyAdClosed();
    }

    @Override
    @NonNull
    Pair<Object, String> getJavascriptInterfaceAndName() {
        return new Pair<Object, String>(new WebJsBridge(), "ZPLAYAds");
    }

    @Override
    void handleMraidCommand(WebView view, String cmd) {
        Logger.info(TAG, "handleMraidCommand: " + cmd);
        if (cmd.startsWith("mraid://open")) {
            handleMraidOpen(cmd);
        } else {
            Logger.warn(TAG, "Mraid command: " + cmd);
        }
    }

    @Override
    void onCloseButtonClicked() {
        // A fixed countdown closes without a reward. Otherwise closing grants the reward and
        // closes.
        if (mAdsResponse.isFixedCountdown()) {
            notifyAdClosed();
        } else {
            notifyAdRewarded();
        }
        reportLandingPageDismissed(null);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingView.setVisibility(View.VISIBLE);
        // A local cached copy is preferred over the remote URL.
        if (TextUtils.isEmpty(mAdsResponse.getVideoLocalPath())) {
            mWebview.loadUrl(mAdsResponse.getVideoUrl());
        } else {
            mWebview.loadUrl("file://" + mAdsResponse.getVideoLocalPath());
        }
        reportAdPresent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reached only when the activity ends without the close button, such as via back or a
        // bridge-triggered finish.
        if (!hasSendAdCloseEvent) {
            reportLandingPageDismissed(null);
            notifyAdClosed();
        }
    }

    @Override
    void onPageFinished(String url) {
        mLoadingView.setVisibility(View.GONE);
        mWebview.setVisibility(View.VISIBLE);
        showCloseButton(true);
        // Runs on every finished page, so each page load reports a video start.
        AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_VIDEO_START);
        if (mAdsResponse.isMraidEnabled()) {
            // The MRAID lifecycle events fire in this order: default state, ready, then viewable.
            mWebview.loadUrl("javascript:mraid.fireStateChangeEvent(mraid.STATES.DEFAULT)");
            mWebview.loadUrl("javascript:mraid.fireReadyEvent()");
            mWebview.loadUrl("javascript:mraid.fireViewableChangeEvent(true)");
        }
    }

    private class WebJsBridge {

        @JavascriptInterface
        public void onInstallSelected() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    actionInstall();
                }
            });
        }
    }
}
