package com.cysarel.presenter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.cysarel.AdEventReporter;
import com.cysarel.entity.AdCache;
import com.cysarel.entity.AdInfo;
import com.cysarel.constants.StatusCode;
import com.cysarel.util.AdUtils;
import com.cysarel.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayableADActivity extends BaseAdActivity {

    private static final String TAG = "PlayableADActivity";

    private static final int INVALID_VALUE = -1;

    private int replayCount;

    boolean isReplay;

    private long videoStartTimestamp;

    private boolean hasRewarded;

    private boolean isActive;

    private boolean shouldSkipAnimatedEndCardCallback;

    boolean normalLandingPageIsShowing;

    boolean animatedLandingPageIsShowing;

    private boolean hasSendAdCloseEvent;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private void actionInstall() {
        // The click is attributed to the page currently showing before the install starts.
        if (normalLandingPageIsShowing) {
            reportLandingPageClicked("rigid");
        } else if (animatedLandingPageIsShowing) {
            reportLandingPageClicked("animated");
        } else {
            reportVideoPageClicked();
        }
        startInstall();
        AdEventReporter.getInstance()
                .report(mTag, StatusCode.PRESENT_LANDING_PAGE_INSTALL_BTN_CLICKED);
    }

    private void animatedLandingPageDidShow() {
        animatedLandingPageIsShowing = true;
        reportGestures();
        // Zero means the close button appears without a countdown.
        showCountDownButton(0);
        reportLandingPageOpened("animated");
    }

    public synchronized static void launch(Context context, String tag) {
        AdInfo adinfo = AdCache.getInstance().getAdInfo(tag);
        // An uncached tag starts nothing.
        if (adinfo == null) {
            Logger.error(TAG, "error: not cached the tag");
            return;
        }
        Intent intent;
        // The activity class is chosen by ad type. Only playable ads are handled by this class.
        if (adinfo.isPlayableAd()) {
            intent = new Intent(context, PlayableADActivity.class);
        } else if (adinfo.isApiAd()) {
            intent = new Intent(context, APIAdActivity.class);
        } else {
            intent = new Intent(context, WebActivity.class);
        }
        // Starting an activity from a non-Activity context requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle bundle = new Bundle();
        bundle.putString("extra_parc", tag);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    private void loadVideo() {
        mLoadingView.setVisibility(View.VISIBLE);
        // A local cached video is preferred over the remote URL.
        if (TextUtils.isEmpty(mAdsResponse.getVideoLocalPath())) {
            mWebview.loadUrl(mAdsResponse.getVideoUrl());
        } else {
            mWebview.loadUrl("file://" + mAdsResponse.getVideoLocalPath());
        }
    }

    private void notifyAdClosed() {
        hasSendAdCloseEvent = true;
        AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_AD_CLOSED);
    }

    private void notifyAdRewarded() {
        // Guards against a second PRESENT_SUCCESSFUL when a replayed video finishes again.
        if (!hasRewarded) {
            AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_SUCCESSFUL);
            hasRewarded = true;
        }
    }

    @Override
    boolean currentUrlCanBack(String currentUrl) {
        String landingPage = mAdsResponse.getLandingPageUrl();
        String landingPageLocal = "file://" + mAdsResponse.getLandingPageLocalPath();
        String videoPage = mAdsResponse.getVideoUrl();
        String videoPageLocal = "file://" + mAdsResponse.getVideoLocalPath();
        // Back navigation is refused on any of the four ad pages, remote or local. It is allowed
        // only on pages reached from them.
        return !TextUtils.equals(currentUrl, landingPage) && !TextUtils.equals(currentUrl,
                landingPageLocal) && !TextUtils.equals(currentUrl, videoPage) && !TextUtils
                .equals(currentUrl, videoPageLocal);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void notifyOpenLandingPage() {
        // Elapsed watch time is reported before skipping. Below KitKat evaluateJavascript is
        // unavailable, so only the static landing page can be shown.
        reportForceClose(getVideoDuration());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            openLandingPage();
            return;
        }
        // While set, mediationEnd and animatedEndCard return without doing anything. The finish
        // callbacks that follow a skip therefore do not report VIDEO_FINISHED or grant the reward.
        shouldSkipAnimatedEndCardCallback = true;
        mWebview.evaluateJavascript("videoSkip()", new android.webkit.ValueCallback<String>() {
            @Override
            public void onReceiveValue(final String result) {
                Logger.info(TAG, "evaluateJavascript: videoSkip() = " + result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Boolean.valueOf is true only for "true". Any other result, including
                        // "null" when videoSkip is undefined, falls back to the static landing
                        // page.
                        if (Boolean.valueOf(result)) {
                            animatedLandingPageIsShowing = true;
                            animatedLandingPageDidShow();
                        } else {
                            openLandingPage();
                        }
                    }
                });
            }
        });

    }

    @Override
    void onCloseButtonClicked() {
        if (normalLandingPageIsShowing) {
            notifyAdClosed();
            reportLandingPageDismissed("rigid");
            finish();
        } else if (animatedLandingPageIsShowing) {
            notifyAdClosed();
            reportLandingPageDismissed("animated");
            finish();
        } else {
            // On the video page the close button never closes the ad. It skips to the animated end
            // card or the landing page instead.
            notifyOpenLandingPage();
        }
    }

    @Override
    int getCurrentReplayCount() {
        return replayCount;
    }

    @Override
    @NonNull
    Pair<Object, String> getJavascriptInterfaceAndName() {
        return new Pair<Object, String>(new PlayableADJsBridge(), "CysaRel");
    }

    // Largest 16:9 frame that fits on the screen, centered
    @Override
    protected FrameLayout getCloseButtonParentFrameView() {
        float w = getResources().getDisplayMetrics().widthPixels;
        float h = getResources().getDisplayMetrics().heightPixels;
        if (h > w) {
            // For a 1080x2400 screen, 2400/1080 ≈ 2.22 > 1.78, so h = 1080·16/9 = 1920, giving
            // 1080x1920. For a 1920x1200 screen, 1.6 < 1.78, so h = 1920/(16/9) = 1080.
            if (h / w > (16 / 9f)) {
                h = w * (16 / 9f);
            } else {
                w = h / (16 / 9f);
            }
        } else {
            if (w / h > (16 / 9f)) {
                w = h * (16 / 9f);
            } else {
                h = w / (16 / 9f);
            }
        }
        FrameLayout frameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) w, (int) h);
        params.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(params);
        return frameLayout;
    }

    private void openLandingPage() {
        Logger.info(TAG, "openLandingPage: ");
        // With neither a remote nor a local landing page, the ad closes instead.
        if (TextUtils.isEmpty(mAdsResponse.getLandingPageUrl())
                && TextUtils.isEmpty(mAdsResponse.getLandingPageLocalPath())) {
            notifyAdClosed();
            finish();
        } else {
            reportGestures();
            // A local cached copy is preferred over the remote URL.
            if (TextUtils.isEmpty(mAdsResponse.getLandingPageLocalPath())) {
                mWebview.loadUrl(mAdsResponse.getLandingPageUrl());
            } else {
                mWebview.loadUrl("file://" + mAdsResponse.getLandingPageLocalPath());
            }
            reportLandingPageOpened("rigid");
        }
    }

    private void pauseGame() {
        mWebview.loadUrl("javascript:pauseVideoAudio()");
        mWebview.loadUrl("javascript:$('#bgMusicPlayer').get(0).pause()");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Before M the video load is deferred by 500 ms. onDestroy removes it if the activity goes
        // away first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadVideo();
                }
            }, 500);
        } else {
            loadVideo();
        }
        AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_AD_OPENED);
        reportAdPresent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdsResponse != null) {
            // The close event is sent at most once, even when finish came from a path that already
            // reported it.
            if (!hasSendAdCloseEvent) {
                notifyAdClosed();
            }
            // Drops the pending delayed loadVideo and showInstallButton posts so they never run on
            // a destroyed activity.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    float getVideoDuration() {
        // Seconds as a float. For example, 12,500 ms elapsed gives 12.5.
        return (System.currentTimeMillis() - videoStartTimestamp) / 1000F;
    }

    @Override
    void onPageFinished(String url) {

        if (isVideoPageUrl(url)) {
            // Start of the interval that getVideoDuration measures.
            videoStartTimestamp = System.currentTimeMillis();
            mWebview.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            mWebview.loadUrl("javascript:setAndroidVersion('" + AdUtils.getAndroidVersion() + "')");
            mWebview.loadUrl("javascript:setSdkVersionNumber('2.6.0')");
            mWebview.loadUrl("javascript:startAd()");
            // A fixed countdown takes precedence over countdownTime. A negative countdownTime
            // shows no close button here. On replay the countdown is not repeated.
            if (mAdsResponse.isFixedCountdown()) {
                if (isReplay) {
                    showCloseButton(false);
                } else {
                    showCountDownButton(mAdsResponse.getFixedCountdown());
                }
            } else if (mAdsResponse.getCountdownTime() >= 0) {
                if (isReplay) {
                    showCloseButton(false);
                } else {
                    showCountDownButton(mAdsResponse.getCountdownTime());
                }
            }
            if (mAdsResponse.getInstallButtonDelay() > 0) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebview.loadUrl("javascript:showInstallButton()");
                    }
                }, mAdsResponse.getInstallButtonDelay() * 1000);
            }
        } else if (isNormalLandingPageUrl(url)) {
            // Landing-page state makes the close button finish the ad rather than skip.
            hideCloseButton();
            normalLandingPageIsShowing = true;
            mWebview.loadUrl("javascript:setSdkVersionNumber('2.6.0')");
            if (mAdsResponse.isReplayEnabled()) {
                mWebview.loadUrl("javascript:showReplayBtn()");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdsResponse != null) {
            isActive = false;
            pauseGame();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdsResponse != null) {
            isActive = true;
            resumeGame();
        }
    }

    private void reportGestures() {
        // Below KitKat no gesture data is reported at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebview.evaluateJavascript("getEvents()", new android.webkit.ValueCallback<String>() {
                @Override
                public void onReceiveValue(final String result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Format: a "x,y,t:" header, then one "x,y,t:" group per event. For
                            // example, one event at (10, 20) with videoTime 3 gives
                            // "x,y,t:10.0,20.0,3.0:". Missing fields become -1.0.
                            StringBuilder sb = new StringBuilder();
                            sb.append("x,y,t:");
                            try {
                                JSONObject resultObj = new JSONObject(result);
                                JSONArray arr = resultObj.getJSONArray("events");
                                int l = arr.length();
                                for (int i = 0; i < l; i++) {
                                    JSONObject eventObj = arr.getJSONObject(i);
                                    // A missing "center" makes centerObj null. The resulting
                                    // exception is caught, and "-1,-1,-1:" is appended after any
                                    // events already written.
                                    JSONObject centerObj = eventObj.optJSONObject("center");
                                    Double x = centerObj.optDouble("x", -1);
                                    Double y = centerObj.optDouble("y", -1);
                                    Double t = eventObj.optDouble("videoTime", -1);
                                    sb.append(x).append(",").append(y).append(",").append(t)
                                            .append(":");
                                }
                            } catch (Exception e) {
                                sb.append(INVALID_VALUE).append(",").append(INVALID_VALUE)
                                        .append(",").append(INVALID_VALUE).append(":");
                            }
                            reportGestureData(sb.toString());
                        }
                    });
                }
            });
        }
    }

    private void resumeGame() {
        // Resumes only after onResume has set isActive.
        if (isActive) {
            mWebview.loadUrl("javascript:resumeVideoAudio()");
            mWebview.loadUrl("javascript:$('#bgMusicPlayer').get(0).play()");
        }
    }

    private void showCountDownButton(int seconds) {
        // The count is set before the orientation query, so the button is ready when the async
        // callback shows it.
        mCountDownCloseButton.setCount(seconds);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebview.evaluateJavascript("getOrientation()", new android.webkit.ValueCallback<String>() {
                @Override
                public void onReceiveValue(final String result) {
                    Logger.info(TAG, "onReceiveValue: " + result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // If the result does not parse, the previous orientation and angle
                                // are kept, and the close button is still shown.
                                videoOrientation = jsonObject.optString("orientation", "");
                                videoAngle = jsonObject.optInt("angle", 0);
                            } catch (Exception ex) {
                                Logger.info(TAG, "getOrientation parse error");
                            }
                            showCloseButton(true);
                        }
                    });
                }
            });
        } else {
            showCloseButton(true);
        }
    }

    private class PlayableADJsBridge {

        @JavascriptInterface
        public void closeWebView() {
            Logger.info(TAG, "closeWebView: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (normalLandingPageIsShowing) {
                        reportLandingPageDismissed("rigid");
                    } else if (animatedLandingPageIsShowing) {
                        reportLandingPageDismissed("animated");
                    } else {
                        // On the video page, closing is reported as a force close with the watch
                        // time.
                        reportForceClose(getVideoDuration());
                    }
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void replay() {
            Logger.info(TAG, "replay: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    replayCount++;
                    normalLandingPageIsShowing = false;
                    animatedLandingPageIsShowing = false;
                    // With neither countdown configured, the countdown button stays hidden on
                    // replay.
                    if (mAdsResponse.getFixedCountdown() <= 0
                            && mAdsResponse.getCountdownTime() < 0) {
                        mCountDownCloseButton.setVisibility(View.GONE);
                    }
                    // Stays true for the rest of the activity, suppressing PRESENT_VIDEO_START and
                    // the countdown.
                    isReplay = true;
                }
            });

        }

        @JavascriptInterface
        public void landingPageReplay() {
            Logger.info(TAG, "replay: from landingPageReplay");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This runnable is already on the UI thread, so replay()'s own runOnUiThread
                    // body runs at once. The flags and isReplay are reset before loadVideo, and
                    // onPageFinished then sees isReplay.
                    replay();
                    loadVideo();
                }
            });
        }

        @JavascriptInterface
        public void mediationStart() {
            Logger.info(TAG, "mediationStart: ");
            // Set on the bridge thread, not the UI thread. A new video start re-enables the finish
            // callbacks that a skip turned off, so a replay after a skip can still report its
            // finish and reward.
            shouldSkipAnimatedEndCardCallback = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isReplay) {
                        AdEventReporter.getInstance()
                                .report(mTag, StatusCode.PRESENT_VIDEO_START);
                    }
                    reportVideoStart();
                }
            });
        }

        @JavascriptInterface
        public void mediationEnd() {
            Logger.info(TAG, "mediationEnd: ");
            if (shouldSkipAnimatedEndCardCallback) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_VIDEO_FINISHED);
                    reportVideoFinished();
                    // The reward is granted before the landing page opens. notifyAdRewarded
                    // ignores repeats.
                    notifyAdRewarded();
                    openLandingPage();
                }
            });
        }

        @JavascriptInterface
        public void animatedEndCard() {
            Logger.info(TAG, "animatedEndCard: ");
            if (shouldSkipAnimatedEndCardCallback) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_VIDEO_FINISHED);
                    reportVideoFinished();
                    notifyAdRewarded();
                    animatedLandingPageDidShow();
                }
            });
        }

        @JavascriptInterface
        public void videoDidFailLoading() {
            Logger.info(TAG, "videoDidFailLoading: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After finish, onDestroy still sends PRESENT_AD_CLOSED.
                    reportVideoLoadFailed();
                    AdEventReporter.getInstance().report(mTag, StatusCode.UNKNOWN);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void goInstallApp() {
            Logger.info(TAG, "goInstallApp: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    actionInstall();
                }
            });
        }

        @JavascriptInterface
        public void MediapageClick() {
            Logger.info(TAG, "MediapageClick: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    actionInstall();
                }
            });
        }

        @JavascriptInterface
        public void MediapageClose() {
            Logger.info(TAG, "MediapageClose: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Already on the UI thread, so closeWebView's runnable runs immediately.
                    closeWebView();
                }
            });
        }
    }
}
