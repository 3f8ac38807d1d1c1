/*
 * Records a purchase and keeps it in a FastStorage list under "purchases", with at most one entry
 * per purchaseID. Confirming sets a flag and stores the purchase again.
 */
package com.app.poemify.model;

import com.app.poemify.utils.FastStorage;

import java.util.ArrayList;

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
        ArrayList<PurchaseItem> purchases = FastStorage.getList("purchases", PurchaseItem[].class);
        // Any earlier entry with this purchaseID is dropped, so saving twice replaces the entry
        // instead of adding a second one.
        purchases.removeIf(item -> item.purchaseID.equals(purchaseID));
        // The saved purchase goes to the end of the list, even when it replaced an entry further
        // up.
        purchases.add(this);
        FastStorage.save(null, "purchases", purchases);
    }

    public void setConfirmed() {
        // Set before save so the stored copy records the confirmation.
        confirmed = true;
        save();
    }
}
