package com.kwad.components.ct.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.kwad.sdk.R;

/**
 * The list's footer: loading progress while a later page loads, then noMoreText when no page is
 * left, if showNoMore.
 */
public class NoMoreFooterView extends TextView {
  private final boolean showNoMore;
  private final String noMoreText;

  public NoMoreFooterView(Context context, boolean showNoMore, String noMoreText) {
    super(context);
    this.showNoMore = showNoMore;
    this.noMoreText = noMoreText;
    setGravity(Gravity.CENTER);
  }

  public void showLoading() {
    setVisibility(VISIBLE);
    setText(R.string.ksad_footer_loading);
  }

  public void setHasMore(boolean hasMore) {
    setVisibility(hasMore || !showNoMore ? GONE : VISIBLE);
    setText(hasMore ? "" : noMoreText);
  }
}
