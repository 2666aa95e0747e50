/*
 * Adapts the CysaRel playable-ad SDK to the Tapdaq mediation adapter contract for video and
 * rewarded video requests. initialise runs CysaRel setup on the UI thread, pushes the GDPR
 * consent, turns off auto-loading and only then marks the adapter READY. Each load or show call
 * creates a TapdaqAd and a new ZPlayListener that turns CysaRel callbacks into ad-event-handler
 * events for that one ad. The load and show methods are the only callers of requestCysaRel and
 * presentPlayableAD, and isAdReady asks CysaRel only for request types 2 and 3. Consent is mapped
 * again from the Tapdaq config whenever GDPR status or consent changes.
 */
package com.tapdaq.adapters;

import android.app.Activity;
import android.content.Context;

import com.cysarel.PlayLoadingListener;
import com.cysarel.PlayPreloadingListener;
import com.cysarel.CysaRel;
import com.cysarel.CysaRelSettings;
import com.cysarel.constants.BusinessConstants;
import com.cysarel.entity.GDPRStatus;
import com.tapdaq.sdk.STATUS;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.adnetworks.TapdaqAd;
import com.tapdaq.sdk.adrequest.TDAdRequest;
import com.tapdaq.sdk.common.TDAdapterStatus;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.common.TMAdapter;
import com.tapdaq.sdk.helpers.TLog;
import com.tapdaq.sdk.model.config.TDNetwork;

import java.util.Locale;

public class TMZPlayAdapter extends TMAdapter {
    /**
     * One instance per load or show request; it keeps the activity until a final callback (load
     * result, close or error) clears it.
     */
    private class ZPlayListener implements PlayPreloadingListener, PlayLoadingListener {

        /**
         * Set by cysaRelIncentive so that onAdClosed reports a failed reward only when no
         * incentive arrived.
         */
        private boolean mHasRewardedUser = false;

        /**
         * Set to null after a final callback, so any later event from the same listener passes a
         * null activity.
         */
        private Activity mActivity;
        private TapdaqAd mAdvert;
        /** True for a show request's listener, false for a load request's. */
        private final boolean mShow;

        ZPlayListener(Activity activity, TapdaqAd advert, boolean show) {
            mActivity = activity;
            mAdvert = advert;
            mShow = show;
        }

        @Override
        public void onLoadFinished() {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onLoadFinished", getName()));
            getAdEventHandler().OnDidLoad(mAdvert);
            // Releases the activity once the load has succeeded.
            mActivity = null;
        }

        @Override
        public void onLoadFailed(int i, String s) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onLoadFailed", getName()));
            TMAdError error = new TMAdError(i, s);
            // The error keeps CysaRel's numeric code and message.
            getAdEventHandler().OnDidFailToLoad(mActivity, mAdvert, mAdvert.getAdRequest(), error);
            mActivity = null;
        }

        @Override
        public void onVideoStart() {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onVideoStart", getName()));
            getAdEventHandler().OnDidDisplay(mActivity, mAdvert);
        }

        @Override
        public void onVideoFinished() {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onVideoFinished", getName()));
            getAdEventHandler().OnVideoComplete(mAdvert);
        }

        @Override
        public void cysaRelIncentive() {
            TLog.debug(String.format(Locale.ENGLISH, "%s - cysaRelIncentive", getName()));
            mHasRewardedUser = true;
            // Remembered, so onAdClosed does not also report a missing reward.
            getAdEventHandler().OnRewardVerified(mActivity, mAdvert, true);
        }

        @Override
        public void onLandingPageInstallBtnClicked() {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onLandingPageInstallBtnClicked", getName()));
            getAdEventHandler().OnDidClick(mAdvert);
        }

        @Override
        public void onAdClosed() {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onAdClosed", getName()));
            // Only type 3 ads closed without an incentive get a failed reward verification, sent
            // before the close event.
            if (!mHasRewardedUser && mAdvert.getType() == 3) {
                getAdEventHandler().OnRewardVerified(mActivity, mAdvert, false);
            }

            // Close is reported in every case, after any reward result.
            getAdEventHandler().OnDidClose(mActivity, mAdvert);
            mActivity = null;
        }

        @Override
        public void onAdsError(int i, String s) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onAdsError", getName()));
            // The error fails the request this listener belongs to: a show's display or a load.
            TMAdError error = new TMAdError(i, s);
            if (mShow) {
                getAdEventHandler().OnDidFailToDisplay(mAdvert, error);
            } else {
                getAdEventHandler().OnDidFailToLoad(mActivity, mAdvert, mAdvert.getAdRequest(), error);
            }
            mActivity = null;
        }
    }

    @Override
    public int getID() {
        return 13;
    }

    @Override
    public String getAdapterVersion() {
        return "7.5.2";
    }

    @Override
    public String getSdkVersion() {
        String version;

        try {
            // Reads the static VERSION field by reflection; for a static field the argument to get
            // is ignored, and any failure, including a failed cast, logs and uses the base
            // version.
            version = (String) BusinessConstants.class.getDeclaredField("VERSION").get(String.class);
        } catch (Exception e) {
            TLog.error(e);
            version = super.getSdkVersion();
        }

        return version;
    }

    @Override
    public void initialise(final Activity activity, TDNetwork network) {
        super.initialise(activity, network);

        // CysaRel setup runs only while the adapter is in its waiting state.
        if (isWaitingState()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Must run before the getInstance calls below.
                    CysaRel.init(activity, getAppId());

                    // Consent is set before the state becomes READY, so no request reaches CysaRel
                    // without a GDPR status.
                    setConsent(activity, Tapdaq.getInstance().config().isConsentGiven());
                    // With auto-load off, ads are fetched only through requestCysaRel in the
                    // load methods.
                    CysaRel.getInstance().setAutoLoadAd(false);

                    // READY is set last, after init and configuration have finished on the UI
                    // thread.
                    TMZPlayAdapter.this.setState(activity, TDAdapterStatus.READY);
                }
            });
        }
    }

    @Override
    public void setUserSubjectToGDPR(Context context, STATUS userSubjectToGDPR) {
        super.setUserSubjectToGDPR(context, userSubjectToGDPR);
        // The consent is read again from the Tapdaq config, so a GDPR change updates the CysaRel
        // status at once.
        setConsent(context, Tapdaq.getInstance().config().isConsentGiven());
    }

    @Override
    public void setConsent(Context context, boolean consentGiven) {
        super.setConsent(context, consentGiven);

        // The mapping reads the Tapdaq config rather than consentGiven: subject TRUE with consent
        // TRUE gives PERSONALIZED, with FALSE gives NON_PERSONALIZED, otherwise UNKNOWN; subject
        // FALSE gives PERSONALIZED; an unknown subject gives UNKNOWN.
        TapdaqConfig tdCfg = Tapdaq.getInstance().config();
        if (tdCfg.isUserSubjectToGDPR() == STATUS.TRUE) {
            if (tdCfg.getConsenStatus() == STATUS.TRUE) {
                CysaRelSettings.setGDPRConsent(GDPRStatus.PERSONALIZED);
            } else if (tdCfg.getConsenStatus() == STATUS.FALSE) {
                CysaRelSettings.setGDPRConsent(GDPRStatus.NON_PERSONALIZED);
            } else {
                CysaRelSettings.setGDPRConsent(GDPRStatus.UNKNOWN);
            }
        } else if (tdCfg.isUserSubjectToGDPR() == STATUS.FALSE) {
            CysaRelSettings.setGDPRConsent(GDPRStatus.PERSONALIZED);
        } else {
            CysaRelSettings.setGDPRConsent(GDPRStatus.UNKNOWN);
        }
    }

    @Override
    public boolean hasCredentials(Context context) {
        // Credentials count as present when an app id exists, with no check of its value.
        return this.getAppId() != null;
    }

    @Override
    public boolean canDisplayVideo(Context context) {
        // Both video kinds depend only on initialisation, not on a loaded ad.
        return isInitialised(context);
    }

    @Override
    public boolean canDisplayRewardedVideo(Context context) {
        return isInitialised(context);
    }

    @Override
    public boolean isAdReady(Activity activity, TDAdRequest adRequest) {
        // Types 2 and 3 ask CysaRel by ad unit id; every other type reports not ready.
        switch (adRequest.getType()) {
            case 2:
                return CysaRel.getInstance().canPresentAd(adRequest.getAdUnitId());
            case 3:
                return CysaRel.getInstance().canPresentAd(adRequest.getAdUnitId());
            default:
                return false;
        }
    }

    //Video
    @Override
    public void loadVideo(final Activity activity, TDAdRequest adRequest) {
        super.loadVideo(activity, adRequest);

        // Load requests get a timeout attached to the ad; show requests do not.
        final TapdaqAd advert = new TapdaqAd(getStatsManager(), adRequest, getName()).withTimeout(activity, adRequest);

        //Ensure ad unit id is available.
        if (adRequest.getAdUnitId() != null) {
            // show is false, so a later onAdsError fails this load rather than a display.
            CysaRel.getInstance().requestCysaRel(adRequest.getAdUnitId(), new ZPlayListener(activity, advert, false));
        } else {
            // A missing ad unit id fails the load at once with code 1000, and CysaRel is not
            // called.
            getAdEventHandler().OnDidFailToLoad(activity, advert, adRequest, new TMAdError(1000, "Failed to load ad"));
        }
    }

    @Override
    public void loadRewardedVideo(Activity activity, TDAdRequest adRequest) {
        super.loadRewardedVideo(activity, adRequest);

        final TapdaqAd advert = new TapdaqAd(getStatsManager(), adRequest, getName()).withTimeout(activity, adRequest);

        //Ensure ad unit id is available.
        if (adRequest.getAdUnitId() != null) {
            // Same flow as loadVideo: the ad unit id is required and errors fail the load.
            CysaRel.getInstance().requestCysaRel(adRequest.getAdUnitId(), new ZPlayListener(activity, advert, false));
        } else {
            getAdEventHandler().OnDidFailToLoad(activity, advert, adRequest, new TMAdError(1000, "Failed to load ad"));
        }
    }

    //Video
    @Override
    public void showVideo(Activity activity, TDAdRequest adRequest) {
        super.showVideo(activity, adRequest);

        final TapdaqAd advert = new TapdaqAd(getStatsManager(), adRequest, getName());

        // Presenting is only tried when CysaRel holds an ad for the unit; otherwise display fails
        // with code 1020 and no listener is made.
        if (CysaRel.getInstance().canPresentAd(adRequest.getAdUnitId())) {
            CysaRel.getInstance().presentPlayableAD(adRequest.getAdUnitId(), new ZPlayListener(activity, advert, true));
        } else {
            getAdEventHandler().OnDidFailToDisplay(advert, new TMAdError(1020, "No Ad loaded"));
        }
    }

    @Override
    public void showRewardedVideo(Activity activity, TDAdRequest adRequest) {
        super.showRewardedVideo(activity, adRequest);

        final TapdaqAd advert = new TapdaqAd(getStatsManager(), adRequest, getName());

        if (CysaRel.getInstance().canPresentAd(adRequest.getAdUnitId())) {
            // Same check as showVideo; the listener's ad type decides whether a close without
            // incentive reports a failed reward.
            CysaRel.getInstance().presentPlayableAD(adRequest.getAdUnitId(), new ZPlayListener(activity, advert, true));
        } else {
            getAdEventHandler().OnDidFailToDisplay(advert, new TMAdError(1020, "No Ad loaded"));
        }
    }
}
