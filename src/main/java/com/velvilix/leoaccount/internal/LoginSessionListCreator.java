/*
 * Parcelable.Creator for LoginSessionList: the raw-typed interface methods delegate to typed
 * helpers that build a LoginSessionList from a Parcel or allocate an array of the requested size.
 */
package com.velvilix.leoaccount.internal;

import android.os.Parcel;
import android.os.Parcelable;

final class LoginSessionListCreator
  implements Parcelable.Creator
{
  public LoginSessionList readLoginSessionList(Parcel p)
  {
    return new LoginSessionList(p);
  }

  public LoginSessionList[] newLoginSessionListArray(int size) {
    return new LoginSessionList[size];
  }

  @Override
  public Object createFromParcel(Parcel p) {
    return readLoginSessionList(p);
  }

  @Override
  public Object[] newArray(int size) {
    return newLoginSessionListArray(size);
  }
}
