/*
 * Keeps extension data for each session in one JSON object stored under
 * "LEO_ACCOUNT_SESSION_EXTENSION_DATA" in the default SharedPreferences. An in-memory map holds
 * SessionExtension objects keyed by session string. getSessionExtension builds an extension from
 * the cached entry, or from a fresh entry when there is none. Extensions write the whole cache
 * back through persist whenever their entry changes. Each extension derives an AES/CBC key and IV
 * from its session, makes ciphers, SHA1 digests and encrypting or decrypting streams, and hands
 * out an increasing request id. getSessionExtension, removeSession and nextRequestId synchronize
 * on the storage instance.
 */
package com.velvilix.leoaccount.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velvilix.leoaccount.SessionClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionStorage
{
  /**
   * Parsed form of the stored preference string; keys are session strings and values are
   * per-session JSON entries.
   */
  private JSONObject sessionCache;
  /**
   * Maps a session string to its SessionExtension. It lives only in memory and is rebuilt lazily
   * from sessionCache.
   */
  private HashMap sessions;
  private SharedPreferences prefs;

  public SessionStorage(Context appContext)
  {
    this.prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    String data = this.prefs.getString("LEO_ACCOUNT_SESSION_EXTENSION_DATA", null);
    // With nothing stored yet, the cache starts empty and nothing is written until an extension is
    // created.
    if (data == null)
      this.sessionCache = new JSONObject();
    else
      try {
        this.sessionCache = new JSONObject(data);
      } catch (JSONException e) {
        // Stored text that does not parse throws here in debug mode; otherwise the cache resets to
        // empty and that reset is written back.
        LogUtil.logException(e, "GlobalSessionStorage", "invalid cache");
        this.sessionCache = new JSONObject();
        persist();
      }
    this.sessions = new HashMap();
  }

  private void persist()
  {
    // Writes the whole cache as text via toString; commit writes synchronously, so every change
    // rewrites all sessions in a blocking call.
    this.prefs.edit().putString("LEO_ACCOUNT_SESSION_EXTENSION_DATA", toString()).commit();
  }

  public SessionExtension getSessionExtension(LoginSession session)
  {
    LogUtil.checkNotNull(session, "GlobalSessionStorage", "session");
    // Locks the storage so two callers asking for the same session cannot each build and cache
    // their own extension.
    synchronized (this) {
      // The memory map is checked first and the JSON cache only on a miss; the result is cached,
      // so later calls return the same object.
      SessionExtension extension = (SessionExtension)this.sessions.get(session.getSession());
      if (extension == null) {
        try {
          if (this.sessionCache.has(session.getSession())) {
            JSONObject json = this.sessionCache.getJSONObject(session.getSession());
            extension = new SessionExtension(session, json);
          } else {
            extension = new SessionExtension(session);
          }
        } catch (JSONException e) {
          // An entry that is not a JSON object is dropped. The fresh extension's constructor then
          // stores a new entry and persists it.
          LogUtil.logException(e, "GlobalSessionStorage", "invalid json ext data");
          this.sessionCache.remove(session.getSession());
          extension = new SessionExtension(session);
        }
        this.sessions.put(session.getSession(), extension);
      }
      return extension;
    }
  }

  public void removeSession(LoginSession session)
  {
    LogUtil.checkNotNull(session, "GlobalSessionStorage", "session");
    synchronized (this) {
      // Removes the entry from both the map and the cache, then persists so it does not reappear
      // on the next load.
      this.sessions.remove(session.getSession());
      this.sessionCache.remove(session.getSession());
      persist();
    }
  }

  @Override
  public String toString() {
    return this.sessionCache.toString();
  }

  public class SessionExtension
  {
    /**
     * This session's entry inside sessionCache, shared by reference, holding the counter "s" and
     * the time of the last request id, "t".
     */
    private JSONObject json;
    private LoginSession session;
    private SecretKey key;
    private IvParameterSpec iv;

    public MessageDigest createDigest()
    {
      MessageDigest md = null;
      try {
        // On a missing algorithm this returns null, unless debug mode throws first.
        md = MessageDigest.getInstance("SHA1");
      } catch (NoSuchAlgorithmException e) {
        LogUtil.logException(e, "GlobalSessionStorage", "invalid body decrypt algorithm");
      }
      return md;
    }

    public Cipher createDecryptCipher() {
      Cipher cipher = null;
      try {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Depends on initCipher having set key and iv; an init failure ends in the catch and a
        // null cipher.
        cipher.init(Cipher.DECRYPT_MODE, this.key, this.iv);
      }
      catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException e)
      {
        LogUtil.logException(e, "GlobalSessionStorage", "invalid body decrypt algorithm");
        cipher = null;
      }
      return cipher;
    }

    public Cipher createEncryptCipher() {
      Cipher cipher = null;
      try {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Uses the same key and IV as createDecryptCipher, so output from this cipher decrypts
        // with the same session's decrypt cipher.
        cipher.init(Cipher.ENCRYPT_MODE, this.key, this.iv);
      }
      catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException e)
      {
        LogUtil.logException(e, "GlobalSessionStorage", "invalid body decrypt algorithm");
        cipher = null;
      }
      return cipher;
    }
    public String nextRequestId() {
      int id = 0;
	  // Read, increment and persist run under the storage lock, so concurrent callers get distinct
	  // ids. Starting from 0, the first call returns "0" and stores 1, and the next call returns
	  // "1". If "s" cannot be read, "0" is returned and nothing is persisted.
	  synchronized (SessionStorage.this) {
		try {
			id = this.json.getInt("s");
			this.json.put("s", id + 1);
			this.json.put("t", System.currentTimeMillis());
			persist();
		} catch (JSONException e) {
			LogUtil.logException(e, "GlobalSessionStorage", "invalid json");
		}
	}
      return Integer.valueOf(id).toString();
    }

    public SessionClient.BodyEncryptOutputStream createEncryptStream(OutputStream delegate)
    {
      Cipher cipher = createEncryptCipher();
      MessageDigest digest = createDigest();
      // Returns null instead of a stream when either the cipher or the digest could not be
      // created, so callers must check for null.
      return cipher != null && digest != null
          ? new LeoSessionClient.DigestingOutputStream(delegate, digest, cipher, this.session) : null;
    }

    public SessionClient.DecryptInputStream createDecryptStream(InputStream delegate, String sign)
    {
      Cipher cipher = createDecryptCipher();
      MessageDigest digest = createDigest();
      // The sign string goes to the stream unchanged; null is returned under the same conditions
      // as for encryption.
      return cipher != null && digest != null
          ? new LeoSessionClient.DigestingInputStream(delegate, digest, cipher, sign) : null;
    }

    public SessionExtension(LoginSession session)
    {
      this.session = session;
      initJson();
    }

    public SessionExtension(LoginSession session, JSONObject json) {
      this.session = session;
      try {
        // Only checks that the cached entry holds an integer counter; an entry without one is
        // discarded and replaced through initJson.
        json.getInt("s");
      } catch (JSONException e) {
        LogUtil.logException(e, "GlobalSessionStorage", "invalid json");
        initJson();
        return;
      }
      // The cached JSONObject itself is kept, so counter updates change the cache entry in place
      // and persist writes them out.
      this.json = json;
      initCipher();
    }

    // AES key is the hex-decoded session, IV is the MD5 of the user id
    private void initCipher() {
      // The decoded byte length sets the AES key size. AES accepts only 16, 24 or 32 bytes; any
      // other length makes cipher init fail, and the create methods then return null.
      this.key = new SecretKeySpec(CryptoUtils.fromHex(this.session.getSession()), "AES");
      try {
        MessageDigest md = MessageDigest.getInstance("MD5");
        // MD5 yields 16 bytes, which matches the 16-byte AES block size that CBC needs for its IV.
        byte[] digestOfPassword = md.digest(this.session.getUserId().getBytes("UTF-8"));
        this.iv = new IvParameterSpec(digestOfPassword);
      } catch (NoSuchAlgorithmException e) {
        LogUtil.logException(e, "GlobalSessionStorage", "no md5");
      } catch (UnsupportedEncodingException e) {
        LogUtil.logException(e, "GlobalSessionStorage", "user id not utf-8 string");
      }
    }

    private void initJson() {
      this.json = new JSONObject();
      try {
        // A new entry starts its counter at 0 and is put into the shared cache under the session
        // string, replacing any older entry.
        this.json.put("s", 0);
        SessionStorage.this.sessionCache.put(this.session.getSession(), this.json);
      } catch (JSONException e) {
        LogUtil.logException(e, "GlobalSessionStorage", "req put to json cache");
      }
      // Persisted at once, so creating an extension without a valid cached entry writes the whole
      // cache to preferences.
      persist();
      initCipher();
    }
  }
}
