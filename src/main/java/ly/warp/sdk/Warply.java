package ly.warp.sdk;

import android.content.Context;

import java.lang.ref.WeakReference;

import ly.warp.sdk.utils.WarpUtils;

/**
 * The SDK's singleton. An app calls {@link #init(Context)} once before any request.
 */
public class Warply {

    public static final Warply INSTANCE = new Warply();

    public WeakReference<Context> mContext;

    private Warply() {
    }

    /**
     * Sets the SDK going, keeping the application context of the given one.
     */
    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, so an activity given here
        // is not held after it ends.
        INSTANCE.mContext = new WeakReference<>(context.getApplicationContext());
    }

    public static Context getWarplyContext() {
        // Null before init, and also once the weakly held context has been collected.
        return INSTANCE.mContext == null ? null : INSTANCE.mContext.get();
    }

    public static boolean isInitialized() {
        return getWarplyContext() != null;
    }

    public static void resetWarplyWebId() {
        WarpUtils.setWebId(getWarplyContext(), null);
    }
}
