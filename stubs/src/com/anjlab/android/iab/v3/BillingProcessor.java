// Stand-in for anjlab billing's BillingProcessor. It answers unpaid: prices come from its own
// table, nothing is owned unless a test says so with setOwnedProducts, and every purchase or
// subscription attempt ends as cancelled by the user.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BillingProcessor {
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private static final Map<String, SkuDetails> PRODUCTS = new HashMap<>();
    private static final Map<String, SkuDetails> SUBSCRIPTIONS = new HashMap<>();
    private static final Set<String> OWNED = new HashSet<>();

    static {
        price(PRODUCTS, "com.zensatia.wenconv.oneoff", 49000);
        price(SUBSCRIPTIONS, "com.zensatia.wenconv.subscribe", 4900);
        price(SUBSCRIPTIONS, "com.zensatia.wenconv.subscribe01", 4900);
        price(SUBSCRIPTIONS, "com.zensatia.wenconv.subscribe02", 12900);
        price(SUBSCRIPTIONS, "com.zensatia.wenconv.subscribe03", 22900);
    }

    private static void price(Map<String, SkuDetails> table, String productId, double krw) {
        table.put(productId, new SkuDetails("KRW", krw));
    }

    /**
     * Test hook: the products and subscriptions owned from now on; no ids: none.
     */
    public static synchronized void setOwnedProducts(String... productIds) {
        OWNED.clear();
        OWNED.addAll(Arrays.asList(productIds));
    }

    private static synchronized boolean owns(String productId) {
        return OWNED.contains(productId);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IBillingHandler billingHandler;

    /**
     * Connects at once: onBillingInitialized follows on the main looper.
     */
    public BillingProcessor(Context context, String licenseKey, IBillingHandler billingHandler) {
        this.billingHandler = billingHandler;
        handler.post(() -> {
            if (this.billingHandler != null) {
                this.billingHandler.onBillingInitialized();
            }
        });
    }

    public boolean isPurchased(String productId) {
        return PRODUCTS.containsKey(productId) && owns(productId);
    }

    public boolean isSubscribed(String productId) {
        return SUBSCRIPTIONS.containsKey(productId) && owns(productId);
    }

    public SkuDetails getPurchaseListingDetails(String productId) {
        return PRODUCTS.get(productId);
    }

    public SkuDetails getSubscriptionListingDetails(String productId) {
        return SUBSCRIPTIONS.get(productId);
    }

    public boolean purchase(Activity activity, String productId) {
        return cancel();
    }

    public boolean subscribe(Activity activity, String productId) {
        return cancel();
    }

    private boolean cancel() {
        handler.post(() -> {
            if (billingHandler != null) {
                billingHandler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
            }
        });
        return true;
    }

    /**
     * No purchase screen is ever started, so no result is this processor's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        billingHandler = null;
    }
}
