/*
 * Android Service that exposes ILeoAccountService to binding apps and keeps login sessions in an
 * in-memory LoginSessionRegistry. Binder calls can arrive on several threads, so every stub method
 * holds the registry's monitor. Logins put a session for an application, logouts remove it, and
 * getLoginSessions returns the registry's toSessionList result. The registry belongs to this
 * service instance and lasts only as long as it does.
 */
package com.velvilix.leoaccount.internal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.velvilix.leoaccount.LeoAccountSdk;
import com.velvilix.leoaccount.LeoApplicationInfo;

public class LeoAccountService extends Service {
	private ILeoAccountService.Stub stub = new ILeoAccountService.Stub() {

		@Override
		public int getVersion() throws RemoteException {
			return LeoAccountSdk.getServiceVersion();
		}

		@Override
		public void logout(LeoApplicationInfo appInfo) throws RemoteException {
			LogUtil.logInfo(TAG, "client: " + appInfo.toString() + " logout");
			synchronized (sessionStore) {
				sessionStore.removeSession(appInfo);
			}
		}

		@Override
		public void login(LoginSession session, LeoApplicationInfo appInfo)
				throws RemoteException {
			LogUtil.logInfo(TAG, " client : " + appInfo.toString()
					+ " login with session :" + session);
			synchronized (sessionStore) {
				sessionStore.putSession(session, appInfo);
			}
		}

		@Override
		public LoginSessionList getLoginSessions() throws RemoteException {
			LoginSessionList sessionList = null;
			synchronized (sessionStore) {
				sessionList = sessionStore.toSessionList();
			}
			return sessionList;
		}
	};

	private static final String TAG = "leoaccount.LeoAccountService";
	/**
	 * Created once per service instance; every stub method synchronizes on this object before
	 * using it.
	 */
	LoginSessionRegistry sessionStore = new LoginSessionRegistry();

	private boolean isBindAllowed(Intent intent) {
		return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.logInfo(TAG, "service bound by intent:" + intent.toString());
		if (!isBindAllowed(intent)) {
			return null;	
		}
		return stub.asBinder();
	}

	@Override
	public void onCreate() {
		LogUtil.logInfo(TAG, "service created");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.logInfo(TAG, "service destroyed");
	}

}
