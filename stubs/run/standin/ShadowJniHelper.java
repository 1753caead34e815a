package standin;

import android.content.Context;

import com.leo.game.sdk.jni.JniHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the SDK's native library libgame_sdk_v1_0 (absent here): JniHelper's native calls
 * return the data unchanged, and the library is not loaded. The game server stand-in reads and
 * answers plain bytes accordingly.
 */
@Implements(JniHelper.class)
public class ShadowJniHelper {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected byte[] nativeEncrypt(Context context, String key, byte[] data) {
        return data;
    }

    @Implementation
    protected byte[] nativeDecrypt(Context context, String key, byte[] data) {
        return data;
    }
}
