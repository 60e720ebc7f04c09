/*
 * Reads two device identifiers and never returns null; each falls back to an empty string when the
 * platform gives nothing.
 */
package com.solnevik.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceInfoUtils {
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // ANDROID_ID comes from the secure settings table; a null result is mapped so callers need
        // no null check.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * "" when the IMEI can't be read: the app holds no phone-state permission.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // manager is null when the telephony service is unavailable, and getDeviceId can
            // return null itself; both cases end as an empty string.
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
