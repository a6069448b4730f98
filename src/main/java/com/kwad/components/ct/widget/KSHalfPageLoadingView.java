package com.kwad.components.ct.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The loading view of a list that fills part of a page, such as the related list.
 */
public class KSHalfPageLoadingView extends KSPageLoadingView {
  public KSHalfPageLoadingView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
