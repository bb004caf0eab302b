// Stands in for the native game engine behind net.belrolix.lib.Native: calls are only recorded.
package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "net.belrolix.lib.Native")
public class ShadowNative {
    @Implementation
    public static void Initialize(String resourcePath, String assetsCopyPath, int width, int height, int error) {
        Engine.record("Initialize", resourcePath, assetsCopyPath, width, height, error);
    }

    @Implementation
    public static void Resume() {
        Engine.record("Resume");
    }

    @Implementation
    public static void Done() {
        Engine.record("Done");
    }

    @Implementation
    public static void LoadApp(String applicationPath) {
        Engine.record("LoadApp", applicationPath);
    }

    @Implementation
    public static void TouchDown(int x, int y) {
        Engine.record("TouchDown", x, y);
    }

    @Implementation
    public static void TouchMove(int x, int y) {
        Engine.record("TouchMove", x, y);
    }

    @Implementation
    public static void TouchUp(int x, int y) {
        Engine.record("TouchUp", x, y);
    }

    @Implementation
    public static void OnEditorAction(String text, int actionId, int charNum) {
        Engine.record("OnEditorAction", text, actionId, charNum);
    }

    @Implementation
    public static void OnEditorConfirm(String text, int actionId) {
        Engine.record("OnEditorConfirm", text, actionId);
    }

    @Implementation
    public static void Pause() {
        Engine.record("Pause");
    }

    @Implementation
    public static void Render() {
        Engine.record("Render");
    }

    @Implementation
    public static void Resize(int w, int h) {
        Engine.record("Resize", w, h);
    }
}
