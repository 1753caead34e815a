/*
 * Binder that lets the plugin share the host's login state and crypto: it hands out and accepts
 * the current player as JSON, logs out, and encodes or decodes bytes through CryptoHelper.
 */
package com.leo.game.sdk.plugin;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.leo.game.binder.IHostBinder;
import com.leo.game.common.debug.LogEx;
import com.leo.game.sdk.LeoGameAgent;
import com.leo.game.sdk.device.CryptoHelper;
import com.leo.game.sdk.login.CurrentPlayer;
import com.leo.game.sdk.login.LeoPlayer;
import com.leo.game.sdk.login.LoginController;

import org.json.JSONException;
import org.json.JSONObject;

public class HostBinderImpl extends IHostBinder.Stub {

  private Context context;

  public HostBinderImpl(Context context) {
    this.context = context.getApplicationContext();
  }

  /**
   * start and stop are called by HostService around the binder's life; both do nothing.
   */
  public void start() {
  }

  public void stop() {
  }

  /**
   * 获取登录信息,该登录信息由leo账户id,用户账户id,用户玩家名称,账户类型组成,为json对象数据.
   */
  @Override
  public String getToken() throws RemoteException {
    // Returns null when no player is logged in; otherwise a JSON object with leoId, userId,
    // userName and accountType, the keys setToken reads back.
    LeoPlayer player = CurrentPlayer.getPlayer();
    if (player == null) {
      return null;
    }
    JSONObject element = new JSONObject();
    try {
      element.put("leoId", player.getLeoAccountId());
      element.put("userId", player.getPlayerId());
      element.put("userName", player.getPlayerName());
      element.put("accountType", player.getPlayerAccountType());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    LogEx.d("IHostBinderImpl", "getLoginInfo loginInfo = " + element.toString());
    return element.toString();
  }

  /**
   * 存储登录信息.
   */
  @Override
  public void setToken(String info) throws RemoteException {
    // Empty input is ignored. All four keys are required: a missing or mistyped one throws
    // JSONException before anything is saved, leaving the stored and current player unchanged. The
    // player is saved before it becomes current.
    LogEx.d("IHostBinderImpl", "setLoginInfo loginInfo = " + info);
    if (!TextUtils.isEmpty(info)) {
      try {
        JSONObject loginJsonObject = new JSONObject(info);
        String leoAccountId = loginJsonObject.getString("leoId");
        String id = loginJsonObject.getString("userId");
        String name = loginJsonObject.getString("userName");
        int type = loginJsonObject.getInt("accountType");
        LeoPlayer player = new LeoPlayer(id, type, name, leoAccountId);
        LoginController.getInstance(LeoGameAgent.getAppContext())
            .savePlayer(player);
        CurrentPlayer.setPlayer(player);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public byte[] transformBytes(byte[] raw) throws RemoteException {
    return CryptoHelper.encode(raw);
  }

  /**
   * 退出登录.
   */
  @Override
  public void reset() throws RemoteException {
    LogEx.d("IHostBinderImpl", "logout");
    LoginController.getInstance(LeoGameAgent.getAppContext())
        .logout(null);
  }

  @Override
  public byte[] restoreBytes(byte[] content) throws RemoteException {
    return CryptoHelper.decode(content);
  }
}
