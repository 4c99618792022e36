package com.xiaomi.dist.handoff.sdk.callback;

/**
 * Handed to HandoffSession.publish; the session's dispatcher keeps it while the session is
 * published. Nothing in the first commit shows its methods.
 */
public interface HandoffCallback {
}
