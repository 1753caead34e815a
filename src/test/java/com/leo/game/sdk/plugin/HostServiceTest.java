/*
 * Drives HostService's binder with raw parcels, as the plugin would. It reads the guest player's
 * token, sets a Facebook token and reads it back, then resets the player. After each change it
 * checks that the SDK's isLogin follows. The call helper needs host to be bound first.
 */
package com.leo.game.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.leo.game.sdk.login.CurrentPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.UnityStandIn;

@RunWith(RobolectricTestRunner.class)
public class HostServiceTest {
    // IHostBinder's wire codes, as the plugin calls them.
    static final int GET_TOKEN = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int SET_TOKEN = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int RESET = IBinder.FIRST_CALL_TRANSACTION + 4;

    /**
     * Bound in the test before the first call.
     */
    private IBinder host;

    /**
     * Sends one transaction and returns the reply string only for GET_TOKEN. The other codes
     * return null but still rethrow any exception the service wrote into the reply.
     */
    private String call(int code, String arg) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Written first, as an AIDL proxy does; the stub checks it before it reads any argument.
        data.writeInterfaceToken("com.leo.game.gamecenter.IHostBinder");
        if (arg != null) {
            data.writeString(arg);
        }
        host.transact(code, data, reply, 0);
        // Rewinds the reply so the exception header and string are read from the start.
        reply.setDataPosition(0);
        reply.readException();
        return code == GET_TOKEN ? reply.readString() : null;
    }

    @Test
    public void pluginReadsSetsAndResetsThePlayerThroughTheHostBinder() throws Exception {
        UnityStandIn game = new UnityStandIn().launch();
        game.call("onInit market1 key1 sec1");
        // Signs in as a guest, so GET_TOKEN has a player to report with account type 0.
        game.call("login 0");
        host = Robolectric.setupService(HostService.class).onBind(new Intent());

        JSONObject guest = new JSONObject(call(GET_TOKEN, null));
        assertEquals(CurrentPlayer.getPlayer().getPlayerId(), guest.getString("userId"));
        assertEquals("Guest", guest.getString("userName"));
        assertEquals(0, guest.getInt("accountType"));

        String facebook = "{\"leoId\":\"leo42\",\"userId\":\"fb42\",\"userName\":\"Ann\",\"accountType\":1}";
        call(SET_TOKEN, facebook);
        // The reply must equal the token exactly as JSONObject prints it.
        assertEquals(new JSONObject(facebook).toString(), call(GET_TOKEN, null));
        assertEquals("[isLogin returned true]", game.call("isLogin").toString());

        call(RESET, null);
        // After a reset, GET_TOKEN returns a null string.
        assertNull(call(GET_TOKEN, null));
        assertEquals("[isLogin returned false]", game.call("isLogin").toString());
    }
}
