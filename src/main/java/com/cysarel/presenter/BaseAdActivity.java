/*
 * Builds one ad's screen in code. It looks up the AdInfo by the tag passed in the intent, then
 * stacks a full-screen web view, a centred progress bar and a frame holding the close button. The
 * web view is wired to the subclass's JavaScript bridge and page-finished hook. Subclasses decide
 * when to reveal the page and call showCloseButton; the button forwards clicks to
 * onCloseButtonClicked only once its countdown has ended. Each report method sends one tracking
 * event as a request to the ad's tracking address on a new thread.
 */
package com.cysarel.presenter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.net.HttpURLConnection;
import java.net.URL;

import com.cysarel.entity.AdCache;
import com.cysarel.entity.AdInfo;
import com.cysarel.util.AdUtils;
import com.cysarel.util.Logger;

/**
 * The screen of one ad: a web view with the subclass's JavaScript bridge, a loading view and the
 * countdown close button; the ad's events go to its tracking address.
 */
public abstract class BaseAdActivity extends Activity {

    private static final String TAG = "BaseAdActivity";

    /**
     * Tag read from the intent. It keys both the ad cache lookup and the status and tracking
     * reports.
     */
    String mTag;
    /**
     * Null only when the cache had no ad for the tag, in which case onCreate finishes the
     * activity.
     */
    AdInfo mAdsResponse;
    WebView mWebview;
    View mLoadingView;
    CountDownCloseButton mCountDownCloseButton;
    /**
     * Only "landscape" turns the close button, by videoAngle degrees. This class never sets either
     * field itself.
     */
    String videoOrientation = "";
    int videoAngle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which runs at the end of this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTag = getIntent().getStringExtra("extra_parc");
        mAdsResponse = AdCache.getInstance().getAdInfo(mTag);
        // finish does not stop onCreate, so the return keeps the views from being built without an
        // ad. Subclasses must check mAdsResponse themselves after super.onCreate.
        if (mAdsResponse == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);

        mWebview = new WebView(this);
        mWebview.getSettings().setJavaScriptEnabled(true);
        Pair<Object, String> bridge = getJavascriptInterfaceAndName();
        // Exposes the bridge object to the page's script under the given name, such as "CysaRel"
        // for API ads.
        mWebview.addJavascriptInterface(bridge.first, bridge.second);
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mraid://")) {
                    handleMraidCommand(view, url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                BaseAdActivity.this.onPageFinished(url);
            }
        });
        // Hidden until a subclass reveals it, as APIAdActivity does in onPageFinished.
        mWebview.setVisibility(View.INVISIBLE);
        root.addView(mWebview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mLoadingView = new ProgressBar(this);
        root.addView(mLoadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        FrameLayout closeParent = getCloseButtonParentFrameView();
        mCountDownCloseButton = new CountDownCloseButton(this);
        mCountDownCloseButton.setVisibility(View.GONE);
        mCountDownCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks during the countdown are ignored.
                if (mCountDownCloseButton.isClosable()) {
                    onCloseButtonClicked();
                }
            }
        });
        // 36 dp in pixels. At density 2.0 the button is 72 px square with a 24 px margin from the
        // top and right.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
        buttonParams.topMargin = buttonParams.rightMargin = size / 3;
        closeParent.addView(mCountDownCloseButton, buttonParams);
        // Added last so the close frame draws above the web view and progress bar.
        root.addView(closeParent);
        setContentView(root);
    }

    /** The frame that holds the close button: the whole screen here. */
    protected FrameLayout getCloseButtonParentFrameView() {
        // Subclasses may override this to host the button elsewhere. The returned frame receives
        // the button and is then added to the root.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }

    abstract Pair<Object, String> getJavascriptInterfaceAndName();

    abstract void onPageFinished(String url);

    abstract void onCloseButtonClicked();

    /**
     * The base handling only logs the command.
     */
    void handleMraidCommand(WebView view, String cmd) {
        Logger.warn(TAG, "Mraid command: " + cmd);
    }

    /**
     * Lets a subclass refuse to go back from a given page; the base allows every page.
     */
    boolean currentUrlCanBack(String currentUrl) {
        return true;
    }

    /**
     * The base count, sent as the replay value in every tracking event.
     */
    int getCurrentReplayCount() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web view's history first. The activity closes only when there is
        // no history or the current page refuses.
        if (mWebview != null && mWebview.canGoBack() && currentUrlCanBack(mWebview.getUrl())) {
            mWebview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /** Shows the close button, turned as the video is, after its countdown when countDown is set. */
    void showCloseButton(boolean countDown) {
        // Only a landscape video turns the button; any other orientation leaves its rotation as it
        // was.
        if ("landscape".equals(videoOrientation)) {
            mCountDownCloseButton.setRotation(videoAngle);
        }
        mCountDownCloseButton.show(countDown);
    }

    void hideCloseButton() {
        mCountDownCloseButton.setVisibility(View.GONE);
    }

    boolean isVideoPageUrl(String url) {
        return isAdPage(url, mAdsResponse.getVideoUrl(), mAdsResponse.getVideoLocalPath());
    }

    boolean isNormalLandingPageUrl(String url) {
        return isAdPage(url, mAdsResponse.getLandingPageUrl(), mAdsResponse.getLandingPageLocalPath());
    }

    private static boolean isAdPage(String url, String remote, String localPath) {
        return (!TextUtils.isEmpty(remote) && TextUtils.equals(url, remote))
                || (!TextUtils.isEmpty(localPath) && TextUtils.equals(url, "file://" + localPath));
    }

    /** Opens the ad's target. */
    void startInstall() {
        AdUtils.openUrl(this, mAdsResponse.getTargetUrl());
    }

    void reportAdPresent() {
        report("ad_present", null, null);
    }

    void reportVideoStart() {
        report("video_start", null, null);
    }

    void reportVideoFinished() {
        report("video_finished", null, null);
    }

    void reportVideoLoadFailed() {
        report("video_load_failed", null, null);
    }

    void reportVideoPageClicked() {
        report("video_page_clicked", null, null);
    }

    void reportLandingPageOpened(String type) {
        report("landing_page_opened", "type", type);
    }

    void reportLandingPageClicked(String type) {
        report("landing_page_clicked", "type", type);
    }

    void reportLandingPageDismissed(String type) {
        report("landing_page_dismissed", "type", type);
    }

    /**
     * Sent as Java float text, so 3.5f becomes "3.5".
     */
    void reportForceClose(float seconds) {
        report("force_close", "duration", String.valueOf(seconds));
    }

    void reportGestureData(String data) {
        report("gesture_data", "data", data);
    }

    /** Sends event, with the tag, the replay count and one value if given, to the tracking address. */
    private void report(String event, String key, String value) {
        String trackingUrl = mAdsResponse.getTrackingUrl();
        // An ad without a tracking address sends no events.
        if (TextUtils.isEmpty(trackingUrl)) {
            return;
        }
        // appendQueryParameter encodes each value, so a tag containing spaces or & stays one
        // parameter.
        Uri.Builder uri = Uri.parse(trackingUrl).buildUpon()
                .appendQueryParameter("event", event)
                .appendQueryParameter("tag", mTag)
                .appendQueryParameter("replay", String.valueOf(getCurrentReplayCount()));
        // The key is appended only with a non-null value. The calls that pass null add just event,
        // tag and replay.
        if (value != null) {
            uri.appendQueryParameter(key, value);
        }
        // Built on the calling thread, so the thread below only receives the finished string.
        final String url = uri.build().toString();
        // A fresh thread per event keeps network I/O off the UI thread, where Android forbids it.
        // Events are neither ordered nor retried.
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // Reading the response code sends the request and waits for the reply; the
                    // body is never read.
                    conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception e) {
                    Logger.error(TAG, "report failed: " + url, e);
                }
            }
        }.start();
    }
}
