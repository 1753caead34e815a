/*
 * Parcelable.Creator for LoginSession: the raw-typed interface methods delegate to typed helpers
 * that build a LoginSession from a Parcel or allocate an array.
 */
package com.velvilix.leoaccount.internal;

import android.os.Parcel;
import android.os.Parcelable;

final class LoginSessionCreator
  implements Parcelable.Creator
{
  public LoginSession readLoginSession(Parcel p)
  {
    return new LoginSession(p);
  }

  public LoginSession[] newLoginSessionArray(int size) {
    return new LoginSession[size];
  }

  @Override
  public Object createFromParcel(Parcel p) {
    return readLoginSession(p);
  }

  @Override
  public Object[] newArray(int size) {
    return newLoginSessionArray(size);
  }
}
