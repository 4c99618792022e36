package com.xiaomi.dist.handoff.sdk.callback;

/**
 * Set with the deep link of a handoff session (HandoffSession.Builder.setDeepLink); the session
 * keeps it for its dispatcher. Nothing in the first commit shows its methods.
 */
public interface DeepLinkCallback {
}
