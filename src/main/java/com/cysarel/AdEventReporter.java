/*
 * Keeps one listener per tag in a process-wide singleton and turns each reported integer status
 * code into the matching callback on that listener. Registration and lookup share the map under
 * the instance lock; callbacks run on the caller's thread, after the lock is released.
 */
package com.cysarel;

import java.util.HashMap;
import java.util.Map;

import com.cysarel.constants.StatusCode;
import com.cysarel.util.Logger;

/**
 * Hands each status code of an ad to the listener registered for its tag.
 */
public class AdEventReporter {

    private static final AdEventReporter instance = new AdEventReporter();
    /**
     * A later registration under the same tag replaces the earlier listener.
     */
    private final Map<String, PlayLoadingListener> listeners = new HashMap<String, PlayLoadingListener>();

    public static AdEventReporter getInstance() {
        return instance;
    }

    public synchronized void registerListener(String tag, PlayLoadingListener listener) {
        listeners.put(tag, listener);
    }

    public void report(String tag, int code) {
        PlayLoadingListener listener;
        synchronized (this) {
            listener = listeners.get(tag);
        }
        // Every code is logged, even when no listener is registered for the tag.
        Logger.info("AdEventReporter", tag + ": " + code);
        if (listener == null) {
            return;
        }
        switch (code) {
            case StatusCode.PRESENT_VIDEO_START:
                listener.onVideoStart();
                break;
            case StatusCode.PRESENT_VIDEO_FINISHED:
                listener.onVideoFinished();
                break;
            case StatusCode.PRESENT_SUCCESSFUL:
                listener.cysaRelIncentive();
                break;
            case StatusCode.PRESENT_LANDING_PAGE_INSTALL_BTN_CLICKED:
                listener.onLandingPageInstallBtnClicked();
                break;
            case StatusCode.PRESENT_AD_CLOSED:
                listener.onAdClosed();
                break;
            // UNKNOWN (-1) is the only code passed on as an error. PRESENT_AD_OPENED (1) and any
            // other value fall to default and reach no callback, so report(tag, 1) only logs.
            case StatusCode.UNKNOWN:
                listener.onAdsError(code, "the ad failed to present");
                break;
            default:
                break;
        }
    }
}
