/*
 * Pairs a LoginSession with optional extra string data and carries both across a Parcel: the
 * session fields first, then a presence byte and the string when present.
 */
package com.velvilix.leoaccount.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginResult implements Parcelable {
	private LoginSession session;
	private String data;
	
	public LoginSession getSession() {
		return session;
	}
	
	public String getData() {
		return data;
	}

	public LoginResult(LoginSession session, String data) {
		this.session = session;
		this.data = data;
	}
	
	/**
	 * Must read in writeToParcel's order: the session fields, then a byte that is 1 when data
	 * follows and 0 for null.
	 */
	public LoginResult(Parcel parcel) {
		session = new LoginSession(parcel);
		if (parcel.readByte() > 0) 
			data = parcel.readString();
		else 
			data = null;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		session.writeToParcel(dest, flags);
		if (data != null) {
			dest.writeByte((byte) 1);
			dest.writeString(data);
		}
		else 
			dest.writeByte((byte) 0);
	}

    public static final Parcelable.Creator CREATOR = new LoginResultCreator();
}
