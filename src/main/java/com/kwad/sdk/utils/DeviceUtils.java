package com.kwad.sdk.utils;

import java.util.UUID;

/**
 * The device id is made once per process; the SDK that persists one is the host's part.
 */
public final class DeviceUtils {
  private static final String DEVICE_ID = UUID.randomUUID().toString();

  public static String getDeviceId() {
    return DEVICE_ID;
  }
}
