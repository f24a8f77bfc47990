/*
 * Wraps Android logging under one tag and keeps the SDK's device state in one private
 * SharedPreferences file. Every setter goes through putString or putBoolean, each of which opens
 * the same file, edits one key and applies the change. JSON objects are kept as their text, and
 * getWebId is the only reader here. Warply.resetWarplyWebId passes null to setWebId, which removes
 * the key, so a later getWebId gives "" rather than null.
 */
package ly.warp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

/**
 * Logging, and the device state that the SDK keeps in its SharedPreferences.
 */
public class WarpUtils {

    /**
     * Every log call below uses this tag, so the SDK's lines can be filtered out of logcat
     * together.
     */
    private static final String TAG = "WarplySDK";
    /**
     * The tests open the file by this literal name, so renaming it breaks them and leaves values
     * written under the old name behind.
     */
    private static final String PREFERENCES_NAME = "warply_preferences";

    /**
     * These strings are the stored key names, and the tests read several of them by their literal
     * text, so a change here means a new, empty key.
     */
    private static final String PREFERENCES_KEY_WEB_ID = "web_id";
    private static final String PREFERENCES_KEY_IS_WARPED = "is_warped";
    private static final String PREFERENCES_KEY_DEVICE_ID = "device_id";
    private static final String PREFERENCES_KEY_IS_DEVICE_ID_SAVED = "device_id_saved";
    private static final String PREFERENCES_KEY_APP_DATA = "application_info";
    private static final String PREFERENCES_KEY_SDK_VERSION = "sdk_version";
    private static final String PREFERENCES_KEY_APP_VERSION = "app_version";
    private static final String PREFERENCES_KEY_DEVICE_INFO = "device_info";
    private static final String PREFERENCES_KEY_OS_VERSION = "os_version";
    private static final String PREFERENCES_KEY_DEVICE_BRAND = "manufacturer";
    private static final String PREFERENCES_KEY_CARRIER_NAME = "carrier_name";
    /**
     * These three flags have upper-case names, matching the keys of the server's application_data
     * object in the tests.
     */
    private static final String PREFERENCES_KEY_APP_DATA_ENABLED = "APPLICATION_DATA_ENABLED";
    private static final String PREFERENCES_KEY_DEVICE_INFO_ENABLED = "DEVICE_INFO_ENABLED";
    private static final String PREFERENCES_KEY_LIFECYCLE_ANALYTICS_ENABLED = "LIFECYCLE_ANALYTICS_ENABLED";

    /**
     * Info level. verbose and warn below log at verbose and warning level, and warn adds the
     * throwable's stack trace to the entry.
     */
    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void warn(String message, Throwable t) {
        Log.w(TAG, message, t);
    }

    /**
     * Each call looks the file up again by name. The context must not be null, or the call throws
     * before anything is read or written.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key.
     */
    private static void putString(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The stored web id, or "" when there is none.
     */
    public static String getWebId(Context context) {
        // The "" default is what a caller gets both before any id is stored and after
        // resetWarplyWebId has removed it.
        return getPreferences(context).getString(PREFERENCES_KEY_WEB_ID, "");
    }

    public static void setWebId(Context context, String webId) {
        putString(context, PREFERENCES_KEY_WEB_ID, webId);
    }

    public static void setIsWarped(Context context, boolean isWarped) {
        putBoolean(context, PREFERENCES_KEY_IS_WARPED, isWarped);
    }

    public static void setDeviceId(Context context, String deviceId) {
        putString(context, PREFERENCES_KEY_DEVICE_ID, deviceId);
    }

    public static void setIsDeviceIdSaved(Context context, boolean isSaved) {
        putBoolean(context, PREFERENCES_KEY_IS_DEVICE_ID_SAVED, isSaved);
    }

    public static void setAppDataObject(Context context, JSONObject appData) {
        // The object is stored as its toString text, so a reader must parse it back. A null object
        // throws NullPointerException before anything is written.
        putString(context, PREFERENCES_KEY_APP_DATA, appData.toString());
    }

    public static void setSDKVersion(Context context, String sdkVersion) {
        putString(context, PREFERENCES_KEY_SDK_VERSION, sdkVersion);
    }

    public static void setAppVersion(Context context, String appVersion) {
        putString(context, PREFERENCES_KEY_APP_VERSION, appVersion);
    }

    public static void setDeviceInfoObject(Context context, JSONObject deviceInfo) {
        putString(context, PREFERENCES_KEY_DEVICE_INFO, deviceInfo.toString());
    }

    public static void setOSVersion(Context context, String osVersion) {
        putString(context, PREFERENCES_KEY_OS_VERSION, osVersion);
    }

    public static void setDeviceBrand(Context context, String brand) {
        putString(context, PREFERENCES_KEY_DEVICE_BRAND, brand);
    }

    public static void setCarrierName(Context context, String carrierName) {
        putString(context, PREFERENCES_KEY_CARRIER_NAME, carrierName);
    }

    /**
     * These setters store the flags that the tests expect a server reply's application_data to
     * set.
     */
    public static void setIsAPPDATAENABLED(Context context, boolean enabled) {
        putBoolean(context, PREFERENCES_KEY_APP_DATA_ENABLED, enabled);
    }

    public static void setIsDEVICEINFOENABLED(Context context, boolean enabled) {
        putBoolean(context, PREFERENCES_KEY_DEVICE_INFO_ENABLED, enabled);
    }

    public static void setIsLIFECYCLEANALYTICSENABLED(Context context, boolean enabled) {
        putBoolean(context, PREFERENCES_KEY_LIFECYCLE_ANALYTICS_ENABLED, enabled);
    }
}
