package handoff;

import android.content.Intent;
import android.net.Uri;

import com.xiaomi.dist.handoff.sdk.HandoffSession;
import com.xiaomi.dist.handoff.sdk.callback.HandoffCallback;

/**
 * Stand-in for the handoff SDK's session dispatcher, which offers a session's task to the
 * system's handoff service so that a nearby device can continue it. No such service or peer is
 * here: publish records the link the session offers (its deep link, else its app link) and the
 * callback, cancel withdraws them.
 */
public class SessionDispatcher {
    private final HandoffSession mSession;
    private HandoffCallback mCallback;
    private Uri mPublished;

    public SessionDispatcher(HandoffSession session) {
        mSession = session;
    }

    public synchronized void publish(HandoffCallback callback) {
        mCallback = callback;
        mPublished = mSession.deepLinkSupplier != null ? mSession.deepLinkSupplier.get()
                : mSession.appLinkSupplier.get();
        HandoffLog.log("dispatcher", "published %s", new Object[]{mPublished});
    }

    public synchronized void cancel() {
        mCallback = null;
        mPublished = null;
    }

    public void onNewIntent(Intent intent) {
        HandoffLog.log("dispatcher", "new intent %s", new Object[]{intent});
    }
}
