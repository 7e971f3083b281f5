// Stand-in for the Play Store's in-app billing service: an account that buys nothing, unless test code sets paid.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingService {
    public static final int RESULT_OK = 0;

    public static boolean paid;

    private static final String[] SKUS = {"supportw", "supportm", "supporty"};
    private static final String[] PRICES = {"0,99 \u20ac", "2,99 \u20ac", "19,99 \u20ac"};

    private final List<Bundle> purchases = new ArrayList<>();

    /**
     * Billing is reported as supported every time here, whereas the Play Store answers according
     * to the device and account.
     */
    public int isBillingSupported() {
        return RESULT_OK;
    }

    public List<Bundle> getSkuDetails(List<String> skus) {
        List<Bundle> details = new ArrayList<>();
        for (int i = 0; i < SKUS.length; i++) {
            if (skus.contains(SKUS[i])) {
                Bundle sku = new Bundle();
                sku.putString("productId", SKUS[i]);
                sku.putString("price", PRICES[i]);
                details.add(sku);
            }
        }
        return details;
    }

    /**
     * No purchase screen appears here as it does in the Play Store: the purchase is recorded at
     * once if paid is set, otherwise null comes back.
     */
    public Bundle buy(String packageName, String sku, String developerPayload) {
        if (!paid) return null;
        Bundle purchase = new Bundle();
        purchase.putString("productId", sku);
        purchase.putString("purchaseToken", UUID.randomUUID().toString());
        purchase.putString("orderId", "GPA." + UUID.randomUUID());
        purchase.putString("packageName", packageName);
        purchase.putLong("purchaseTime", System.currentTimeMillis());
        purchase.putString("developerPayload", developerPayload);
        purchases.add(purchase);
        return purchase;
    }

    public List<Bundle> getPurchases() {
        return new ArrayList<>(purchases);
    }

    public void consume(String purchaseToken) {
        for (int i = purchases.size() - 1; i >= 0; i--) {
            if (purchases.get(i).getString("purchaseToken").equals(purchaseToken)) purchases.remove(i);
        }
    }
}
