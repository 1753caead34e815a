/*
 * Holds one login session's four strings (session value, source, user id and sequence). It carries
 * them across processes as a Parcelable, or persists them as a JSON string in SharedPreferences.
 * Parcel reading and writing use the same fixed field order, and load and save use the keys
 * session, source, userid and sessionseq.
 */
package com.velvilix.leoaccount.internal;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSession implements Parcelable {
    private String session;
    private String source;
    private String userId;
    private String sessionSeq;

    /**
     * Reads the four strings in the order writeToParcel writes them; changing one side alone
     * shifts every later field.
     */
    public LoginSession(Parcel parcel) {
    	session = parcel.readString();
    	source = parcel.readString();
    	userId = parcel.readString();
    	sessionSeq = parcel.readString();
    }
    
    public LoginSession(String session, String source, String userId, String sessionSeq) {
		this.session = session;
		this.source = source;
		this.userId = userId;
		this.sessionSeq = sessionSeq;
	}

	@Override
    public int describeContents() {
        return 0;
    }

    public String getSession() {
        return session;
    }

    public String getSource() {
        return source;
    }

    public String getSessionSeq() {
        return sessionSeq;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(session);
        dest.writeString(source);
        dest.writeString(userId);
        dest.writeString(sessionSeq);
    }
    
    /**
     * Returns null when the key is absent. A stored value that is not valid JSON, or that lacks
     * any of the four keys, is logged, removed from the preferences, and null is returned.
     */
    public static LoginSession load(SharedPreferences p, String prefKey) {
        JSONObject jsonObject = null;
        LoginSession session  = null;
        try {
            String json = p.getString(prefKey, null);
            if (json == null)
            	return session;
            try {
                jsonObject = new JSONObject(json);
                String sessionVal = jsonObject.getString("session");
                String sourceVal = jsonObject.getString("source");
                String userIdVal = jsonObject.getString("userid");
                String sessionSeqVal = jsonObject.getString("sessionseq");
                session = new LoginSession(sessionVal, sourceVal, userIdVal, sessionSeqVal);
            } catch (JSONException e) {
            	LogUtil.logException(e, "leoaccount.LoginSession", "invalid session in pref");
                p.edit().remove(prefKey).commit();
            }
        } catch (ClassCastException ex) {
            // a value of another type under this key is dropped
            LogUtil.logWarning("leoaccount.LoginSession", "former session in pref is ignored");
            p.edit().remove(prefKey).commit();
        }
        return session;
    }

    /**
     * commit writes synchronously. A JSONException is only logged, and whatever keys were put are
     * still saved. JSONObject.put with a null value leaves that key out, so for example a null
     * userId makes a later load fail on "userid" and drop the entry.
     */
    public void save(SharedPreferences p, String prefKey) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("session", this.getSession());
            jsonObject.put("source", this.getSource());
            jsonObject.put("userid", this.getUserId());
            jsonObject.put("sessionseq", this.getSessionSeq());
        } catch (JSONException e) {
        	LogUtil.logException(e, "leoaccount.LoginSession", "pref json failed");
        }
        p.edit().putString(prefKey, jsonObject.toString()).commit();
    }

    public static final Parcelable.Creator CREATOR = new LoginSessionCreator();
}
