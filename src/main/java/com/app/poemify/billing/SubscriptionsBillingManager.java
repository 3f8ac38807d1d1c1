/*
 * Handles the monthly Pro subscription through InAppBillingManager's connection and purchase
 * helpers. checkUserSubscription uses a single connection: it reads the Pro price, then lists the
 * store's subscription purchases and sends each purchased one to CloudManager, reloading the user
 * when the backend confirms it. subscribe reuses the shared buy path.
 */
package com.app.poemify.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.app.poemify.cloud.CloudManager;
import com.app.poemify.model.UserItem;

import java.util.Collections;
import java.util.List;

/** The Pro subscription's store price, its purchase, and the store's subscriptions confirmed by the backend. */
public class SubscriptionsBillingManager {
    private static final String PRO_MONTHLY = "pro_monthly";
    /**
     * Static and shared; null until a details query with at least one pricing phase has answered.
     */
    private static String price;

    public static void checkUserSubscription(Activity activity) {
        InAppBillingManager.whenConnected(activity, client -> {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(PRO_MONTHLY).setProductType(BillingClient.ProductType.SUBS).build();
            client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build(), (result, detailsList) -> {
                for (ProductDetails details : detailsList) {
                    List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
                    if (offers == null || offers.isEmpty()) continue;
                    List<ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();
                    // The last phase of the first offer is kept, so for phases listed as a trial
                    // followed by a monthly price, the monthly text is stored.
                    if (!phases.isEmpty()) price = phases.get(phases.size() - 1).getFormattedPrice();
                }
                client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (purchasesResult, purchases) -> {
                    //===== THE BACKEND DECIDES WHETHER A STORE SUBSCRIPTION COUNTS
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                        CloudManager.confirmSubscription(purchase, response -> {
                            // A null answer means no confirmation, and the user is not reloaded.
                            if (response != null) UserItem.getOnlineUser(userItem -> { });
                        });
                    }
                    // Ended once the purchases are listed, without waiting for the backend's
                    // answers, which come back through CloudManager.
                    client.endConnection();
                });
            });
        });
    }

    public static void subscribe(Activity activity) {
        InAppBillingManager.buy(activity, PRO_MONTHLY, BillingClient.ProductType.SUBS);
    }

    /** The store's monthly price text of Pro, null when unknown. */
    public static String getPrice() {
        return price;
    }
}
