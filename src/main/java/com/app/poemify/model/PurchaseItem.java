package com.app.poemify.model;

import com.app.poemify.utils.FastStorage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

public class PurchaseItem {
    private String purchaseID;
    private String userID;
    private String originalOrderID;
    private String productID;
    private String serverVerificationData;
    private long transactionDate;
    private String purchaseToken;
    private String purchaseSource;
    private boolean confirmed;

    public PurchaseItem(String purchaseID, String userID, String originalOrderID, String productID, String serverVerificationData, long transactionDate, String purchaseToken, String purchaseSource) {
        this.purchaseID = purchaseID;
        this.userID = userID;
        this.originalOrderID = originalOrderID;
        this.productID = productID;
        this.serverVerificationData = serverVerificationData;
        this.transactionDate = transactionDate;
        this.purchaseToken = purchaseToken;
        this.purchaseSource = purchaseSource;
    }

    /**
     * Stores the purchase (replacing an earlier copy of it).
     */
    public void save() {
        ArrayList<PurchaseItem> purchases = new ArrayList<>();
        try {
            PurchaseItem[] items = new Gson().fromJson(FastStorage.getString("purchases"), PurchaseItem[].class);
            if (items != null) purchases.addAll(Arrays.asList(items));
        } catch (Exception e) {
            e.printStackTrace();
        }
        purchases.removeIf(item -> item.purchaseID.equals(purchaseID));
        purchases.add(this);
        FastStorage.save(null, "purchases", purchases);
    }

    public void setConfirmed() {
        confirmed = true;
        save();
    }
}
