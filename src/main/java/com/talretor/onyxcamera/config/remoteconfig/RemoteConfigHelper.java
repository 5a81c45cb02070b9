/*
 * Reads string values from remote configuration and turns each into a typed setting with a
 * fallback. Each method builds a new b and calls its a method with the context and a key taken
 * from a constant of a.d. Null and "" both count as absent and yield the method's default. Any
 * other text is parsed, so text that does not parse throws NumberFormatException rather than
 * falling back.
 */
package com.talretor.onyxcamera.config.remoteconfig;

import android.content.Context;

import org.apache.commons.lang3.StringUtils;

public class RemoteConfigHelper {

    /**
     * Falls back to 1.0, which leaves reticle sizes unchanged when they are multiplied by it. For
     * example, "1.5" gives 1.5f.
     */
    public static float getReticleScaleMultiplier (Context context) {
        b remoteConfigRetriever = new b();
        String reticleScaleStringValue = remoteConfigRetriever.a(context, a.d.RETICLE_SCALE_MULTIPLIER.a());
        return StringUtils.isNotEmpty(reticleScaleStringValue) ? Float.valueOf(reticleScaleStringValue) : 1.0F;
    }

    /**
     * An empty value is turned into null, so callers have only one absent case to check.
     */
    public static String getLicensingUrl(Context context) {
        b remoteConfigRetriever = new b();
        String licensingUrl = remoteConfigRetriever.a(context, a.d.LICENSING_URL.a());
        return StringUtils.isNotEmpty(licensingUrl) ? licensingUrl : null;
    }

    /**
     * Same rule as the licensing URL: "" and null both come back as null.
     */
    public static String getLivenessUrl(Context context) {
        b remoteConfigRetriever = new b();
        String livenessUrl = remoteConfigRetriever.a(context, a.d.LIVENESS_URL.a());
        return StringUtils.isNotEmpty(livenessUrl) ? livenessUrl : null;
    }

    /**
     * Returned as the raw string without parsing, so a non-numeric value reaches the caller
     * unchanged.
     */
    public static String getMaxUsageCountBeforeSyncRequired (Context context) {
        b remoteConfigRetriever = new b();
        String maxUsageCount = remoteConfigRetriever.a(context, a.d.LICENSE_MAX_USAGE_COUNT_BEFORE_SYNC.a());
        return StringUtils.isNotEmpty(maxUsageCount) ? maxUsageCount : null;
    }

    /**
     * Defaults to 0. Integer.valueOf accepts whole numbers only, so "30" gives 30 while "30.5"
     * throws.
     */
    public static Integer getLicenseSyncIntervalTimeInSeconds(Context context) {
        b remoteConfigRetriever = new b();
        String licenseSyncIntervalTimeInSeconds = remoteConfigRetriever.a(context, a.d.LICENSE_SYNC_INTERVAL_TIME_IN_SECONDS.a());
        return StringUtils.isNotEmpty(licenseSyncIntervalTimeInSeconds) ? Integer.valueOf(licenseSyncIntervalTimeInSeconds) : 0;
    }

    /**
     * Same parsing and 0 default as the license sync interval.
     */
    public static Integer getRemoteConfigUpdateIntervalTimeInSeconds(Context context) {
        b remoteConfigRetriever = new b();
        String licenseUpdateIntervalTimeInSeconds = remoteConfigRetriever.a(context, a.d.REMOTE_CONFIG_UPDATE_INTERVAL_TIME_IN_SECONDS.a());
        return StringUtils.isNotEmpty(licenseUpdateIntervalTimeInSeconds) ? Integer.valueOf(licenseUpdateIntervalTimeInSeconds) : 0;
    }

    /**
     * Only "true" in any letter case gives true. Null, empty, "1" or "yes" all give false.
     */
    public static boolean isCam2Blacklist(Context context)  {
        b remoteConfigRetriever = new b();
        String isCam2Blacklist = remoteConfigRetriever.a(context, a.d.CAM2_BLACKLIST.a());
        return StringUtils.isNotEmpty(isCam2Blacklist) && isCam2Blacklist.equalsIgnoreCase("true");
    }

    /**
     * Same rule: only a case-insensitive "true" enables it, and everything else, including
     * absence, means false.
     */
    public static boolean isUseAutofocus(Context context) {
        b remoteConfigRetriever = new b();
        String useAutofocus = remoteConfigRetriever.a(context, a.d.USE_AUTOFOCUS.a());
        return StringUtils.isNotEmpty(useAutofocus) && useAutofocus.equalsIgnoreCase("true");
    }

    /**
     * Defaults to 0.0 when absent.
     */
    public static float getLensFocusDistance(Context context) {
        b remoteConfigRetriever = new b();
        String lensFocusDistance = remoteConfigRetriever.a(context, a.d.LENS_FOCUS_DISTANCE.a());
        return StringUtils.isNotEmpty(lensFocusDistance) ? Float.valueOf(lensFocusDistance) : 0.0F;
    }

    /**
     * Uses -1 rather than 0 as the fallback, so a configured 0 can be told apart from a missing
     * value.
     */
    public static int getBrightness(Context context) {
        b remoteConfigRetriever = new b();
        String brightnessCompensation = remoteConfigRetriever.a(context, a.d.BRIGHTNESS.a());
        return StringUtils.isNotEmpty(brightnessCompensation) ? Integer.valueOf(brightnessCompensation) : -1;
    }
}
