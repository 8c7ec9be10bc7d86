/*
 * Stands in for the store's billing service (the in-app purchase of the ad-free version), which
 * cannot be reached here. It answers unpaid unless a test's own call to setPaidForTesting(true)
 * sets it paid; nothing in the app calls that.
 */
package com.elnoro.gpscamerafullgpsinfo.billing;

import android.app.Activity;

public class BillingService
{
    public interface PurchaseListener
    {
        void onPurchaseFinished(boolean paid);
    }

    private static BillingService instance;
    private static boolean paid;

    public static synchronized BillingService getInstance()
    {
        if(instance == null)
            instance = new BillingService();
        return instance;
    }

    /**
     * For tests only: whether later purchases are answered as paid.
     */
    public static void setPaidForTesting(boolean paidForTesting)
    {
        paid = paidForTesting;
    }

    /**
     * Runs the purchase of sku and answers on activity's main thread.
     */
    public void purchase(Activity activity, String sku, PurchaseListener listener)
    {
        activity.runOnUiThread(() -> listener.onPurchaseFinished(paid));
    }
}
