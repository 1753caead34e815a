/*
 * Keeps one LoginSession per LeoApplicationInfo in a map keyed by that info, so putting again for
 * an equal info replaces the session. toSessionList wraps the map.
 */
package com.velvilix.leoaccount.internal;

import com.velvilix.leoaccount.LeoApplicationInfo;

import java.util.HashMap;

public class LoginSessionRegistry {
  private HashMap sessions;

  public LoginSessionRegistry() {
    this.sessions = new HashMap();
  }
    public LoginSessionList toSessionList() {
    return new LoginSessionList(this.sessions);
  }

  public void removeSession(LeoApplicationInfo info) {
    this.sessions.remove(info);
  }

  public void putSession(LoginSession session, LeoApplicationInfo info) {
    this.sessions.put(info, session);
  }
}
