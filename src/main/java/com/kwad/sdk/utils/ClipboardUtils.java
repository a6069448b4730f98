/*
 * Puts text on the system clipboard as a plain-text clip with the given label, replacing the
 * current primary clip.
 */
package com.kwad.sdk.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class ClipboardUtils {
  public static void copyToClipboard(Context context, String label, String text) {
    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
  }
}
