package eu.obdalia.antdomination.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the store answered: product details by SKU and the purchases owned.
 */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<>();
    List<Purchase> mPurchases = new ArrayList<>();

    public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }

    public List<Purchase> getAllPurchases() { return new ArrayList<>(mPurchases); }
}
