// Stands in for the native game engine's callbacks in net.belrolix.lib.Util: calls are only recorded.
package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "net.belrolix.lib.Util")
public class ShadowUtil {
    @Implementation
    public static void native_OnFinishedInAppPurchase(int result, String receiptString) {
        Engine.record("native_OnFinishedInAppPurchase", result, receiptString);
    }

    @Implementation
    public static void native_OnFinishedConsume(int result) {
        Engine.record("native_OnFinishedConsume", result);
    }

    @Implementation
    public static void native_OnFinishedGetSkuDetails(long ptrNativeListener, String[] skuDetails, int dataStride) {
        Engine.record("native_OnFinishedGetSkuDetails", ptrNativeListener, skuDetails, dataStride);
    }

    @Implementation
    public static void native_OnOrientationEvent() {
        Engine.record("native_OnOrientationEvent");
    }
}
