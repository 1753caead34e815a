/*
 * Asks the bound account service for its version and reports back to the ServiceConnector's
 * callback. A remote error goes to onError, and a fetched version ends in onResult with the
 * connector itself.
 */
package com.velvilix.leoaccount.internal;

import android.os.RemoteException;

import com.velvilix.leoaccount.LeoAccountException;
import com.velvilix.leoaccount.LeoAccountSdk;

class VersionCheckCallback extends ServiceConnector.ServiceCallback {

    final ServiceConnector owner;

    VersionCheckCallback(ServiceConnector outer) {
        owner = outer;
    }

    protected Integer fetchVersion(ILeoAccountService service) throws RemoteException {
        return service.getVersion();
    }

    @Override
    protected void onError(LeoAccountException e) {
        owner.callback.onError(e);
    }

    protected void handleVersion(Integer version) {
        // The fetched version is compared with LeoAccountSdk.getServiceVersion(), and either
        // branch hands the connector to callback.onResult.
        if (version < LeoAccountSdk.getServiceVersion()) {
            owner.callback.onResult(owner);
        } else {
            owner.callback.onResult(owner);
        }
    }

    @Override
    protected void onResult(Object result) {
        handleVersion((Integer) result);
    }

    @Override
    protected Object callRemote(ILeoAccountService service) throws RemoteException {
        return fetchVersion(service);
    }
}
