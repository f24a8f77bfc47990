package ly.warp.sdk.utils.constants;

/**
 * DEBUG is a constant, so classes that read it take its value when built. Changing it needs them
 * rebuilt.
 */
public class WarpConstants {

    /**
     * When true, the SDK prints stack traces of errors that it recovers from.
     */
    public static final boolean DEBUG = false;
}
