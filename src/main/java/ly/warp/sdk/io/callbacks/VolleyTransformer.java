/*
 * Adapts the outcome of a Volley JSON request to a CallbackReceiver by acting as both the success
 * listener and the error listener. On a response, it first copies device status, application info,
 * device info and feature flags from the response's context object into stored preferences through
 * WarpUtils. It then logs the body and sorts the payload into success or failure by its status and
 * key fields. On a Volley error it maps the error class to a negative code or an HTTP status and
 * reports failure. The receiver given at construction is the only state, and a null receiver gets
 * no outcome reported.
 */
package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.Warply;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyProperty;

import org.json.JSONObject;

/**
 * Implements both Volley listener interfaces, so one instance can be the success and error
 * listener of a request, and either outcome reaches the same receiver.
 */
public class VolleyTransformer implements Response.Listener<JSONObject>, Response.ErrorListener {

    // Tags
    private static final String WARPLY_STATUS = "status";

    // Members
    private final CallbackReceiver<JSONObject> mListener;

    public VolleyTransformer(final CallbackReceiver<JSONObject> responseHandler) {
        this.mListener = responseHandler;
    }

    /**
     * Turns a Volley error into an integer code: -1 for no connection, -2 for a parse error, and
     * the HTTP status for a server error, or -3 when that error has no network response. A timeout
     * gives -5, any other error that has a response gives its HTTP status, and anything else gives
     * -6. The checks run in order and the first match wins; for example, a ServerError with a 503
     * response reports 503.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (mListener == null) {
            return;
        }
        int resultCode = -6;
        if (error instanceof NoConnectionError) {
            resultCode = -1;
        } else if (error instanceof ParseError) {
            resultCode = -2;
        } else if (error instanceof ServerError) {
            // A ServerError can arrive without a networkResponse; the NullPointerException from
            // reading its status is caught and mapped to -3.
            try {
                resultCode = error.networkResponse.statusCode;
            } catch (NullPointerException e) {
                resultCode = -3;
            }
        } else if (error instanceof TimeoutError) {
            resultCode = -5;
        } else if (error.networkResponse != null) {
            resultCode = error.networkResponse.statusCode;
        }
        WarpUtils.warn("[WARP Trace] Warply Connection Error: " + resultCode, error);
        // Only the code reaches the receiver; the error object itself is only logged.
        mListener.onFailure(resultCode);
    }

    @Override
    public void onResponse(JSONObject response) {

    	// Save device status values to preferences
        if (response != null && response.optJSONObject("context") != null) {

            // Each optBoolean or optString read below yields false or an empty string when its key
            // is missing, and that default is stored over the previous value.
            if (response.optJSONObject("context").optJSONObject("device_status") != null) {
                WarpUtils.setIsWarped(Warply.getWarplyContext(), response.optJSONObject("context")
                        .optJSONObject("device_status").optBoolean("warped"));

                WarpUtils.setDeviceId(Warply.getWarplyContext(), response.optJSONObject("context")
                        .optJSONObject("device_status").optString("device_id"));

                WarpUtils.setIsDeviceIdSaved(Warply.getWarplyContext(),
                        response.optJSONObject("context").optJSONObject("device_status")
                                .optBoolean("device_id_saved"));

                // Check device application information
                if (response.optJSONObject("context").optJSONObject("device_status").optJSONObject("application_info") != null) {

                    WarpUtils.setAppDataObject(Warply.getWarplyContext(),
                            response.optJSONObject("context").optJSONObject("device_status")
                                    .optJSONObject("application_info"));

                    WarpUtils.setSDKVersion(Warply.getWarplyContext(), response.optJSONObject("context")
                            .optJSONObject("device_status").optJSONObject("application_info")
                            .optString("sdk_version"));

                    WarpUtils.setAppVersion(Warply.getWarplyContext(), response.optJSONObject("context")
                            .optJSONObject("device_status").optJSONObject("application_info")
                            .optString("app_version"));
                }

                // Check device information
                if (response.optJSONObject("context").optJSONObject("device_status").optJSONObject("device_info") != null) {

                    WarpUtils.setDeviceInfoObject(Warply.getWarplyContext(), response.optJSONObject("context")
                            .optJSONObject("device_status").optJSONObject("device_info"));

                    WarpUtils.setOSVersion(Warply.getWarplyContext(), response.optJSONObject("context")
                            .optJSONObject("device_status").optJSONObject("device_info")
                            .optString("os_version"));

                    WarpUtils.setDeviceBrand(Warply.getWarplyContext(), response.optJSONObject("context")
                            .optJSONObject("device_status").optJSONObject("device_info")
                            .optString("manufacturer"));

                    WarpUtils.setCarrierName(Warply.getWarplyContext(), response.optJSONObject("context")
                            .optJSONObject("device_status").optJSONObject("device_info")
                            .optString("carrier_name"));
                }
            }

            if (response.optJSONObject("context").optJSONObject("application_data") != null) {

                WarpUtils.setIsAPPDATAENABLED(Warply.getWarplyContext(), response.optJSONObject("context")
                        .optJSONObject("application_data").optBoolean("APPLICATION_DATA_ENABLED"));

                WarpUtils.setIsDEVICEINFOENABLED(Warply.getWarplyContext(), response.optJSONObject("context")
                        .optJSONObject("application_data").optBoolean("DEVICE_INFO_ENABLED"));
                
                // Unlike the two flags above, lifecycle analytics defaults to true when the key is
                // absent or not a boolean.
                WarpUtils.setIsLIFECYCLEANALYTICSENABLED(Warply.getWarplyContext(), response.optJSONObject("context")
                        .optJSONObject("application_data").optBoolean("LIFECYCLE_ANALYTICS_ENABLED", true));
            }

        }

        // Log response to Logcat
        if (mListener == null) {
            // This return comes after the preference updates, so a response still updates stored
            // state when no receiver is set.
            return;
        }
        WarpUtils.log("**************** WARPLY Response *****************");
        WarpUtils.verbose("[WARP Trace] HTTP Web Id: " + WarpUtils.getWebId(Warply.INSTANCE.mContext.get()));
        WarpUtils.verbose("[WARP Trace] HTTP API Key: " + WarplyProperty.getAppUuid(Warply.INSTANCE.mContext.get()));
        if (response != null) {
            try {
                WarpUtils.log("[WARP Trace] Response: ");
                // Bodies longer than 1000 characters are logged raw in 1000-character slices; for
                // example, 2500 characters give slices 0-1000, 1000-2000 and 2000-2500. Shorter
                // bodies are pretty-printed with an indent of 2.
                if (response.toString().length() > 1000) {
                    // log long responses in chunks of 1000 characters
                    for (int i = 0; i < response.toString().length(); i += 1000) {
                        if (i + 1000 < response.toString().length()) {
                            WarpUtils.log(response.toString().substring(i, i + 1000));
                        } else {
                            WarpUtils.log(response.toString().substring(i, response.toString().length()));
                        }
                    }
                } else {
                    WarpUtils.log("[WARP Trace] Request: " + response.toString(2));
                }
            } catch (Exception e) {
                // A failure while building the log text is caught, so the outcome is still
                // classified below.
                WarpUtils.warn("[WARP Trace] Failed conversting JSON to string", e);
            }
            WarpUtils.log("*************************************************");

            // A result object whose status is accepted is a success. A result status of rejected
            // is also a success, but only when the top-level status is 7. Any other result falls
            // through to the key checks below.
            if (response.has("result")) {
                JSONObject obj = response.optJSONObject("result");
                if (obj != null) {
                    if (response.has(WARPLY_STATUS)
                            && response.optInt(WARPLY_STATUS) == 7
                            && obj.has(WARPLY_STATUS)
                            && obj.optString(WARPLY_STATUS).equals("rejected")) {
                        mListener.onSuccess(response);
                        return;
                    } else if (obj.has(WARPLY_STATUS) && obj.optString(WARPLY_STATUS).equals("accepted")) {
                        mListener.onSuccess(response);
                        return;
                    }
                }
            }

            // Responses carrying code or token_type count as success without any status check.
            if (response.has("code")) {
                mListener.onSuccess(response);
                return;
            } else if (response.has("token_type")) {
                mListener.onSuccess(response);
                return;
            } else if (response.has("tokens")) {
                // For a tokens response, the top-level result field decides: 1 is success, and any
                // other value (0 if missing or not numeric) is passed on as the failure code.
                if (response.optInt("result") == 1) {
                    mListener.onSuccess(response);
                } else {
                    mListener.onFailure(response.optInt("result"));
                }
                return;
            } else {
                // A missing or non-numeric status reads as 0, which is outside the success set and
                // ends as onFailure(0).
                int serverResult = response.optInt(WARPLY_STATUS);
                // Statuses 1 through 4 all count as success.
                if (serverResult == 2 || serverResult == 3
                        || serverResult == 4) {
                    mListener.onSuccess(response);
                    return;
                } else if (serverResult == 1) {
                    mListener.onSuccess(response);
                    return;
                } else if (serverResult == 9) {
                    // reset the web id
                    if (Warply.isInitialized()) {
                        // Status 9 clears the stored web id when the SDK is initialized, then
                        // still falls through to report failure with code 9.
                        Warply.resetWarplyWebId();
                    }

                }

                WarpUtils.log("************* WARPLY Request Error ********************");
                WarpUtils.log("[WARP Trace] Warply Request Error: " + serverResult);
                WarpUtils.log("*******************************************************");
                mListener.onFailure(serverResult);
            }
        } else {
            // A null response skips both the preference updates and classification and is passed
            // to onSuccess as null.
            mListener.onSuccess(response);
        }
    }

}
