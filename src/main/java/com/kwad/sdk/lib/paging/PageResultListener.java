package com.kwad.sdk.lib.paging;

/**
 * isFirstPage is true for the first page and false for a later one; hasData tells whether the
 * data list holds any model.
 */
public interface PageResultListener {
  void onStartLoading(boolean isFirstPage, boolean hasData);

  void onError(boolean isFirstPage, int errorCode, String errorMsg);

  void onFinishLoading(boolean isFirstPage, boolean hasData);
}
