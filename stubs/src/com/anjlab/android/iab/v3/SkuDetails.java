// Stand-in for anjlab billing's SkuDetails: a product's price and its ISO 4217 currency.
package com.anjlab.android.iab.v3;

public class SkuDetails {
    public final String currency;
    public final Double priceValue;

    public SkuDetails(String currency, Double priceValue) {
        this.currency = currency;
        this.priceValue = priceValue;
    }
}
