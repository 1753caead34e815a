/*
 * Builds one login client for each session that another application created, using the sessions
 * held by the shared account service, and hands the clients to a BuildLoginClientsCallback. The
 * ServiceConnector base runs callRemote against the bound service. Its return value arrives at
 * onResult, which casts it back to LoginClient[] and delivers it, while errors arrive at onError.
 * The activity and application info given at construction are set on every client built.
 */
package com.velvilix.leoaccount;

import android.app.Activity;
import android.os.RemoteException;

import com.velvilix.leoaccount.internal.ILeoAccountService;
import com.velvilix.leoaccount.internal.LoginSessionList;
import com.velvilix.leoaccount.internal.ServiceConnector;
import com.velvilix.leoaccount.internal.provider.ApplicationLoginProvider;

import java.util.ArrayList;

final class AppClientsCallback extends ServiceConnector.ServiceCallback {

	final Activity activity;
	final LeoApplicationInfo appInfo;
	final LoginClient.BuildLoginClientsCallback callback;

	AppClientsCallback(Activity activity, LeoApplicationInfo appInfo,
			LoginClient.BuildLoginClientsCallback callback) {
		this.activity = activity;
		this.appInfo = appInfo;
		this.callback = callback;
	}

	@Override
	protected void onError(LeoAccountException exception) {
		callback.onError(exception);
	}

	@Override
	protected void onResult(Object result) {
		LoginClient[] clients = (LoginClient[]) result;
		deliverClients(clients);
	}

	protected void deliverClients(LoginClient[] clients) {
		callback.onSuccess(clients);
	}

	/**
	 * A session is skipped when its application's package equals the running application's
	 * package, so a caller sees only logins made elsewhere. A list with no sessions yields an
	 * empty array.
	 */
	protected LoginClient[] buildClients(ILeoAccountService service)
			throws RemoteException {
		LoginSessionList sessionList = service.getLoginSessions();
		ArrayList<LoginClient> clientList = new ArrayList<LoginClient>();
		for (int i = 0; i < sessionList.getCount(); i++) {
			LoginSessionList.SessionInfo sessionInfo = sessionList.getSessionInfo(i);
			// make sure it's not a session that this's running application
			// created
			if (sessionInfo.appInfo.getPackageName().equals(LeoAccountSdk.getContext().getPackageName())) continue;
			LoginClient client = new LoginClient.Builder().setProvider("application")
					.setCallerActivity(activity).setAppInfo(appInfo)
					.setProvider("application").build();
			// The provider built for the "application" type is cast to ApplicationLoginProvider,
			// so this relies on the builder creating that class for the type.
			client.provider.setApplicationInfo(sessionInfo.appInfo);
			((ApplicationLoginProvider) client.provider)
					.setSession(sessionInfo.session);
			clientList.add(client);
		}
		return clientList.toArray(new LoginClient[0]);
	}

	@Override
	protected Object callRemote(ILeoAccountService service)
			throws RemoteException {
		return buildClients(service);
	}
}
