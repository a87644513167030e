/*
 * Process-wide holder of a token kept under the "token" settings key and built on the application
 * context. getToken returns the stored value. When none exists or it is empty, getToken generates
 * a random UUID and stores it before returning it.
 */
package io.presage.settings;

import android.content.Context;

import java.util.UUID;

public class TokenStore {
  
  private static TokenStore instance = null;
  private int version = 15;
  private SettingsStore store = null;
  
  private TokenStore(Context context) {
    this.store = new SettingsStore(context.getApplicationContext());
  }
  
  
  public int getVersion() {
    return this.version;
  }
  
  public boolean isEnabled() {
    return false;
  }
  
  public void setToken(String token) {
    this.store.put("token", token);
  }
  
  public String getToken() {
    String token = this.store.get("token", "");
    if(token == null || token.isEmpty()) {
      token = UUID.randomUUID().toString();
      this.setToken(token);
    }
    return token;
  }
  
  public static TokenStore getInstance(Context context) {
    if(instance == null) {
      instance = new TokenStore(context.getApplicationContext());
    }
    return instance;
  }
 
}
