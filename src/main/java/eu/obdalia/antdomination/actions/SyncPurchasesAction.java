/*
 * Wraps one or more billing purchases into action 43 so they can be sent as JSON and passed
 * between components as a Parcelable. toJSON adds the purchases as an array under "pu", in list
 * order. Parceling writes the list after Action's data and reads it back in the same position
 * using Purchase.CREATOR.
 */
package eu.obdalia.antdomination.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.antdomination.R;
import eu.obdalia.antdomination.billing.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPurchasesAction extends Action {


    private List<Purchase> purchases;

    public SyncPurchasesAction(final Purchase purchase) {
        // Wraps the single purchase in a one-element list, so both constructors store the same
        // kind of field.
        this(new ArrayList<Purchase>() {{
            add(purchase);
        }});
    }

    public SyncPurchasesAction(List<Purchase> purchases) {
        super(43, 0);
        title = R.string.actionSyncPurchases;
        description = R.string.actionSyncPurchasesDesc;
        // The list is stored as given, not copied. toJSON reads it through purchases.size(), so a
        // null list fails there.
        this.purchases = purchases;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = super.toJSON();
        JSONArray purchaseArray = new JSONArray();
        // Each purchase's JSON goes at its own index; an empty list yields an empty array under
        // "pu".
        for(int i = 0; i < purchases.size(); i++) {
            purchaseArray.put(i, purchases.get(i).toJSON());
        }
        json.put("pu", purchaseArray);
        return json;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must come after super.writeToParcel, because the Parcel constructor reads the list only
        // after super(in) has consumed Action's data.
        dest.writeTypedList(purchases);
    }

    protected SyncPurchasesAction(Parcel in) {
        super(in);
        purchases = in.createTypedArrayList(Purchase.CREATOR);
    }

    public static final Parcelable.Creator<SyncPurchasesAction> CREATOR = new Parcelable.Creator<SyncPurchasesAction>() {
        public SyncPurchasesAction createFromParcel(Parcel in) {
            return new SyncPurchasesAction(in);
        }

        public SyncPurchasesAction[] newArray(int size) {
            return new SyncPurchasesAction[size];
        }
    };
}
