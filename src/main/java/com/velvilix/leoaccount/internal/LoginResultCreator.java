/*
 * Parcelable.Creator for LoginResult: the raw-typed interface methods delegate to typed helpers
 * that build a LoginResult from a Parcel or allocate an array.
 */
package com.velvilix.leoaccount.internal;

import android.os.Parcel;
import android.os.Parcelable;

final class LoginResultCreator
  implements Parcelable.Creator
{
  public LoginResult readLoginResult(Parcel p)
  {
    return new LoginResult(p);
  }

  public LoginResult[] newLoginResultArray(int size) {
    return new LoginResult[size];
  }

  @Override
  public Object createFromParcel(Parcel p) {
    return readLoginResult(p);
  }

  @Override
  public Object[] newArray(int size) {
    return newLoginResultArray(size);
  }
}
