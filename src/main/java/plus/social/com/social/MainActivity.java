/*
 * Passes the activity's resume, destroy and result events and its three menu picks to an IAP
 * object made with this activity. A result goes to the framework only when IAP.onActivityResult
 * answers false. Menu ids 1, 2 and 3 start purchaseRemoveAds, five and ten.
 */
package plus.social.com.social;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import plus.social.com.social.others.IAP;

public class MainActivity extends Activity {
    IAP iap = new IAP(this);

    protected void onResume() {
        super.onResume();
        iap.onResume();
    }

    protected void onDestroy() {
        iap.onDestroy();
        super.onDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!iap.onActivityResult(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, "Remove ads");
        menu.add(0, 2, 0, "Donate 5");
        menu.add(0, 3, 0, "Donate 10");
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) iap.purchaseRemoveAds();
        if (item.getItemId() == 2) iap.five();
        if (item.getItemId() == 3) iap.ten();
        // Every item counts as handled, including ids it ignores.
        return true;
    }
}
