/*
 * Checks Couponset end to end: building it from JSON text, turning it back into compact and
 * indented JSON, the defaults for missing or null keys, Parcel and Java serialization round trips,
 * and the exception for text that is not a JSON object. FULL sets every key, so each round trip
 * can be compared field by field.
 */
package ly.warp.sdk.io.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponsetTest {

    /**
     * expiration is an object holding a value here, while the tests expect the set to expose just
     * that value string.
     */
    private static final String FULL = "{\"uuid\":\"u1\",\"admin_name\":\"A\",\"created\":\"c\",\"updated\":\"up\","
            + "\"app_uuid\":\"app\",\"img\":[\"a\"],\"img_preview\":\"p\",\"sorting\":3,\"active\":true,"
            + "\"visible\":true,\"buyable\":true,\"user_generated\":true,\"limits\":{\"x\":1},\"points\":50,"
            + "\"points_cause\":\"pc\",\"expiration\":{\"value\":\"2027-01-01\"},\"third_party_service\":true,"
            + "\"name\":\"N\",\"description\":\"D\",\"short_description\":\"S\",\"discount\":\"10%\","
            + "\"category\":\"cat\",\"terms\":\"T\",\"availability\":7,\"merchant_uuid\":\"m\","
            + "\"inner_text\":\"i\",\"discount_type\":\"percent\",\"final_price\":9.5}";

    /** The set as JSON text without the two fields that the Parcel leaves out. */
    private static String withoutImgAndLimits(Couponset couponset) {
        // toJSONObject gives a fresh object, so removing keys from it leaves the set itself
        // unchanged.
        JSONObject json = couponset.toJSONObject();
        json.remove("img");
        json.remove("limits");
        return json.toString();
    }

    @Test
    public void textBecomesCouponsetAndBackToJson() throws Exception {
        Couponset couponset = new Couponset(FULL);
        // The expected text is the input with expiration flattened to its value, and with every
        // key kept in place.
        JSONObject expected = new JSONObject(FULL).put("expiration", "2027-01-01");
        assertEquals(expected.toString(), couponset.toString());
        // toHumanReadableString should equal the same JSON indented by two spaces.
        assertEquals(expected.toString(2), couponset.toHumanReadableString());
    }

    @Test
    public void missingKeysGiveDefaults() throws Exception {
        // An explicit null for final_price and discount_type gives the same defaults as a missing
        // key: 0 and "".
        JSONObject json = new Couponset("{\"final_price\":null,\"discount_type\":null}").toJSONObject();
        assertEquals("", json.getString("uuid"));
        assertEquals("", json.getString("expiration"));
        assertEquals("", json.getString("discount_type"));
        assertEquals(0, json.getDouble("final_price"), 0);
        assertFalse(json.getBoolean("active"));
        // img and limits are left out of the JSON entirely when the input lacks them, rather than
        // written as empty.
        assertFalse(json.has("img"));
        assertFalse(json.has("limits"));
    }

    @Test
    public void parcelRoundTripKeepsParcelledFields() throws Exception {
        Couponset original = new Couponset(FULL);
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        // Rewinds before reading, as createFromParcel starts at the current position.
        parcel.setDataPosition(0);
        Couponset copy = Couponset.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(withoutImgAndLimits(original), withoutImgAndLimits(copy));
        // After the Parcel trip, img and limits are empty, with length 0, while every other field
        // matches.
        assertEquals(0, copy.getImg().length());
        assertEquals(0, copy.getLimits().length());
    }

    @Test
    public void serializationRoundTripKeepsFields() throws Exception {
        Couponset original = new Couponset(FULL);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes and flushes the stream before the bytes are read back, so none
        // stay buffered.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(original);
        }
        Couponset copy;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            copy = (Couponset) in.readObject();
        }
        // Unlike the Parcel trip, serialization must keep every field, img and limits included.
        assertEquals(original.toString(), copy.toString());
    }

    @Test
    public void textThatIsNotAJsonObjectThrows() {
        // Text that is not JSON and a JSON array both throw JSONException, since only an object is
        // accepted.
        assertThrows(JSONException.class, () -> new Couponset("not json"));
        assertThrows(JSONException.class, () -> new Couponset("[1]"));
    }
}
