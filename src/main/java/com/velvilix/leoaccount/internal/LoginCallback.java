/*
 * Listener for asynchronous login steps, with separate callbacks for an error, for completion and
 * for an Object-typed result.
 */
package com.velvilix.leoaccount.internal;

import com.velvilix.leoaccount.LeoAccountException;

public abstract interface LoginCallback
{
  public abstract void onError(LeoAccountException error);

  public abstract void onComplete();

  public abstract void onResult(Object result);
}
