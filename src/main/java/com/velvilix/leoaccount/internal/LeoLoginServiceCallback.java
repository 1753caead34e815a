/*
 * Runs the remote login with the owner's session and application info. Success and a
 * RemoteException both continue with the owner's preference login, so the session is saved locally
 * either way.
 */
package com.velvilix.leoaccount.internal;

import android.os.RemoteException;

import com.velvilix.leoaccount.LeoAccountException;

class LeoLoginServiceCallback extends ServiceConnector.ServiceCallback {
	final LeoLoginSessionClient owner;
	LeoLoginServiceCallback(LeoLoginSessionClient owner) {
		this.owner = owner;
	}

	@Override
	protected void onResult(Object data) {
		owner.startPreferenceLogin();
	}

	@Override
	protected void onError(LeoAccountException error) {
		owner.startPreferenceLogin();
	}

	@Override
	protected Object callRemote(ILeoAccountService service) throws RemoteException {
		service.login(owner.result.getSession(), owner.info);
		return null;
	}
};
