/*
 * Remote-service step of logout: calls the account service's logout with the client's app info,
 * returns no result and ignores errors.
 */
package com.velvilix.leoaccount.internal;

import android.os.RemoteException;

import com.velvilix.leoaccount.LeoAccountException;

class LogoutTask extends ServiceConnector.ServiceCallback {

    final LeoSessionClient client;
    
    LogoutTask(LeoSessionClient owner) {
        this.client = owner;
    }

    @Override
    protected void onError(LeoAccountException e) {}

    @Override
    protected Object callRemote(ILeoAccountService service) throws RemoteException {
        service.logout(client.appInfo);
        return null;
    }

}
