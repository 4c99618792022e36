package com.xiaomi.marketsdk.core.tasks;

/**
 * A handler to call when the {@link Task} fails.
 */
public interface OnFailureListener {
  /**
   * Called when the {@link Task} fails.
   */
  void onFailure(Exception e);
}
