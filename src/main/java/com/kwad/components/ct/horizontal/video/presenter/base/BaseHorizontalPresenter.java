package com.kwad.components.ct.horizontal.video.presenter.base;

import android.content.Context;
import android.view.View;

/**
 * The owning page creates a presenter once on its root view, then binds it to its context and
 * unbinds it when the page goes away.
 */
public abstract class BaseHorizontalPresenter {
  protected Object callerContext;
  private View rootView;

  public final void create(View rootView) {
    this.rootView = rootView;
    onCreate();
  }

  public final void bind(Object callerContext) {
    this.callerContext = callerContext;
    onBind();
  }

  public final void unbind() {
    onUnbind();
  }

  public void onCreate() {
  }

  public void onBind() {
  }

  public void onUnbind() {
  }

  public final Context getContext() {
    return rootView.getContext();
  }

  public final View findViewById(int id) {
    return rootView.findViewById(id);
  }
}
