package ly.warp.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Settings that the app using the SDK gives as meta-data in its own manifest.
 */
public class WarplyProperty {

    private static final String KEY_APP_UUID = "Uuid";

    /**
     * The app's UUID, or null when the manifest does not set it.
     */
    public static String getAppUuid(Context context) {
        try {
            // Without GET_META_DATA the returned metaData is always null.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all.
            return info.metaData == null ? null : info.metaData.getString(KEY_APP_UUID);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is installed, so this is not expected. Null keeps the "not
            // set" result.
            return null;
        }
    }
}
