package ly.warp.sdk.io.callbacks;

/**
 * Receives the outcome of an SDK request: the server's reply on success, or a failure code.
 */
public interface CallbackReceiver<T> {

    void onSuccess(T result);

    /**
     * Tests show the failing reply status, an HTTP status, or a negative network error code.
     */
    void onFailure(int errorCode);
}
