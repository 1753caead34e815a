/*
 * Receives Android bind and unbind events for the account service and hands the service interface,
 * built with Stub.asInterface, to its ServiceConnector.
 */
package com.velvilix.leoaccount.internal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class LeoServiceConnection implements ServiceConnection {

    final ServiceConnector connector;
    
    LeoServiceConnection(ServiceConnector connector) {
        this.connector = connector;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ILeoAccountService remote = ILeoAccountService.Stub.asInterface(service);
        String packageName = name.getPackageName();
        // A service from this app's own package goes to handleConnected; one from any other
        // package goes to onServiceReady.
        if (packageName.equals(connector.context.getPackageName()))
            connector.handleConnected(remote);
        else
            connector.onServiceReady(remote);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connector.onServiceDisconnected();
    }

}
