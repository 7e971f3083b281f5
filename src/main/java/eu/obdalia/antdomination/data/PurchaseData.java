/*
 * Holds the purchase tokens the server lists under "c" as still to be consumed.
 * hasTokensToBeConsumed and getTokensToBeConsumed expose them, and merge replaces them with a
 * newer set.
 */
package eu.obdalia.antdomination.data;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {

    /**
     * Null when the JSON has no "c" array.
     */
    ArrayList<String> tokensToBeConsumed;

    public PurchaseData(JSONObject json) throws JSONException {
        Log.d("BILLING", "Pdata got json");

        if (json.has("c")) {
            JSONArray consume = json.getJSONArray("c");
            tokensToBeConsumed = new ArrayList<>(consume.length());

            for (int i = 0; i < consume.length(); i++) {
                tokensToBeConsumed.add(consume.getString(i));
            }
        }
    }

    public boolean hasTokensToBeConsumed() {
        return tokensToBeConsumed != null && tokensToBeConsumed.size() > 0;
    }

    public ArrayList<String> getTokensToBeConsumed() {
        return tokensToBeConsumed;
    }

    /**
     * Replaces the whole list. If the new data had no "c" array, the list becomes null.
     */
    public void merge(PurchaseData newData) {
        this.tokensToBeConsumed = newData.tokensToBeConsumed;
    }
}
