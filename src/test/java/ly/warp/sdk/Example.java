/*
 * Drives the SDK the way a host app would, under Robolectric, printing results instead of
 * asserting them. It initialises Warply, builds two coupon sets from JSON text and copies one
 * through a Parcel. It then feeds a VolleyTransformer a successful reply, a failing status and a
 * timeout.
 */
package ly.warp.sdk;

import android.app.Application;
import android.os.Parcel;

import com.android.volley.TimeoutError;

import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.callbacks.VolleyTransformer;
import ly.warp.sdk.io.models.Couponset;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part, run under Robolectric: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK documents init as needed before any request, so it comes first.
        Warply.init(app);

        Couponset coffee = new Couponset("{\"uuid\":\"c1\",\"name\":\"Coffee\",\"points\":50,"
                + "\"expiration\":{\"value\":\"2027-01-31\"},\"img\":[\"coffee.png\"]}");
        // Most keys are missing here, so the printed set shows the default values for them.
        Couponset cinema = new Couponset("{\"uuid\":\"c2\",\"name\":\"Cinema\",\"discount\":\"20%\"}");
        System.out.println("coupon set: " + coffee);
        System.out.println("coupon set: " + cinema);

        Parcel parcel = Parcel.obtain();
        coffee.writeToParcel(parcel, 0);
        // Rewinds to the start, or createFromParcel would begin reading at the end of the written
        // data.
        parcel.setDataPosition(0);
        System.out.println("from parcel: " + Couponset.CREATOR.createFromParcel(parcel));
        parcel.recycle();

        VolleyTransformer transformer = new VolleyTransformer(new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                System.out.println("onSuccess: " + result);
            }

            @Override
            public void onFailure(int errorCode) {
                System.out.println("onFailure: " + errorCode);
            }
        });
        // Status 1 should end in onSuccess, and device_status is saved to preferences along the
        // way.
        transformer.onResponse(new JSONObject("{\"status\":1,\"context\":{\"device_status\":"
                + "{\"warped\":true,\"device_id\":\"d-42\"}}}"));
        // The tests expect status 5 to reach onFailure with 5 as the code, and a timeout to give
        // -5.
        transformer.onResponse(new JSONObject("{\"status\":5}"));
        transformer.onErrorResponse(new TimeoutError());
    }
}
