package com.app.poemify.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.app.poemify.interfaces.PostTaskListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The store prices of the Melodify credit packs (none found without a store). */
public class InAppBillingManager {
    private static final String MELODIFY_CREDITS_10 = "melodify_credits_10";
    private static final String MELODIFY_CREDITS_50 = "melodify_credits_50";
    private static final Map<String, String> prices = new ConcurrentHashMap<>();

    public static void loadProductPrices(Activity activity) {
        whenConnected(activity, client -> {
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            for (String id : new String[]{MELODIFY_CREDITS_10, MELODIFY_CREDITS_50}) {
                products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id)
                        .setProductType(BillingClient.ProductType.INAPP).build());
            }
            client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), (result, detailsList) -> {
                for (ProductDetails details : detailsList) {
                    if (details.getOneTimePurchaseOfferDetails() != null) {
                        prices.put(details.getProductId(), details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    }
                }
                client.endConnection();
            });
        });
    }

    /** Connects a billing client to the store and hands it on once it is ready; without a store nothing follows. */
    static void whenConnected(Activity activity, PostTaskListener<BillingClient> ready) {
        BillingClient client = BillingClient.newBuilder(activity.getApplicationContext())
                .setListener((billingResult, purchases) -> { })
                .enablePendingPurchases()
                .build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    client.endConnection();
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
        return prices.get(productID);
    }
}
