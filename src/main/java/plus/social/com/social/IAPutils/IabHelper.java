/*
 * Binds to the Play store's billing service; once connected, startSetup keeps the service only if
 * version 3 "inapp" billing answers 0. Queries, purchases and consumes then call it and report
 * IabResult objects, built by result, to listeners. A purchase spans two calls: launchPurchaseFlow
 * opens Play's buy screen and stores the listener and request code, and handleActivityResult, fed
 * from the activity's onActivityResult, finishes it. dispose unbinds and drops a pending purchase.
 */
package plus.social.com.social.IAPutils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

// Play's in-app billing, API 3; calls run in place.
public class IabHelper {
    /**
     * Only 0 counts as success in IabResult; 3 marks a missing or unsupported service, and 6 a
     * failed send or unparsable purchase data.
     */
    static final int RESPONSE_OK = 0, RESPONSE_UNAVAILABLE = 3, RESPONSE_ERROR = 6;

    Context mContext;
    /**
     * Set only when connected and billing is supported; launchPurchaseFlow reports 3 while it is
     * null.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * mBound keeps bindService's answer so dispose unbinds only a connection that was made.
     */
    boolean mBound, mDebugLog;
    /**
     * Non-null while a purchase is in flight: set once the buy screen is launched, cleared by
     * handleActivityResult or dispose.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;
    int mRequestCode;

    // No key ships: no signature check.
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Any other binder leaves the response at 3, so setup fails without calling the
                // service.
                IInAppBillingService service = binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null;
                int response = RESPONSE_UNAVAILABLE;
                if (service != null) response = service.isBillingSupported(3, mContext.getPackageName(), "inapp");
                // For example, an answer of 0 keeps the service and reports success; 3 leaves
                // mService null and reports failure.
                if (response == RESPONSE_OK) mService = service;
                listener.onIabSetupFinished(result(response));
            }
        };
        // bindService answers false when no service matches; the package makes the intent
        // explicit, which Android requires for binding.
        mBound = mContext.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending"), mServiceConn, Context.BIND_AUTO_CREATE);
        if (!mBound) listener.onIabSetupFinished(result(RESPONSE_UNAVAILABLE));
    }

    public void dispose() {
        if (mBound) mContext.unbindService(mServiceConn);
        mPurchaseListener = null;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        int response;
        try {
            Bundle owned = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
            response = owned.getInt("RESPONSE_CODE");
            // Purchases are keyed by SKU, so two entries with the same productId leave only the
            // later one.
            if (response == RESPONSE_OK) for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                Purchase purchase = new Purchase(data);
                inventory.put(purchase.getSku(), purchase);
            }
        } catch (JSONException e) {
            response = RESPONSE_ERROR;
        }
        listener.onQueryInventoryFinished(result(response), inventory);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Only one purchase may be pending; a second launch before its result throws.
        if (mPurchaseListener != null) throw new IabAsyncInProgressException();
        int response = RESPONSE_UNAVAILABLE;
        if (mService != null) try {
            Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
            response = buy.getInt("RESPONSE_CODE");
            if (response == RESPONSE_OK) {
                PendingIntent screen = buy.getParcelable("BUY_INTENT");
                // The result arrives in the activity's onActivityResult under requestCode, which
                // must pass it to handleActivityResult.
                act.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // Stored only after the screen launched, so the failure paths below leave nothing
                // pending.
                mPurchaseListener = listener;
                mRequestCode = requestCode;
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            response = RESPONSE_ERROR;
        }
        listener.onIabPurchaseFinished(result(response), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // false tells the caller the result is not a pending purchase's, as when the code differs
        // or nothing is pending.
        if (requestCode != mRequestCode || listener == null) return false;
        // Cleared first so the purchase ends whatever the outcome and a new one can start.
        mPurchaseListener = null;
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        // For example, resultCode 0 (cancelled) or missing purchase data gives 6; RESULT_OK with
        // data takes the intent's RESPONSE_CODE, or 0 when it has none.
        int response = resultCode != Activity.RESULT_OK || purchaseData == null ? RESPONSE_ERROR
                : data.getIntExtra("RESPONSE_CODE", RESPONSE_OK);
        Purchase purchase = null;
        if (response == RESPONSE_OK) try {
            purchase = new Purchase(purchaseData);
        } catch (JSONException e) {
            response = RESPONSE_ERROR;
        }
        listener.onIabPurchaseFinished(result(response), purchase);
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
        listener.onConsumeFinished(purchase, result(response));
    }

    IabResult result(int response) {
        if (mDebugLog) Log.d("IabHelper", "Response " + response);
        return new IabResult(response);
    }

    public static class IabAsyncInProgressException extends IllegalStateException {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
