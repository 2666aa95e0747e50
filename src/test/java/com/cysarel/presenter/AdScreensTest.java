/*
 * Tests the ad screens by caching an AdInfo under a tag, registering a listener that logs each
 * callback as a word, and launching the ad the way a caller would. The started intent is then
 * built into an activity in Robolectric. The web view is driven through its shadow in three ways:
 * page-finished events, answers to the last evaluated script, and reflective calls on its
 * JavaScript interface objects. A stub AdTrackingServer records tracking requests, and awaitEvent
 * waits for one with a given event and query value. Tests cover choosing the screen by ad type;
 * the playable ad's countdown, reward, landing page and skip paths; install and load failure; and
 * the web ad's close, with and without a fixed countdown.
 */
package com.cysarel.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import com.cysarel.AdEventReporter;
import com.cysarel.PlayLoadingListener;
import com.cysarel.entity.AdCache;
import com.cysarel.entity.AdInfo;
import stubs.AdTrackingServer;
import stubs.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

    private static final String VIDEO = "https://ads.test/video.html";
    private static final String LANDING = "https://ads.test/landing.html";
    private static final String TARGET = "https://ads.test/app";

    private Application app;
    private AdTrackingServer tracking;
    private final List<String> callbacks = new ArrayList<>();
    private ActivityController<? extends BaseAdActivity> controller;
    private String loadedOnCreate;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        tracking = new AdTrackingServer();
    }

    @After
    public void stop() {
        tracking.stop();
    }

    /** Puts an ad under tag, listens to its callbacks, and launches it as a caller would. */
    private Intent launch(String tag, String type, int fixedCountdown) throws Exception {
        // countdown_time 3 gives the 3-second countdown seen on the close button, and
        // fixedCountdown is set per test.
        AdCache.getInstance().putAdInfo(tag, new AdInfo(new JSONObject().put("type", type)
                .put("video_url", VIDEO).put("landing_page_url", LANDING).put("target_url", TARGET)
                .put("tracking_url", tracking.url()).put("fixed_countdown", fixedCountdown).put("countdown_time", 3)));
        AdEventReporter.getInstance().registerListener(tag, new PlayLoadingListener() {
            public void onVideoStart() { callbacks.add("start"); }
            public void onVideoFinished() { callbacks.add("finished"); }
            public void cysaRelIncentive() { callbacks.add("reward"); }
            public void onLandingPageInstallBtnClicked() { callbacks.add("install"); }
            public void onAdClosed() { callbacks.add("closed"); }
            public void onAdsError(int code, String message) { callbacks.add("error"); }
        });
        // launch only starts an intent. The test reads that intent back, and show builds it into
        // an activity.
        PlayableADActivity.launch(app, tag);
        return shadowOf(app).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private <T extends BaseAdActivity> T show(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(type, intent).create();
        // The URL is captured right after create, before start and resume, so later loads cannot
        // hide what create loaded.
        loadedOnCreate = web(controller.get()).getLastLoadedUrl();
        controller.start().resume().visible();
        return (T) controller.get();
    }

    private static ShadowWebView web(BaseAdActivity activity) {
        return shadowOf(activity.mWebview);
    }

    private static void pageFinished(BaseAdActivity activity, String url) {
        web(activity).getWebViewClient().onPageFinished(activity.mWebview, url);
    }

    private static void answerScript(BaseAdActivity activity, String value) {
        ((ValueCallback<String>) web(activity).getLastEvaluatedJavascriptCallback()).onReceiveValue(value);
    }

    private static void js(BaseAdActivity activity, String name, String method) throws Exception {
        Object bridge = web(activity).getJavascriptInterface(name);
        Method call = bridge.getClass().getMethod(method);
        // setAccessible lets the call go through even when the bridge's class is not public.
        // Idling afterwards runs any main-thread work the call queued.
        call.setAccessible(true);
        call.invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void passSeconds(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // The clock moves one second at a time, so each countdown tick's scheduled work runs
            // in turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private void awaitEvent(String event, String key, String value) {
        // A null value matches any request for the event.
        AndroidHost.runUntil(() -> tracking.of(event).stream().anyMatch(q -> value == null || value.equals(q.get(key))));
    }

    private PlayableADActivity playableOnVideoPage() throws Exception {
        PlayableADActivity activity = show(launch("reward", "playable", 0), PlayableADActivity.class);
        assertEquals(VIDEO, loadedOnCreate);
        pageFinished(activity, VIDEO);
        assertEquals(View.VISIBLE, activity.mWebview.getVisibility());
        // The activity evaluated an orientation script after the video page loaded, and this
        // answers it.
        answerScript(activity, "{\"orientation\":\"portrait\",\"angle\":0}");
        return activity;
    }

    @Test
    public void launchPicksScreenByAdType() throws Exception {
        assertEquals(WebActivity.class.getName(), launch("web", "web", 0).getComponent().getClassName());
        assertEquals(APIAdActivity.class.getName(), launch("api", "api", 0).getComponent().getClassName());
        PlayableADActivity.launch(app, "not cached");
        // A tag with no cached ad starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void playableAdCountsDownRewardsOnceAndClosesOnLandingPage() throws Exception {
        PlayableADActivity activity = playableOnVideoPage();
        CountDownCloseButton close = activity.mCountDownCloseButton;
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals("3", close.getText().toString());
        // While the countdown runs, a click neither closes the ad nor reports force_close; after 3
        // seconds the button becomes closable.
        close.performClick();
        assertTrue(tracking.of("force_close").isEmpty());
        passSeconds(3);
        assertTrue(close.isClosable());

        js(activity, "CysaRel", "mediationStart");
        assertEquals(List.of("start"), callbacks);
        awaitEvent("video_start", "replay", "0");

        js(activity, "CysaRel", "mediationEnd");
        js(activity, "CysaRel", "mediationEnd");
        // The second mediationEnd logs finished again but no second reward. The first end already
        // loaded the landing page and reported it as rigid.
        assertEquals(List.of("start", "finished", "reward", "finished"), callbacks);
        assertEquals(LANDING, web(activity).getLastLoadedUrl());
        awaitEvent("landing_page_opened", "type", "rigid");

        pageFinished(activity, LANDING);
        // The close button hides once the landing page finishes. The closed callback appears only
        // after the activity is destroyed.
        assertEquals(View.GONE, close.getVisibility());
        activity.onCloseButtonClicked();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(List.of("start", "finished", "reward", "finished", "closed"), callbacks);
        awaitEvent("landing_page_dismissed", "type", "rigid");
    }

    @Test
    public void closeOnVideoPageSkipsToEndCardOrLandingPage() throws Exception {
        PlayableADActivity activity = playableOnVideoPage();
        passSeconds(3);
        activity.mCountDownCloseButton.performClick();
        awaitEvent("force_close", null, null);
        // After a forced close, answering "true" shows the animated end card, reported as
        // animated. The other activity's "null" answer loads the landing page instead.
        answerScript(activity, "true");
        assertTrue(activity.animatedLandingPageIsShowing);
        awaitEvent("landing_page_opened", "type", "animated");
        // the end card's callbacks after a skip are dropped
        js(activity, "CysaRel", "animatedEndCard");
        assertTrue(callbacks.isEmpty());

        PlayableADActivity other = playableOnVideoPage();
        passSeconds(3);
        other.mCountDownCloseButton.performClick();
        answerScript(other, "null");
        assertEquals(LANDING, web(other).getLastLoadedUrl());
        assertFalse(other.animatedLandingPageIsShowing);
    }

    @Test
    public void installOpensTargetAndLoadFailureClosesOnce() throws Exception {
        PlayableADActivity activity = playableOnVideoPage();
        js(activity, "CysaRel", "goInstallApp");
        // goInstallApp opens the target URL with ACTION_VIEW, fires the install callback and
        // reports video_page_clicked.
        Intent target = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, target.getAction());
        assertEquals(TARGET, target.getDataString());
        assertEquals(List.of("install"), callbacks);
        awaitEvent("video_page_clicked", null, null);

        js(activity, "CysaRel", "videoDidFailLoading");
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // A load failure reports the error, finishes the activity, and closed follows once it is
        // destroyed.
        assertEquals(List.of("install", "error", "closed"), callbacks);
        awaitEvent("video_load_failed", null, null);
    }

    @Test
    public void webAdShowsCloseOnLoadAndRewardsUnlessFixedCountdown() throws Exception {
        WebActivity activity = show(launch("web", "web", 0), WebActivity.class);
        assertEquals(VIDEO, loadedOnCreate);
        pageFinished(activity, VIDEO);
        assertEquals(List.of("start"), callbacks);
        // A web ad is closable as soon as its page finishes. With fixed_countdown 0, closing also
        // grants the reward.
        assertTrue(activity.mCountDownCloseButton.isClosable());
        activity.mCountDownCloseButton.performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(List.of("start", "reward", "closed"), callbacks);
        awaitEvent("landing_page_dismissed", null, null);

        callbacks.clear();
        WebActivity fixed = show(launch("fixed", "web", 5), WebActivity.class);
        pageFinished(fixed, VIDEO);
        fixed.mCountDownCloseButton.performClick();
        controller.pause().stop().destroy();
        // With fixed_countdown 5, the click right after loading gives no reward; only start and
        // closed are logged.
        assertEquals(List.of("start", "closed"), callbacks);
    }
}
