/*
 * Drives the Play Billing library for the Melodify credit packs, and lends buy and whenConnected
 * to the subscription manager. Every operation opens its own BillingClient through whenConnected,
 * which routes that client's purchase updates to onPurchasesUpdated. loadProductPrices fills the
 * shared price map that getPrice reads, and buy queries one product before launching the purchase
 * flow. Bought items go to CloudManager for confirmation and the user is then reloaded, while
 * store failures end in one alert from onStoreFailed on the UI thread.
 */
package com.app.poemify.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.app.poemify.R;
import com.app.poemify.cloud.CloudManager;
import com.app.poemify.interfaces.PostTaskListener;
import com.app.poemify.model.UserItem;
import com.app.poemify.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The store prices of the Melodify credit packs (none found without a store), and the store's purchases. */
public class InAppBillingManager {
    private static final String MELODIFY_CREDITS_10 = "melodify_credits_10";
    private static final String MELODIFY_CREDITS_50 = "melodify_credits_50";
    /**
     * Keys are product IDs and values the store's formatted price text. It is written inside
     * billing callbacks and may be read by getPrice at the same time, so a concurrent map is used.
     */
    private static final Map<String, String> prices = new ConcurrentHashMap<>();

    /**
     * Uses the one-argument whenConnected, so a failed setup leaves the map unchanged and shows
     * nothing.
     */
    public static void loadProductPrices(Activity activity) {
        whenConnected(activity, client -> {
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            for (String id : new String[]{MELODIFY_CREDITS_10, MELODIFY_CREDITS_50}) {
                products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id)
                        .setProductType(BillingClient.ProductType.INAPP).build());
            }
            client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), (result, detailsList) -> {
                for (ProductDetails details : detailsList) {
                    // Only one-time products carry this offer; a product without it gets no price,
                    // and getPrice keeps returning null for it.
                    if (details.getOneTimePurchaseOfferDetails() != null) {
                        prices.put(details.getProductId(), details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    }
                }
                // Ended only after the query answers, because this client serves the price lookup
                // alone.
                client.endConnection();
            });
        });
    }

    public static void buyMelodifyCredits(Activity activity, int credits) {
        // The ID is built from the count: 10 gives melodify_credits_10. A count with no matching
        // store product makes buy's query come back empty, and the user sees the store-failure
        // alert.
        buy(activity, "melodify_credits_" + credits, BillingClient.ProductType.INAPP);
    }

    /** Asks the store for the product's details, then opens the store's purchase flow for it. */
    static void buy(Activity activity, String productID, String productType) {
        whenConnected(activity, client -> {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productID).setProductType(productType).build();
            client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build(), (result, detailsList) -> {
                // An empty list means the store returned no such product, and the query's result
                // supplies the alert's reason.
                if (detailsList.isEmpty()) {
                    client.endConnection();
                    onStoreFailed(activity, result);
                    return;
                }
                ProductDetails details = detailsList.get(0);
                BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
                List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
                // Subscriptions need an offer token, and the first offer's token is taken;
                // one-time products have no subscription offers and skip this step.
                if (offers != null && !offers.isEmpty()) params.setOfferToken(offers.get(0).getOfferToken());
                BillingFlowParams flow = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(params.build())).build();
                BillingResult launched = client.launchBillingFlow(activity, flow);
                // After a successful launch the client stays connected, so its listener can
                // deliver the outcome to onPurchasesUpdated.
                if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    client.endConnection();
                    onStoreFailed(activity, launched);
                }
            });
        }, result -> onStoreFailed(activity, result));
    }

    /**
     * What the store bought goes to the backend, which decides whether it counts; then the user is
     * refreshed. A cancelled or failed purchase tells the user.
     */
    private static void onPurchasesUpdated(Activity activity, BillingResult billingResult, List<Purchase> purchases) {
        // A user cancellation also has a non-OK code, so it too ends in the store-failure alert.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            onStoreFailed(activity, billingResult);
            return;
        }
        for (Purchase purchase : purchases) {
            // Pending or other non-purchased states are skipped without any message.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            // Whatever the backend answers, the user is fetched again so credits or subscription
            // state follow its decision; the fetched user is not used here.
            PostTaskListener<String> confirmed = response -> UserItem.getOnlineUser(userItem -> { });
            // A purchase holding neither credit pack is treated as a subscription, and its first
            // product ID is recorded as a subscription event.
            if (purchase.getProducts().contains(MELODIFY_CREDITS_10) || purchase.getProducts().contains(MELODIFY_CREDITS_50)) {
                CloudManager.confirmOnlineInAppPurchase(purchase, confirmed);
            } else {
                CloudManager.confirmSubscription(purchase, confirmed);
                CloudManager.addSubscriptionEvent(purchase.getProducts().get(0));
            }
        }
    }

    /** Tells the user that the store did not complete the purchase, and the store's reason when it gave one. */
    private static void onStoreFailed(Activity activity, BillingResult result) {
        String reason = result.getDebugMessage();
        // With an empty debug message the alert shows only the unpaid text; otherwise the reason
        // follows on a new line.
        String message = activity.getString(R.string.screen_store_unpaid) + (reason.isEmpty() ? "" : "\n" + reason);
        // Posted to the UI thread so the alert can be raised from any billing callback.
        activity.runOnUiThread(() -> Utils.showAlertMessage(activity, message));
    }

    /** Connects a billing client to the store and hands it on once it is ready; without a store nothing follows. */
    static void whenConnected(Activity activity, PostTaskListener<BillingClient> ready) {
        whenConnected(activity, ready, result -> { });
    }

    /** As above; a failed setup's answer goes to failed. */
    static void whenConnected(Activity activity, PostTaskListener<BillingClient> ready, PostTaskListener<BillingResult> failed) {
        // A new client on each call, so each operation owns its connection and ends it itself.
        BillingClient client = BillingClient.newBuilder(activity.getApplicationContext())
                .setListener((billingResult, purchases) -> onPurchasesUpdated(activity, billingResult, purchases))
                .enablePendingPurchases()
                .build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // The client that failed setup is closed before failed hears about it.
                    client.endConnection();
                    failed.onPostTask(billingResult);
                    return;
                }
                ready.onPostTask(client);
            }

            @Override
            public void onBillingServiceDisconnected() { }
        });
    }

    /** The store's price text of a product, null when unknown. */
    public static String getPrice(String productID) {
        // Null until loadProductPrices has found this product, and for any ID it does not query.
        return prices.get(productID);
    }
}
