// Stands in for OpenIAB's OpenIabHelper: a store that sells nothing; listeners are answered at once.
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OpenIabHelper {
    public static final String NAME_GOOGLE = "com.google.play";
    public static final String NAME_AMAZON = "com.amazon.apps";

    private final Options options;

    public OpenIabHelper(Context context, Options options) {
        this.options = options;
    }

    public static void enableDebugLogging(boolean enabled) {
    }

    public void startSetup(IabHelper.OnIabSetupFinishedListener listener) {
        // Answers success at once on the calling thread, where OpenIAB first connects to the
        // stores and may fail.
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    // The first store named in addStoreKeys, or Google Play when none was given.
    public String getConnectedAppstoreName() {
        for (String name : options.storeKeys.keySet()) {
            return name;
        }
        return NAME_GOOGLE;
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            IabHelper.QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            IabHelper.OnIabPurchaseFinishedListener listener) {
        // Every purchase fails with billing code 3 and no Purchase, and no store screen opens.
        listener.onIabPurchaseFinished(new IabResult(3, "Billing unavailable: purchases are not taken here"), null);
    }

    public void consumeAsync(Purchase purchase, IabHelper.OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned: nothing was bought here"));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false, so no activity result is claimed as a billing reply, unlike OpenIAB for
        // its own request code.
        return false;
    }

    public void dispose() {
    }

    public static class Options {
        final Map<String, String> storeKeys;

        Options(Map<String, String> storeKeys) {
            this.storeKeys = storeKeys;
        }

        public static class Builder {
            private final Map<String, String> storeKeys = new LinkedHashMap<String, String>();

            public Builder setStoreSearchStrategy(int strategy) {
                return this;
            }

            public Builder setVerifyMode(int verifyMode) {
                return this;
            }

            public Builder addStoreKeys(Map<String, String> keys) {
                storeKeys.putAll(keys);
                return this;
            }

            public Options build() {
                return new Options(new LinkedHashMap<String, String>(storeKeys));
            }
        }
    }
}
