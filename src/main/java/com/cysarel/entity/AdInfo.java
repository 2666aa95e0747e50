/*
 * Wraps one ad's JSON object and reads each field on demand with the opt getters, so a missing key
 * yields a default instead of an exception. Nothing is cached; every getter reads the held object
 * again.
 */
package com.cysarel.entity;

import org.json.JSONObject;

/**
 * One ad, read from its JSON.
 */
public class AdInfo {

    private final JSONObject json;

    public AdInfo(JSONObject json) {
        this.json = json;
    }

    /** "playable", "api" or "web". */
    private String getType() {
        // optString gives "" for a missing key, so an ad without "type" is neither playable nor
        // API.
        return json.optString("type");
    }

    public boolean isPlayableAd() {
        return "playable".equals(getType());
    }

    public boolean isApiAd() {
        return "api".equals(getType());
    }

    public String getVideoUrl() {
        return json.optString("video_url");
    }

    public String getVideoLocalPath() {
        return json.optString("video_local_path");
    }

    public String getLandingPageUrl() {
        return json.optString("landing_page_url");
    }

    public String getLandingPageLocalPath() {
        return json.optString("landing_page_local_path");
    }

    /** Where the install button leads. */
    public String getTargetUrl() {
        return json.optString("target_url");
    }

    /** Where the ad's events are reported. */
    public String getTrackingUrl() {
        return json.optString("tracking_url");
    }

    public int getFixedCountdown() {
        return json.optInt("fixed_countdown", 0);
    }

    public boolean isFixedCountdown() {
        // The countdown is fixed only for a positive value; the default 0 and any negative value
        // mean it is not.
        return getFixedCountdown() > 0;
    }

    /** Seconds before the close button; negative for none. */
    public int getCountdownTime() {
        // Defaults to -1 when the key is absent.
        return json.optInt("countdown_time", -1);
    }

    public int getInstallButtonDelay() {
        // Defaults to 0 when the key is absent.
        return json.optInt("install_button_delay", 0);
    }

    public boolean isReplayEnabled() {
        // False when the key is absent.
        return json.optBoolean("replay_enabled");
    }

    public boolean isMraidEnabled() {
        return json.optBoolean("mraid_enabled");
    }
}
