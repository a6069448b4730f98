package com.kwad.sdk.core.config;

/**
 * Debug is off unless the owning app turns it on.
 */
public final class DebugConfig {
  private static volatile boolean debugEnabled;

  public static boolean isDebugEnabled() {
    return debugEnabled;
  }

  public static void setDebugEnabled(boolean enabled) {
    debugEnabled = enabled;
  }
}
