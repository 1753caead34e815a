/*
 * Process-wide singleton that binds the account service and runs remote calls through
 * ServiceCallback objects. getInstance creates it lazily without locking. connect stores the
 * context and callback and starts binding. handleConnected and onServiceReady store the bound
 * service; the first reports the connector to the callback, and the second runs a
 * VersionCheckCallback with call type 1. execute runs a callback synchronously against the stored
 * service.
 */
package com.velvilix.leoaccount.internal;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.velvilix.leoaccount.LeoAccountException;

public class ServiceConnector
{
  private static ServiceConnector instance;
  private ServiceConnection connection = new LeoServiceConnection(this);

  LoginCallback callback;
  private Intent serviceIntent;
  Context context;
  private ILeoAccountService service;

  private ServiceConnector()
  {
  }

  public static ServiceConnector getInstance()
  {
    if (instance == null) {
      instance = new ServiceConnector();
    }
    return instance;
  }

  /**
   * Binds this app's LeoAccountService; callback gets this connector once the service is bound.
   */
  public void connect(Context context, LoginCallback callback) {
    this.context = context;
    this.callback = callback;
    this.serviceIntent = new Intent(context, LeoAccountService.class);
    context.bindService(this.serviceIntent, this.connection, Context.BIND_AUTO_CREATE);
  }

  final void handleConnected(ILeoAccountService service) {
    // Another connection while a service is still stored fails this check; disconnect clears the
    // field.
    LogUtil.checkNull(this.service, "leoaccount.ServiceConnector", "mService");
    this.service = service;
	this.callback.onResult(this);
  }

  final void onServiceReady(ILeoAccountService service)
  {
    LogUtil.checkNull(this.service, "leoaccount.ServiceConnector", "mService");
    this.service = service;
    execute(new VersionCheckCallback(this), 1);
  }

  final void onServiceDisconnected()
  {
  }

  public void execute(ServiceCallback call, int callType) {
    call.connector = this;
    // Runs on the caller's thread straight away; if no service is stored yet, callRemote receives
    // null.
    call.dispatch(callType);
  }

  public void disconnect() {
    this.callback = null;
    this.service = null;
    this.serviceIntent = null;
    // Unbinds using the context saved by connect, so connect must have run first.
    this.context.unbindService(this.connection);
  }

  public static abstract class ServiceCallback
  {
    private ServiceConnector connector;
    private int callType = 0;

    private int methodId = 0;

    protected void onResult(Object data)
    {
    }

    private void dispatch(int what) {
      this.callType = what;
      try {
        // Only a RemoteException becomes onError; any other exception from callRemote or onResult
        // propagates to the caller of execute.
        onResult(callRemote(this.connector.service));
       } catch (RemoteException e) {
         LogUtil.logErrorWithCause("leoaccount.ServiceConnector", "call method failed", e);
         onError(new LeoAccountException(e));
      }
    }

    protected abstract Object callRemote(ILeoAccountService service)
      throws RemoteException;

    protected abstract void onError(LeoAccountException error);
  }
}
