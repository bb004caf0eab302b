// Stands in for OpenIAB's SkuDetails: one product's id, title, description and price.
package org.onepf.oms.appstore.googleUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;
    private final String sku;
    private final String title;
    private final String description;
    private final String price;

    /**
     * Unlike OpenIAB's class, which also reads "type" and keeps an item type, this stub reads only
     * these four fields.
     */
    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.json = json;
        this.sku = o.optString("productId");
        this.title = o.optString("title");
        this.description = o.optString("description");
        this.price = o.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
