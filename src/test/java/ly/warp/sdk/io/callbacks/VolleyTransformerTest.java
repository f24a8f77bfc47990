/*
 * Checks how VolleyTransformer turns a JSON reply or a Volley error into exactly one callback and
 * which code it passes. It also checks that device and application state from a reply lands in the
 * preferences file. Recorder joins every callback into one string, so each test compares the whole
 * sequence and a second or missing callback shows up. setUp initialises Warply with the
 * Robolectric application before each test, and preferences() opens the same file that WarpUtils
 * writes.
 */
package ly.warp.sdk.io.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolleyTransformerTest {

    /** Writes down every callback, so that a second one shows. */
    private static class Recorder implements CallbackReceiver<JSONObject> {
        /**
         * Starts empty, so "" means no callback happened, and two callbacks show up as two joined
         * entries.
         */
        String calls = "";

        @Override
        public void onSuccess(JSONObject result) {
            calls += "success(" + result + ")";
        }

        @Override
        public void onFailure(int errorCode) {
            calls += "failure(" + errorCode + ")";
        }
    }

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Warply.init(context);
    }

    private static String reply(String json) throws Exception {
        Recorder recorder = new Recorder();
        // A null json passes a null reply, which the tests expect to give success(null).
        new VolleyTransformer(recorder).onResponse(json == null ? null : new JSONObject(json));
        return recorder.calls;
    }

    /** Exactly one onSuccess, with the reply itself. */
    private static void assertSuccess(String json) throws Exception {
        // The expected text comes from reparsing the same json, so key order and spacing match
        // what the transformer hands over.
        assertEquals("success(" + new JSONObject(json) + ")", reply(json));
    }

    private static String error(VolleyError error) {
        Recorder recorder = new Recorder();
        new VolleyTransformer(recorder).onErrorResponse(error);
        return recorder.calls;
    }

    private SharedPreferences preferences() {
        // Must match the file name in WarpUtils, or every lookup below finds nothing.
        return context.getSharedPreferences("warply_preferences", Context.MODE_PRIVATE);
    }

    @Test
    public void repliesAreRoutedByStatus() throws Exception {
        // Statuses 1 to 4 each count as success, and the reply itself reaches onSuccess.
        for (int status = 1; status <= 4; status++) {
            assertSuccess("{\"status\":" + status + "}");
        }
        assertEquals("failure(5)", reply("{\"status\":5}"));
        // A reply with no status key fails with code 0.
        assertEquals("failure(0)", reply("{\"other\":1}"));
        assertEquals("success(null)", reply(null));
    }

    @Test
    public void resultStatusDecidesBeforeTopLevelStatus() throws Exception {
        // A result.status of "accepted" beats a failing status of 5. With "rejected", status 7
        // still succeeds and status 5 fails with 5.
        assertSuccess("{\"status\":7,\"result\":{\"status\":\"rejected\"}}");
        assertEquals("failure(5)", reply("{\"status\":5,\"result\":{\"status\":\"rejected\"}}"));
        assertSuccess("{\"status\":5,\"result\":{\"status\":\"accepted\"}}");
    }

    @Test
    public void tokenKeysComeBeforeStatus() throws Exception {
        // The presence of code or token_type alone gives success, even with status 5.
        assertSuccess("{\"status\":5,\"code\":\"c\"}");
        assertSuccess("{\"status\":5,\"token_type\":\"Bearer\"}");
        assertSuccess("{\"status\":5,\"tokens\":{},\"result\":1}");
        // Once tokens is present, result decides: 1 succeeds, any other value fails with that
        // value, and a missing result fails with 0, whatever status says.
        assertEquals("failure(2)", reply("{\"status\":1,\"tokens\":{},\"result\":2}"));
        assertEquals("failure(0)", reply("{\"status\":1,\"tokens\":{}}"));
    }

    @Test
    public void deviceStateIsSavedEvenWithoutListener() throws Exception {
        // There is no listener, but the state should still be written and the call should not
        // throw.
        new VolleyTransformer(null).onResponse(new JSONObject("{\"context\":{"
                + "\"device_status\":{\"warped\":true,\"device_id\":\"d1\",\"device_id_saved\":true,"
                + "\"application_info\":{\"sdk_version\":\"4.5\",\"app_version\":\"2.0\"},"
                + "\"device_info\":{\"os_version\":\"15\",\"manufacturer\":\"Acme\",\"carrier_name\":\"Tel\"}},"
                + "\"application_data\":{\"APPLICATION_DATA_ENABLED\":true}}}"));
        SharedPreferences preferences = preferences();
        assertTrue(preferences.getBoolean("is_warped", false));
        assertEquals("d1", preferences.getString("device_id", null));
        assertTrue(preferences.getBoolean("device_id_saved", false));
        // application_info is kept whole as JSON text, and its sdk_version and app_version are
        // also stored as separate keys.
        assertEquals("2.0", new JSONObject(preferences.getString("application_info", "{}")).getString("app_version"));
        assertEquals("4.5", preferences.getString("sdk_version", null));
        assertEquals("2.0", preferences.getString("app_version", null));
        assertEquals("Acme", new JSONObject(preferences.getString("device_info", "{}")).getString("manufacturer"));
        assertEquals("15", preferences.getString("os_version", null));
        assertEquals("Acme", preferences.getString("manufacturer", null));
        assertEquals("Tel", preferences.getString("carrier_name", null));
        assertTrue(preferences.getBoolean("APPLICATION_DATA_ENABLED", false));
        // Neither flag is in application_data, yet DEVICE_INFO_ENABLED must be stored false (the
        // getBoolean default is true) and LIFECYCLE_ANALYTICS_ENABLED stored true.
        assertFalse(preferences.getBoolean("DEVICE_INFO_ENABLED", true));
        assertTrue(preferences.getBoolean("LIFECYCLE_ANALYTICS_ENABLED", false));

        // A later reply's explicit false overwrites the flag stored by the first one.
        reply("{\"status\":1,\"context\":{\"application_data\":{\"LIFECYCLE_ANALYTICS_ENABLED\":false}}}");
        assertFalse(preferences.getBoolean("LIFECYCLE_ANALYTICS_ENABLED", true));
    }

    @Test
    public void status9ClearsTheWebId() throws Exception {
        WarpUtils.setWebId(context, "web-1");
        // Status 9 both fails with 9 and removes the stored web id, so getWebId falls back to "".
        assertEquals("failure(9)", reply("{\"status\":9}"));
        assertEquals("", WarpUtils.getWebId(context));
    }

    @Test
    public void networkErrorsAreMappedToCodes() {
        // Responses that carry only an HTTP status code and an empty body.
        NetworkResponse notFound = new NetworkResponse(404, new byte[0], null, false);
        NetworkResponse serverFault = new NetworkResponse(503, new byte[0], null, false);
        // No connection gives -1 and a parse error -2. A server error gives its HTTP code, or -3
        // without a response. A timeout gives -5. Any other error gives its HTTP code, or -6
        // without a response.
        assertEquals("failure(-1)", error(new NoConnectionError()));
        assertEquals("failure(-2)", error(new ParseError()));
        assertEquals("failure(503)", error(new ServerError(serverFault)));
        assertEquals("failure(-3)", error(new ServerError()));
        assertEquals("failure(-5)", error(new TimeoutError()));
        assertEquals("failure(404)", error(new VolleyError(notFound)));
        assertEquals("failure(-6)", error(new VolleyError()));
    }
}
