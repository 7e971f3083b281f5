package eu.obdalia.antdomination.billing;

/**
 * The store's details of one product; only its price is shown.
 */
public class SkuDetails {
    String mPrice;

    SkuDetails(String price) {
        mPrice = price;
    }

    public String getPrice() { return mPrice; }
}
