/*
 * A Purchase holds the Bundle the billing service returned and reads each field by its key when
 * asked. toJSON renames some keys, for example purchaseToken becomes token and productId becomes
 * sku. The account tests read this shape back as the "pu" entries of a sent command. Parcelling
 * writes only the bundle, and CREATOR rebuilds a Purchase around the bundle it reads back.
 */
package eu.obdalia.antdomination.billing;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the billing service reports it.
 */
public class Purchase implements Parcelable {
    Bundle mData;

    Purchase(Bundle data) {
        mData = data;
    }

    public String getSku() { return mData.getString("productId"); }
    public String getPackageName() { return mData.getString("packageName"); }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sku", getSku());
        json.put("token", mData.getString("purchaseToken"));
        json.put("orderId", mData.getString("orderId"));
        // Bundle.getLong returns 0 when the key is absent, so a purchase with no time sends 0.
        json.put("purchaseTime", mData.getLong("purchaseTime"));
        json.put("packageName", getPackageName());
        json.put("developerPayload", mData.getString("developerPayload"));
        return json;
    }

    @Override
    public String toString() {
        return "Purchase(" + getSku() + ", order " + mData.getString("orderId") + ", token " + mData.getString("purchaseToken") + ")";
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mData);
    }

    public static final Parcelable.Creator<Purchase> CREATOR = new Parcelable.Creator<Purchase>() {
        public Purchase createFromParcel(Parcel in) {
            // Purchase's class loader is passed so the bundle's values can be unpacked when the
            // Purchase is read back.
            return new Purchase(in.readBundle(Purchase.class.getClassLoader()));
        }

        public Purchase[] newArray(int size) {
            return new Purchase[size];
        }
    };
}
