/*
 * Packs pairs of LeoApplicationInfo and LoginSession into a Parcelable list. The Parcel layout is
 * the entry count, then each pair's app info followed by its session. writeToParcel writes that
 * layout and the Parcel constructor reads it back in the same order; CREATOR comes from
 * LoginSessionListCreator.
 */
package com.velvilix.leoaccount.internal;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.velvilix.leoaccount.LeoApplicationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LoginSessionList implements Parcelable {
    private ArrayList<SessionInfo> sessions;
    
    /**
     * Entry order follows the map's iteration order, which a HashMap does not fix.
     */
    public LoginSessionList(HashMap map) {
        sessions = new ArrayList<SessionInfo>();
        Iterator<Map.Entry<LeoApplicationInfo, LoginSession>> iterator = map.entrySet().iterator();
        
        while (iterator.hasNext()) {
            Map.Entry<LeoApplicationInfo, LoginSession> entry = iterator.next();
            SessionInfo info = new SessionInfo();
            info.appInfo = entry.getKey();
            info.session = entry.getValue();
            sessions.add(info);
        }
    }
    
    public LoginSessionList(Parcel data) {
        int count = data.readInt();
        sessions = new ArrayList<SessionInfo>();
        // Reads exactly count entries, in the layout writeToParcel produces.
        for (int i = 0; i < count; i++) {
            sessions.add(new SessionInfo(data));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sessions.size());
        for(SessionInfo info : sessions) {
            info.writeToParcel(dest, flags);
        }
    }
    
    public static final Parcelable.Creator CREATOR = new LoginSessionListCreator();

    public int getCount() {
        return sessions.size();
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 to getCount() - 1.
     */
    public SessionInfo getSessionInfo(int index) {
        return sessions.get(index);
    }
    
    /**
     * Has no CREATOR of its own; entries are rebuilt only by the list's Parcel constructor, hence
     * the lint suppression.
     */
    @SuppressLint("ParcelCreator")
    public static class SessionInfo implements Parcelable {
        public LeoApplicationInfo appInfo;
        public LoginSession session;
        
        SessionInfo() {}
        
        SessionInfo(Parcel data) {
            appInfo = new LeoApplicationInfo(data);
            session = new LoginSession(data);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order must match the Parcel constructor: app info first, then session.
            appInfo.writeToParcel(dest, flags);
            session.writeToParcel(dest, flags);
        }
    }
}
