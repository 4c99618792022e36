package com.xiaomi.marketsdk.core.tasks;

/** A handler that is notified when the {@link Task} succeeds. */
public interface OnSuccessListener<TResult> {
  /**
   * Called when the {@link Task} is completed successfully.
   *
   * @param result the result of the completed {@link Task}
   */
  void onSuccess(TResult result);
}
