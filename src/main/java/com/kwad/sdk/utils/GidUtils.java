package com.kwad.sdk.utils;

/**
 * Stand-in: the egid is issued by the SDK's device registration server, which is not rebuilt here,
 * so none has been issued and it is empty.
 */
public final class GidUtils {
  public static String getEGid() {
    return "";
  }
}
