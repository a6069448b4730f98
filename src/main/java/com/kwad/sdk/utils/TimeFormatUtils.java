package com.kwad.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeFormatUtils {
  /** Formats milliseconds since the epoch as a local date, e.g. 2024-05-01. */
  public static String formatTime(long millis) {
    return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
  }
}
