/*
 * Shows short toasts, either with the given text or with one of two string resources. Each
 * resource is resolved through the context before it is passed to showToast.
 */
package com.kwad.sdk.utils;

import android.content.Context;
import android.widget.Toast;

import com.kwad.sdk.R;

public final class ToastUtils {
  public static void showToast(Context context, String text) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
  }

  public static void showNetworkErrorToast(Context context) {
    showToast(context, context.getString(R.string.ksad_network_error_toast));
  }

  public static void showErrorToast(Context context) {
    showToast(context, context.getString(R.string.ksad_error_toast));
  }
}
