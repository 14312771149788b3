/*
 * Parses one purchase's JSON text, throwing JSONException when malformed; the getters read fields
 * by name and give an empty string for any field missing.
 */
package plus.social.com.social.IAPutils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase extends JSONObject {
    public Purchase(String jsonPurchaseInfo) throws JSONException {
        super(jsonPurchaseInfo);
    }

    public String getSku() {
        return optString("productId");
    }

    public String getDeveloperPayload() {
        return optString("developerPayload");
    }

    public String getToken() {
        return optString("purchaseToken");
    }
}
