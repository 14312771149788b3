/*
 * Drives MainActivity under Robolectric against the billing stub, registered as the service behind
 * Play's billing bind intent. own seeds the stub's owned purchases; buy picks a menu item, reads
 * the SKU and payload from the buy screen it starts and answers it with request code 10001 and
 * result -1, which is RESULT_OK. Each test then checks the saved preference flags, the alert
 * dialogs and which purchases remain owned.
 */
package plus.social.com.social;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    IInAppBillingService play = new IInAppBillingService(controller.get());
    ShadowActivity activity = shadowOf(controller.get());

    void installPlay() {
        shadowOf(controller.get().getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent(
                "com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), null, play);
    }

    String own(String sku, String payload) {
        // Uses the SKU as both productId and purchaseToken, so consuming by token removes the map
        // entry keyed by SKU; org.json accepts the unquoted names and values.
        String data = "{productId:" + sku + ",developerPayload:'" + payload + "',purchaseToken:" + sku + "}";
        play.owned.put(sku, data);
        return data;
    }

    String buy(int item, String otherPayload) {
        activity.clickMenuItem(item);
        Intent screen = activity.getNextStartedActivity();
        String sku = screen.getStringExtra("sku");
        // A non-null otherPayload replaces the payload the buy screen carried, to answer with a
        // mismatched one.
        String payload = otherPayload != null ? otherPayload : screen.getStringExtra("developerPayload");
        activity.callOnActivityResult(10001, -1, new Intent().putExtra("INAPP_PURCHASE_DATA", own(sku, payload)));
        return sku;
    }

    boolean saved(String key) {
        return PreferenceManager.getDefaultSharedPreferences(controller.get()).getBoolean(key, false);
    }

    @Test
    public void ownedItemsAreConsumedOnResumeWithPlay() {
        own("premium", " ");
        own("purchase_one", " ");
        own("purchase_two", "other");
        controller.setup();
        installPlay();
        // Two pause-resume rounds, draining the main looper each time; afterwards only the
        // purchase with payload "other" is still owned.
        for (int i = 0; i < 2; i++) {
            controller.pause().resume();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("[purchase_two]", play.owned.keySet().toString());
        assertTrue(saved("REMOVE_ADS"));
    }

    @Test
    public void purchasesGrantUnlimitedTabs() {
        installPlay();
        controller.setup();
        assertEquals("premium", buy(1, null));
        AlertDialog dialog = getLatestAlertDialog();
        assertEquals("Purchase successful!", shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        // After the dialog is dismissed, the next two purchases show no new dialog, as the final
        // assertSame checks.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("purchase_one", buy(2, null));
        assertEquals("purchase_two", buy(3, null));
        assertTrue(saved("PURCHASE") && saved("REMOVE_ADS") && play.owned.isEmpty());
        assertSame(dialog, getLatestAlertDialog());
    }

    @Test
    public void failedOrForeignPurchaseIsNotGranted() {
        installPlay();
        controller.setup();
        activity.clickMenuItem(1);
        // Request code 1 does not match the purchase, so the premium flow stays open and buy reads
        // its screen, item 2 starting none.
        activity.callOnActivityResult(1, -1, null);
        assertEquals("premium", buy(2, "other"));
        assertNull(activity.getNextStartedActivity());
        assertNull(getLatestAlertDialog());
        activity.clickMenuItem(1);
        // Result 0, a cancel, shows the error message and grants nothing.
        activity.callOnActivityResult(10001, 0, null);
        assertEquals("Error: Purchase unsuccessful. Please try again!", shadowOf(getLatestAlertDialog()).getMessage());
        assertFalse(play.owned.isEmpty() || saved("REMOVE_ADS"));
    }

    @Test
    public void closeUnbinds() {
        installPlay();
        controller.setup().pause().stop().destroy();
        // Destroying the activity unbinds exactly one service connection.
        assertEquals(1, shadowOf(controller.get().getApplication()).getUnboundServiceConnections().size());
    }
}
