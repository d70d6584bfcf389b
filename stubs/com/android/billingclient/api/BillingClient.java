// Stand-in for Play Billing's BillingClient. It answers unpaid: it connects, lists the one product
// "no_ads", owns nothing, and a launched purchase flow ends with USER_CANCELED and no purchase.
// Test hook: BillingClient.recordPurchase("no_ads") records a purchase of that product, as a
// completed purchase flow would: the listener of the client built last hears it through
// onPurchasesUpdated(OK, [purchase]) on the main thread, and queryPurchases lists it from then on.
// BillingClient.clearPurchases() forgets every recorded purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; Play Billing's build throws unless pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static final List<String> products = Collections.singletonList("no_ads");
    private static final List<Purchase> purchases = new ArrayList<>();
    private static PurchasesUpdatedListener lastListener;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    public static Builder newBuilder(Context context) {
        // The context is ignored; the library connects to the Play Store through it.
        return new Builder();
    }

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
        lastListener = listener;
    }

    /** Test hook: records a purchase of the product, as a completed purchase flow would. */
    public static void recordPurchase(String sku) {
        final Purchase purchase;
        synchronized (purchases) {
            purchase = new Purchase(sku, sku + "-token-" + purchases.size());
            purchases.add(purchase);
        }
        final PurchasesUpdatedListener l = lastListener;
        if (l != null) {
            post(() -> l.onPurchasesUpdated(ok(), Collections.singletonList(purchase)));
        }
    }

    /** Test hook: forgets every recorded purchase. */
    public static void clearPurchases() {
        synchronized (purchases) {
            purchases.clear();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Always succeeds and sets ready before the callback runs; the library can fail setup or
        // disconnect later.
        ready = true;
        post(() -> listener.onBillingSetupFinished(ok()));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (SkuType.INAPP.equals(params.type) && products.contains(sku)) {
                details.add(new SkuDetails(sku));
            }
        }
        post(() -> listener.onSkuDetailsResponse(ok(), details));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // skuType is ignored: every recorded purchase is listed for any type.
        synchronized (purchases) {
            return new Purchase.PurchasesResult(new ArrayList<>(purchases));
        }
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        synchronized (purchases) {
            for (Purchase p : purchases) {
                p.acknowledged |= p.getPurchaseToken().equals(params.purchaseToken);
            }
        }
        // Answers OK whether or not a recorded purchase had the token.
        post(() -> listener.onAcknowledgePurchaseResponse(ok()));
    }

    /** Shows no purchase screen: the flow ends at once, cancelled, with nothing bought. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        }
        post(() -> listener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "No purchase was made"), null));
        return ok();
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
