/*
 * Maps SKUs to purchases; getPurchase returns null for an SKU not held.
 */
package plus.social.com.social.IAPutils;

import java.util.HashMap;

public class Inventory extends HashMap<String, Purchase> {
    public Purchase getPurchase(String sku) {
        return get(sku);
    }
}
