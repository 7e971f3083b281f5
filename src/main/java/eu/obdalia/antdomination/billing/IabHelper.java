/*
 * The store's billing service is wrapped behind listener callbacks, and each listener runs on the
 * calling thread before the method returns. startSetup must come first because it creates
 * mService, which every later call dereferences. dispose clears the field, so a call made
 * afterwards fails with a NullPointerException. queryInventoryAsync turns the service's purchase
 * bundles and optional product bundles into an Inventory. launchPurchaseFlow passes the app's
 * package name, the SKU and extraData to buy() and hands the listener a Purchase or null.
 */
package eu.obdalia.antdomination.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.BillingService;

import java.util.List;

/**
 * Talks to the store's billing service. Every answer comes back at once through the listener; a
 * purchase flow that ends unpaid gives the listener null.
 */
public class IabHelper {

    public static class IabAsyncInProgressException extends Exception {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(Purchase purchase);
    }

    Context mContext;
    /**
     * This field is null until startSetup runs and null again after dispose.
     */
    BillingService mService;

    public IabHelper(Context ctx) {
        mContext = ctx;
    }

    /**
     * Each call replaces the service with a new instance. The listener receives
     * isBillingSupported() as the response code, so IabResult.isSuccess holds only when that call
     * yields 0.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        mService = new BillingService();
        listener.onIabSetupFinished(new IabResult(mService.isBillingSupported(), "Setup finished."));
    }

    /**
     * Product details are requested only for moreItemSkus. Each returned bundle is stored under
     * its productId, and a repeated productId overwrites the earlier entry.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        Inventory inventory = new Inventory();
        for (Bundle purchase : mService.getPurchases()) {
            inventory.mPurchases.add(new Purchase(purchase));
        }
        if (querySkuDetails) {
            for (Bundle details : mService.getSkuDetails(moreItemSkus)) {
                inventory.mSkuMap.put(details.getString("productId"), new SkuDetails(details.getString("price")));
            }
        }
        // The result code is RESULT_OK whatever the service returned.
        listener.onQueryInventoryFinished(new IabResult(BillingService.RESULT_OK, "Inventory refresh successful."), inventory);
    }

    /**
     * Tokens are consumed one at a time in list order, and no callback reports the outcome.
     */
    public void consumeAsync(List<String> purchaseTokens) throws IabAsyncInProgressException {
        for (String token : purchaseTokens) {
            mService.consume(token);
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // extraData becomes the purchase's payload. The tests read it back as developerPayload, in
        // the JSON that Purchase.toJSON builds.
        Bundle purchase = mService.buy(mContext.getPackageName(), sku, extraData);
        listener.onIabPurchaseFinished(purchase == null ? null : new Purchase(purchase));
    }

    /**
     * This always returns true, so callers treat every activity result as handled; the intent data
     * is not read.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    public void dispose() throws IabAsyncInProgressException {
        mService = null;
    }
}
