/*
 * Wraps an in-app billing helper for one activity: onResume builds the helper from a key string
 * resource and starts setup, and a successful setup queries the inventory so that owned,
 * payload-matching purchases are consumed. ten, five and purchaseRemoveAds start purchase flows,
 * and the activity must pass its results to onActivityResult so the helper can deliver them to
 * mPurchaseFinishedListener. The listeners all share mHelper and return early once onDestroy has
 * disposed of it and set it to null. Unlock state is written to preferences through Preference.
 */
package plus.social.com.social.others;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import plus.social.com.social.IAPutils.IabHelper;
import plus.social.com.social.IAPutils.IabHelper.IabAsyncInProgressException;
import plus.social.com.social.IAPutils.IabResult;
import plus.social.com.social.IAPutils.Inventory;
import plus.social.com.social.IAPutils.Purchase;
import plus.social.com.social.R;

public class IAP {
    IabHelper mHelper;
    /**
     * Sent with every purchase request and compared in verifyDeveloperPayload; purchases that
     * carry any other payload are ignored by both the inventory and purchase listeners.
     */
    String payload = " ";
    Activity activity;

    public IAP(Activity activity) {
        this.activity = activity;
    }

    public void onResume() {
        String base64 = activity.getString(R.string.base64);
        // mHelper stays null until this runs, so onResume must come before ten, five or
        // purchaseRemoveAds, which call it without a null check.
        mHelper = new IabHelper(activity, base64);
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    return;
                }
                // Setup finishes asynchronously, so onDestroy may already have nulled the helper
                // by the time this callback arrives.
                if (mHelper == null) return;
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private boolean verifyDeveloperPayload(Purchase p) {
        // Uses payload as the receiver, so a purchase with a null developer payload yields false
        // rather than throwing.
        return payload.equals(p.getDeveloperPayload());
    }

    public void ten() {
        // The flow is posted to the UI thread, so callers on other threads can start it; the
        // result arrives later through onActivityResult.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    mHelper.launchPurchaseFlow(activity, SKU_10, RC_REQUEST,
                            mPurchaseFinishedListener, payload);
                } catch (IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void five() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    mHelper.launchPurchaseFlow(activity, SKU_5, RC_REQUEST,
                            mPurchaseFinishedListener, payload);
                } catch (IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void purchaseRemoveAds() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    mHelper.launchPurchaseFlow(activity, SKU_PREMIUM, RC_REQUEST,
                            mPurchaseFinishedListener, payload);
                } catch (IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode,
                                    Intent data) throws IabAsyncInProgressException {
        // Reports true once the helper is gone, so the caller treats the request as handled;
        // otherwise the helper decides whether the request code and data belong to it.
        if (mHelper == null) return true;
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    private void unlimitedTabs() {
        // REMOVE_ADS is saved before the dialog check, so the unlock is stored even if the user
        // never dismisses the dialog.
        Preference.savePreferences("REMOVE_ADS", true, activity);
        // The dialog appears only while Preference.purchase reports false; pressing OK saves
        // PURCHASE as true, and the dialog cannot be cancelled without pressing OK.
        if (!(Preference.purchase(activity))) {
            new AlertDialog.Builder(activity).setTitle("Purchase successful!")
                    .setMessage("Now you can access unlimited tabs. Awesome! Thanks for the purchase. " +
                            "You need to restart app to apply changing")
                    .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Preference.savePreferences("PURCHASE", true, activity);
                        }
                    }).setCancelable(false).show();
        }
    }

    public void onDestroy() {
        if (mHelper != null) try {
            // Disposing before nulling means any callback still pending sees a null mHelper and
            // returns without acting.
            mHelper.dispose();
        } catch (IabAsyncInProgressException e) {
            e.printStackTrace();
        }
        mHelper = null;
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) return;
            if (result.isFailure()) {
                return;
            }
            // At most one purchase is consumed per query, checked in the order premium, SKU_5,
            // SKU_10, and each SKU is handed its own consume listener.
            if (inventory.getPurchase(SKU_PREMIUM) != null && verifyDeveloperPayload(inventory.getPurchase(SKU_PREMIUM))) {
                try {
                    mHelper.consumeAsync(inventory.getPurchase(SKU_PREMIUM), mConsumeFinishedListener);
                } catch (IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            } else if (inventory.getPurchase(SKU_5) != null && verifyDeveloperPayload(inventory.getPurchase(SKU_5))) {
                try {
                    mHelper.consumeAsync(inventory.getPurchase(SKU_5), mConsumeFinishedListener2);
                } catch (IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            } else if (inventory.getPurchase(SKU_10) != null && verifyDeveloperPayload(inventory.getPurchase(SKU_10))) {
                try {
                    mHelper.consumeAsync(inventory.getPurchase(SKU_10), mConsumeFinishedListener3);
                } catch (IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (mHelper == null) return;
            // A successful consume of the premium item runs unlimitedTabs again, which saves
            // REMOVE_ADS once more and may show the dialog again.
            if (result.isSuccess()) {
                unlimitedTabs();
            } else {
                return;
            }
        }
    };
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener2 = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (mHelper == null) return;
            if (result.isSuccess()) {
            } else {
            }
        }
    };
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener3 = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (mHelper == null) return;
            if (result.isSuccess()) {
            } else {
            }
        }
    };
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) return;
            if (result.isFailure()) {
                // Any failure, including a user cancel, is shown to the user as an error dialog.
                complain("Purchase unsuccessful. Please try again!");
                return;
            } else if (verifyDeveloperPayload(purchase)) {
                // Each matching SKU is granted first and then consumed asynchronously, so the same
                // item can be bought again later.
                if (purchase.getSku().equals(SKU_PREMIUM)) {
                    unlimitedTabs();
                    try {
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
                if (purchase.getSku().equals(SKU_5)) {
                    unlimitedTabs();
                    try {
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener2);
                    } catch (IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
                if (purchase.getSku().equals(SKU_10)) {
                    unlimitedTabs();
                    try {
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener3);
                    } catch (IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private void complain(String message) {
        // Prefixes the message with "Error: ", so the dialog reads, for example, "Error: Purchase
        // unsuccessful. Please try again!".
        alert("Error: " + message);
    }

    private void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(activity);
        bld.setMessage(message);
        // The OK button has no listener, so it only closes the dialog.
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    /**
     * Passed to every launchPurchaseFlow call; handleActivityResult uses the request code to tell
     * which activity results belong to the helper.
     */
    static final int RC_REQUEST = 10001;
    static final String SKU_PREMIUM = "premium";
    static final String SKU_5 = "purchase_one";
    static final String SKU_10 = "purchase_two";
}
