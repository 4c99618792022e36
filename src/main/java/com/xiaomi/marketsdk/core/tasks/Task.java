package com.xiaomi.marketsdk.core.tasks;

/**
 * A completed outcome. Check isSuccessful first: getResult is defined for success and getException
 * for failure. Both listener adders return this Task, so registrations can be chained.
 */
public abstract class Task<Result> {
  /**
   * Returns whether the {@link Task} completed successfully.
   *
   * <p>If {@code true} then {@link #getResult} will return the value. If {@code false} then {@link
   * #getException} will return the error.
   */
  public abstract boolean isSuccessful();

  /**
   * Returns the value resolved for the {@link Task}.
   *
   * <p>If {@link #isSuccessful} returns {@code true} then this will return the value.
   */
  public abstract Result getResult();

  /**
   * Returns the error for the {@link Task}.
   *
   * <p>If {@link #isSuccessful} returns {@code false} then this will return the error.
   *
   * @return the error that caused the {@link Task} to fail
   */
  public abstract Exception getException();

  /**
   * Adds a listener to be called when this {@link Task} is successful.
   *
   * @param listener for the successful completion
   * @return this Task for call chaining
   */
  public abstract Task<Result> addSuccessListener(OnSuccessListener<? super Result> listener);


  /**
   * Adds a listener to be called when this {@link Task} fails.
   *
   * @param listener for the failure event
   * @return this Task for call chaining
   */
  public abstract Task<Result> addFailureListener(OnFailureListener listener);
}
