/*
 * Runnable whose run() only calls the subclass's doTask().
 */
package com.kwad.sdk.utils;

public abstract class SimpleTask implements Runnable {
  public abstract void doTask();

  @Override
  public final void run() {
    doTask();
  }
}
