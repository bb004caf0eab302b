// Stands in for the native game engine's push callbacks in net.belrolix.lib.GCMUtil: calls are only recorded.
package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "net.belrolix.lib.GCMUtil")
public class ShadowGCMUtil {
    @Implementation
    public static void onReceive_BG(String[] msg) {
        Engine.record("onReceive_BG", (Object) msg);
    }

    @Implementation
    public static void onReceive_FG(String[] msg) {
        Engine.record("onReceive_FG", (Object) msg);
    }

    @Implementation
    public static void onRegistered(String registrationID) {
        Engine.record("onRegistered", registrationID);
    }

    @Implementation
    public static void onError(String errMessage) {
        Engine.record("onError", errMessage);
    }

    @Implementation
    public static void onLaunching(String[] param) {
        Engine.record("onLaunching", (Object) param);
    }
}
