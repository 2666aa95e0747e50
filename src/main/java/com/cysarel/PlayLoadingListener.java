package com.cysarel;

/**
 * The presentation callbacks of an ad shown for a tag.
 */
public interface PlayLoadingListener {

    void onVideoStart();

    void onVideoFinished();

    /** The user earned the ad's reward. */
    void cysaRelIncentive();

    void onLandingPageInstallBtnClicked();

    void onAdClosed();

    void onAdsError(int code, String message);
}
