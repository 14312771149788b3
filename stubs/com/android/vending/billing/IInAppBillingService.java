// Stand-in for Google Play's billing service: answers unpaid; owns what a test puts in `owned`.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.TreeMap;

public class IInAppBillingService extends Binder {
    public final TreeMap<String, String> owned = new TreeMap<>(); // purchase token -> purchase data
    Context context;

    public IInAppBillingService(Context context) {
        this.context = context;
    }

    /**
     * Always answers 0, unlike Play's service, which reports unsupported versions or types with
     * another code.
     */
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    /**
     * Omits RESPONSE_CODE, which Play's service includes; Bundle.getInt then reads it as 0.
     */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku)
                .putExtra("developerPayload", developerPayload);
        Bundle bundle = new Bundle();
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
        return bundle;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
    }
}
