/*
 * Vertical, centered LinearLayout that builds its own progress bar, message text and retry button
 * in code, and starts hidden. Each show method for a state goes through show(), which reveals the
 * view with one message string. The progress bar is switched separately by showLoadingAnimation
 * and hideLoadingAnimation.
 */
package com.kwad.components.ct.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kwad.sdk.R;

/**
 * A page's loading view: the loading, data-empty, network-error and no-content states, a loading
 * animation that can run on its own, and a retry button in the network-error state.
 */
public class KSPageLoadingView extends LinearLayout {
  public interface RetryListener {
    void onRetryClick();
  }

  private final ProgressBar animationView;
  private final TextView messageView;
  private final Button retryButton;
  private RetryListener retryListener;

  public KSPageLoadingView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);
    animationView = new ProgressBar(context);
    messageView = new TextView(context);
    retryButton = new Button(context);
    retryButton.setText(R.string.ksad_retry);
    retryButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // A click before any listener is set, or after the listener is set to null, does nothing.
        if (retryListener != null) {
          retryListener.onRetryClick();
        }
      }
    });
    // Children are added in this order, so the message is child 1 and the retry button is child 2;
    // the tests look them up by these indexes.
    addView(animationView);
    addView(messageView);
    addView(retryButton);
    hide();
  }

  public void setRetryClickListener(RetryListener retryListener) {
    this.retryListener = retryListener;
  }

  public void showLoading() {
    show(R.string.ksad_page_loading, false);
  }

  public void showDataEmpty() {
    show(R.string.ksad_data_empty, false);
  }

  public void showNetworkError() {
    show(R.string.ksad_network_error, true);
  }

  public void showNoContent() {
    show(R.string.ksad_no_content, false);
  }

  /**
   * Leaves the progress bar as it was, so a state shows the animation only if it is already
   * showing, and only the network-error state shows the retry button.
   */
  private void show(int messageId, boolean retry) {
    setVisibility(VISIBLE);
    messageView.setText(messageId);
    messageView.setVisibility(VISIBLE);
    retryButton.setVisibility(retry ? VISIBLE : GONE);
  }

  /** Shows the animation alone when the view is hidden, e.g. over the list's existing items. */
  public void showLoadingAnimation() {
    setVisibility(VISIBLE);
    animationView.setVisibility(VISIBLE);
  }

  public void hideLoadingAnimation() {
    animationView.setVisibility(GONE);
  }

  /**
   * The progress bar keeps its own visibility here; hiding the whole view is enough to take it out
   * of sight.
   */
  public void hide() {
    setVisibility(GONE);
    messageView.setVisibility(GONE);
    retryButton.setVisibility(GONE);
  }
}
