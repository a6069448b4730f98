/*
 * No-op PageResultListener, so a subclass overrides only the callbacks it needs; each method
 * ignores its arguments.
 */
package com.kwad.sdk.lib.paging;

public class SimplePageResultListener implements PageResultListener {
  @Override
  public void onStartLoading(boolean isFirstPage, boolean hasData) {
  }

  @Override
  public void onError(boolean isFirstPage, int errorCode, String errorMsg) {
  }

  @Override
  public void onFinishLoading(boolean isFirstPage, boolean hasData) {
  }
}
