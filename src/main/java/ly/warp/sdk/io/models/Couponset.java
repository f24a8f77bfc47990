/*
 * Holds one coupon set as plain fields and converts it between JSON, an Android Parcel and Java
 * serialization. The JSON constructor fills each field from a server object using the org.json opt
 * getters. toJSONObject writes the same keys back, with expiration flattened to its inner value
 * string. The Parcel constructor and writeToParcel must read and write the same fields in the same
 * order, and neither one carries img or limits. Java serialization writes the default fields and
 * then img and limits as JSON text through writeObject and readObject.
 */
package ly.warp.sdk.io.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.constants.WarpConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Getters return the fields themselves, so the JSONArray and JSONObject from getImg and getLimits
 * are shared with this instance.
 */
public class Couponset implements Parcelable, Serializable {

    /**
     * Fixes the serialized class version; changing it makes streams written under the old value
     * fail to deserialize.
     */
    private static final long serialVersionUID = -4754964462459705285L;
    private static final String UUID = "uuid";
    private static final String ADMIN_NAME = "admin_name";
    private static final String CREATED = "created";
    private static final String UPDATED = "updated";
    private static final String APP_UUID = "app_uuid";
    private static final String IMG = "img";
    private static final String IMG_PREVIEW = "img_preview";
    private static final String SORTING = "sorting";
    private static final String ACTIVE = "active";
    private static final String VISIBLE = "visible";
    private static final String BUYABLE = "buyable";
    private static final String USER_GENERATED = "user_generated";
    private static final String LIMITS = "limits";
    private static final String POINTS = "points";
    private static final String POINTS_CAUSE = "points_cause";
    private static final String EXPIRATION = "expiration";
    private static final String VALUE = "value";
    private static final String THIRD_PARTY_SERVICE = "third_party_service";
    private static final String NAME = "name";
    private static final String DESCRIPTION = "description";
    private static final String SHORT_DESCRIPTION = "short_description";
    private static final String DISCOUNT = "discount";
    private static final String CATEGORY = "category";
    private static final String TERMS = "terms";
    private static final String AVAILABILITY = "availability";
    private static final String MERCHANT_UUID = "merchant_uuid";
    private static final String INNER_TEXT = "inner_text";
    private static final String FINAL_PRICE = "final_price";
    private static final String DISCOUNT_TYPE = "discount_type";

    // Members
    private String uuid = "";
    private String admin_name = "";
    private String created = "";
    private String updated = "";
    private String app_uuid = "";
    // org.json types are not Serializable, so img and limits are serialized as their JSON text by
    // writeObject and readObject.
    private transient JSONArray img = new JSONArray();
    private String img_preview = "";
    private int sorting = 0;
    private boolean active = false;
    private boolean visible = false;
    private boolean buyable = false;
    private boolean user_generated = false;
    private transient JSONObject limits = new JSONObject();
    private int points = 0;
    private String points_cause = "";
    private String expiration = "";
    private boolean third_party_service = false;

    private String name = "";
    private String description = "";
    private String short_description = "";
    private String discount = "";
    private String category = "";
    private String terms = "";
    private int availability = 0;
    private String merchantUuid = "";
    private String innerText = "";
    private String discount_type = "";
    private double final_price = 0;

    public Couponset(String json) throws JSONException {
        this(new JSONObject(json));
    }

    /**
     * A null argument leaves every field at its initializer default. Missing keys give empty
     * strings, 0 or false from the opt getters, except that img and limits become null rather than
     * empty.
     */
    public Couponset(JSONObject json) {

        if (json != null) {
            this.uuid = json.optString(UUID);
            this.admin_name = json.optString(ADMIN_NAME);
            this.created = json.optString(CREATED);
            this.updated = json.optString(UPDATED);
            this.app_uuid = json.optString(APP_UUID);
            this.img = json.optJSONArray(IMG);
            this.img_preview = json.optString(IMG_PREVIEW);
            this.sorting = json.optInt(SORTING);
            this.active = json.optBoolean(ACTIVE);
            this.visible = json.optBoolean(VISIBLE);
            this.buyable = json.optBoolean(BUYABLE);
            this.user_generated = json.optBoolean(USER_GENERATED);
            this.limits = json.optJSONObject(LIMITS);
            this.points = json.optInt(POINTS);
            this.points_cause = json.optString(POINTS_CAUSE);

            try {
                // The expiration is expected as a nested object: optString returns its JSON text,
                // which is parsed again to pull out value. For example,
                // {"expiration":{"value":"X"}} gives "X". A missing key gives an empty string,
                // whose parse throws and is caught, leaving "".
                this.expiration = new JSONObject(json.optString(EXPIRATION)).optString(VALUE);
            } catch (JSONException e) {
                e.printStackTrace();

                this.expiration = "";
            }

            this.third_party_service = json.optBoolean(THIRD_PARTY_SERVICE);
            this.name = json.optString(NAME);
            this.description = json.optString(DESCRIPTION);
            this.short_description = json.optString(SHORT_DESCRIPTION);
            this.discount = json.optString(DISCOUNT);
            this.category = json.optString(CATEGORY);
            this.terms = json.optString(TERMS);
            this.availability = json.optInt(AVAILABILITY);
            this.merchantUuid = json.optString(MERCHANT_UUID);
            this.innerText = json.optString(INNER_TEXT);
            // isNull is true both for an absent key and for an explicit JSON null, and either one
            // yields an empty string here.
            this.discount_type = json.isNull(DISCOUNT_TYPE) ? "" : json.optString(DISCOUNT_TYPE);
            // An absent or null final_price becomes 0, while a present value that is not numeric
            // gives NaN from optDouble.
            this.final_price = json.isNull(FINAL_PRICE) ? 0 : json.optDouble(FINAL_PRICE);
        }

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any change to one list must
     * be mirrored in the other, or values shift into the wrong fields. img and limits are not
     * read, so they keep their empty initializer values.
     */
    public Couponset(Parcel source) {
        uuid = source.readString();
        admin_name = source.readString();
        created = source.readString();
        updated = source.readString();
        app_uuid = source.readString();
        img_preview = source.readString();
        sorting = source.readInt();
        // Booleans travel as one byte each, and any non-zero byte reads as true.
        active = source.readByte() != 0;
        visible = source.readByte() != 0;
        buyable = source.readByte() != 0;
        user_generated = source.readByte() != 0;
        points = source.readInt();
        points_cause = source.readString();
        expiration = source.readString();
        third_party_service = source.readByte() != 0;
        name = source.readString();
        description = source.readString();
        short_description = source.readString();
        discount = source.readString();
        category = source.readString();
        terms = source.readString();
        availability = source.readInt();
        merchantUuid = source.readString();
        innerText = source.readString();
        discount_type = source.readString();
        final_price = source.readDouble();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(uuid);
        dest.writeString(admin_name);
        dest.writeString(created);
        dest.writeString(updated);
        dest.writeString(app_uuid);
        dest.writeString(img_preview);
        dest.writeInt(sorting);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (buyable ? 1 : 0));
        dest.writeByte((byte) (user_generated ? 1 : 0));
        dest.writeInt(points);
        dest.writeString(points_cause);
        dest.writeString(expiration);
        dest.writeByte((byte) (third_party_service ? 1 : 0));
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(short_description);
        dest.writeString(discount);
        dest.writeString(category);
        dest.writeString(terms);
        dest.writeInt(availability);
        dest.writeString(merchantUuid);
        dest.writeString(innerText);
        dest.writeString(discount_type);
        dest.writeDouble(final_price);
    }

    /**
     * Runs during Java serialization: the non-transient fields go first through
     * defaultWriteObject, then img and limits as JSON strings, with null kept as null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(img == null ? null : img.toString());
        out.writeObject(limits == null ? null : limits.toString());
    }

    /**
     * Reads the two JSON strings in the same order writeObject wrote them, img first and then
     * limits.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String imgText = (String) in.readObject();
        String limitsText = (String) in.readObject();
        try {
            img = imgText == null ? null : new JSONArray(imgText);
            limits = limitsText == null ? null : new JSONObject(limitsText);
        } catch (JSONException e) {
            // Text that does not parse as JSON fails deserialization with InvalidObjectException
            // rather than leaving a field half-built.
            throw new InvalidObjectException(e.getMessage());
        }
    }

    /**
     * putOpt skips a null value, so a null img or limits is left out of the output rather than
     * written as JSON null.
     */
    public JSONObject toJSONObject() {

        JSONObject jObj = new JSONObject();
        try {
            jObj.putOpt(UUID, uuid);
            jObj.putOpt(ADMIN_NAME, admin_name);
            jObj.putOpt(CREATED, created);
            jObj.putOpt(UPDATED, updated);
            jObj.putOpt(APP_UUID, app_uuid);

            jObj.putOpt(IMG, img);

            jObj.putOpt(IMG_PREVIEW, img_preview);
            jObj.putOpt(SORTING, sorting);
            jObj.putOpt(ACTIVE, active);
            jObj.putOpt(VISIBLE, visible);
            jObj.putOpt(BUYABLE, buyable);
            jObj.putOpt(USER_GENERATED, user_generated);
            jObj.putOpt(LIMITS, limits);
            jObj.putOpt(POINTS, points);
            jObj.putOpt(POINTS_CAUSE, points_cause);
            jObj.putOpt(EXPIRATION, expiration);
            jObj.putOpt(THIRD_PARTY_SERVICE, third_party_service);
            jObj.putOpt(NAME, name);
            jObj.putOpt(DESCRIPTION, description);
            jObj.putOpt(SHORT_DESCRIPTION, short_description);
            jObj.putOpt(DISCOUNT, discount);
            jObj.putOpt(CATEGORY, category);
            jObj.putOpt(TERMS, terms);
            jObj.putOpt(AVAILABILITY, availability);
            jObj.putOpt(MERCHANT_UUID, merchantUuid);
            jObj.putOpt(INNER_TEXT, innerText);
            jObj.putOpt(DISCOUNT_TYPE, discount_type);
            jObj.putOpt(FINAL_PRICE, final_price);

        } catch (JSONException e) {
            // A JSONException, such as one from a non-finite final_price, is printed only when
            // WarpConstants.DEBUG is true, and the object built so far is returned. final_price is
            // put last, so it would be the only key missing.
            if (WarpConstants.DEBUG) {
                e.printStackTrace();
            }
        }
        return jObj;
    }


    public String toString() {
        // Returns the compact JSON text from toJSONObject.
        return toJSONObject() == null ? null : toJSONObject().toString();
    }

    /**
     * Indents by 2 spaces, and returns null if the conversion throws.
     */
    public String toHumanReadableString() {
        String humanReadableString = null;
        try {
            humanReadableString = toJSONObject().toString(2);
        } catch (JSONException e) {
            WarpUtils.warn("Failed converting Couponset JSON object to String", e);
        }
        return humanReadableString;
    }

    public String getUuid() { return uuid; }
    public String getAdminName() { return admin_name; }
    public String getCreated() { return created; }
    public String getUpdated() { return updated; }
    public String getAppUuid() { return app_uuid; }

    /**
     * May be null when the source JSON had no img array; getLimits can likewise return null.
     */
    public JSONArray getImg() { return img; }
    public String getImgPreview() {
        return img_preview;
    }

    public int getSorting() { return sorting; }
    public boolean isActive() { return active; }
    public boolean isVisible() { return visible; }
    public boolean isBuyable() { return buyable; }
    public boolean isUserGenerated() { return user_generated; }
    public JSONObject getLimits() { return limits; }
    public int getPoints() { return points; }
    public String getPointsCause() { return points_cause; }
    public String getExpiration() { return expiration; }
    public boolean isThirdPartyService() { return third_party_service; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getShortDescription() { return short_description; }
    public String getDiscount() { return discount; }
    public String getCategory() { return category; }
    public String getTerms() { return terms; }
    public int getAvailability() { return availability; }
    public String getMerchantUuid() { return merchantUuid; }
    public String getInnerText() { return innerText; }
    public String getDiscount_type() { return discount_type; }
    public double getFinal_price() { return final_price; }

    /**
     * No file descriptors are written to the parcel, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor and allocate
     * typed arrays.
     */
    public static final Creator<Couponset> CREATOR = new Creator<Couponset>() {
        @Override
        public Couponset createFromParcel(Parcel source) {
            return new Couponset(source);
        }

        @Override
        public Couponset[] newArray(int size) {
            return new Couponset[size];
        }
    };

}
