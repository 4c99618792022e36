/*
 * Bridges capability-checker callbacks to a nexChecker listener, passing result codes through
 * unchanged and dropping progress messages.
 */
package com.lanlaza.nexeditorsdk;

import com.lanlaza.checkcaps.CapabilityChecker;

final class CheckerCapsListenerAdapter implements CapabilityChecker.Listener {
    final nexChecker.nexCheckerListener listener;
    CheckerCapsListenerAdapter(nexChecker.nexCheckerListener listener) { this.listener = listener; }

    /**
     * Messages are discarded, so the nexChecker listener hears only the final result.
     */
    @Override
    public void onMessage(CapabilityChecker checker, String message) {

    }

    @Override
    public void onResult(CapabilityChecker checker, int result) {
        listener.onCheckerCapsResult(result);
    }
}
