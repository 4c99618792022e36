/*
 * Routes agent requests arriving as a Bundle to client binders registered under string tokens, and
 * reports failures back through the request's result callback. onUIAgentEvent reads the request
 * type, defaulting to 0: type 0 captures content from the clients named in packageNames or from
 * every client, and type 1 forwards to the single client registered as packageName~uid. Each
 * failure path ends in onUIAgentFail, which sets code 1 and a reason. Registration and dispatch
 * serialize on the singleton's monitor.
 */
package miui.security;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Slog;

import java.util.Arrays;
import java.util.List;

public class DataHub {
    private static final String TAG = "DataHub";

    private static final int UIAGENT_TYPE_CAPTURE_SCREEN_CONTENT = 0;
    private static final int UIAGENT_TYPE_CONTRAL = 1;
    private static final String UIAGENT_KEY_UIAGENT_TYPE = "uiAgentType";
    private static final String UIAGENT_KEY_UIAGENT_UID = "uiAgentUid";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile DataHub sDataHub = null;

    /**
     * Keyed by the token given at registration; entries whose client process dies are removed by
     * the list itself.
     */
    private final RemoteCallbackList<IUIAgentInteractionClient> mUIAgentListenerCallbackList =
        new RemoteCallbackList<>();

    private DataHub() {}

    public static DataHub getInstance() {
        if (sDataHub == null) {
            synchronized (DataHub.class) {
                if (sDataHub == null) {
                    sDataHub = new DataHub();
                }
            }
        }
        return sDataHub;
    }

    public void registerUIAgentListener(String packageName, IUIAgentInteractionClient client) {
        Slog.i(TAG, "registerUIAgentListener packageName: " + packageName + ", client:" + client);
        // A token already present is rejected rather than replaced, and a null packageName is
        // ignored with no warning.
        synchronized (this) {
            if (packageName != null) {
                if (mUIAgentListenerCallbackList.contains(packageName)) {
                    Slog.w(TAG, "registerUIAgentListener failed: already registered " + packageName);
                    return;
                }
                mUIAgentListenerCallbackList.register(packageName, client);
            }
        }
    }

    public void unregisterUIAgentListener(String packageName) {
        Slog.i(TAG, "unregisterUIAgentListener packageName: " + packageName);
        synchronized (this) {
            if (packageName != null) {
                if (!mUIAgentListenerCallbackList.contains(packageName)) {
                    Slog.w(TAG, "unregisterUIAgentListener failed: not registered " + packageName);
                    return;
                }
                mUIAgentListenerCallbackList.unregister(packageName);
            }
        }
    }

    public void onUIAgentEvent(Bundle bundle, IUIAgentCallback callback) {
        Slog.i(TAG, "onUIAgentEvent bundle:" + bundle + ", result callback:" + callback);
        synchronized (this) {
            // A missing uiAgentType reads as 0, so requests without a type are treated as capture
            // requests.
            int uiAgentType = bundle.getInt(UIAGENT_KEY_UIAGENT_TYPE, UIAGENT_TYPE_CAPTURE_SCREEN_CONTENT);
            Slog.i(TAG, "onUIAgentEvent uiAgentType:" + uiAgentType);
            if (uiAgentType == UIAGENT_TYPE_CAPTURE_SCREEN_CONTENT) {
                captureScreenContent(bundle, callback);
            } else if (uiAgentType == UIAGENT_TYPE_CONTRAL) {
                controlApp(bundle, callback);
            } else {
                onUIAgentFail(bundle, "unknown uiAgentType", callback);
            }
        }
    }

    private void controlApp(Bundle bundle, IUIAgentCallback callback) {
        Slog.i(TAG, "controlApp bundle:" + bundle + ", result callback:" + callback);
        // Java monitors are re-entrant, so entering this lock again from onUIAgentEvent does not
        // block.
        synchronized (this) {
            if (bundle != null) {
                String packageName = bundle.getString("packageName");
                int uiAgentUid = bundle.getInt(UIAGENT_KEY_UIAGENT_UID);
                Slog.i(TAG, "controlApp packageName： " + packageName + ", uid: " + uiAgentUid);
                if (!TextUtils.isEmpty(packageName) && uiAgentUid > 0) {
                    // Control only finds a client whose registration token is the composed form,
                    // for example pkg~10123 for package pkg and uid 10123; a client registered
                    // under the bare package name is not matched.
                    IUIAgentInteractionClient callbackItem = mUIAgentListenerCallbackList.getCallback(packageName + "~" + uiAgentUid);
                    if (callbackItem != null) {
                        try {
                            callbackItem.onUIAgentEvent(bundle, callback);
                        } catch (Exception e) {
                            // A failing client is reported back as a failure rather than
                            // propagating to the caller.
                            Slog.e(TAG, "controlApp failed: " + e.toString());
                            onUIAgentFail(bundle, "Exception", callback);
                        }
                    } else {
                        onUIAgentFail(bundle, "controlApp no valid callback", callback);
                    }
                } else {
                    onUIAgentFail(bundle, "controlApp no valid app", callback);
                }
            }else{
                onUIAgentFail(bundle, "controlApp bundle is null", callback);
            }
        }
    }

    private void captureScreenContent(Bundle bundle, IUIAgentCallback callback) {
        Slog.i(TAG, "captureScreenContent bundle:" + bundle + ", result callback:" + callback);
        synchronized (this) {
            String[] packageNames = null;
            if (bundle != null) {
                packageNames = bundle.getStringArray("packageNames");
            }

            Slog.i(TAG, "captureScreenContent packageNames： " + Arrays.toString(packageNames));
            if (packageNames != null && packageNames.length > 0) {
                // Only exact token matches are returned, in map order rather than request order.
                List<IUIAgentInteractionClient> callbackList = mUIAgentListenerCallbackList.getCallbacks(packageNames);
                if (callbackList != null && callbackList.size() > 0) {
                    captureContents(bundle, callback, callbackList);
                } else {
                    onUIAgentFail(bundle, "no valid callback", callback);
                }
            }
            // without package names, content is captured from all registered clients
            else {
                if (mUIAgentListenerCallbackList != null) {
                    List<IUIAgentInteractionClient> callbackList = mUIAgentListenerCallbackList.getCallbackList();
                    // An empty client list is handled inside captureContents, which reports a
                    // count of 0 and a failure.
                    captureContents(bundle, callback, callbackList);
                }
            }
        }
    }

    private void captureContents(Bundle bundle, IUIAgentCallback callback,
        List<IUIAgentInteractionClient> callbackList) {
        if (callbackList != null && callbackList.size() != 0) {
            int callbackCount = callbackList.size();
            Slog.i(TAG, "captureContents callbackCount:" + callbackCount);
            for (int i = 0; i < callbackCount; i++) {
                IUIAgentInteractionClient callbackItem = callbackList.get(i);
                Slog.i(TAG, "captureContents client callback: " + callbackItem);
                if (callbackItem != null) {
                    try {
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        // Every client sees the same Bundle with callbackCount set to the full
                        // list size, so three matched clients each receive 3; null entries in the
                        // list still count.
                        bundle.putInt(KEY_CALLBACK_COUNT, callbackList.size());
                        callbackItem.onUIAgentEvent(bundle, callback);
                    } catch (Exception e) {
                        Slog.e(TAG, "captureContents failed: " + e.toString());
                        // The failure is written into a copy so code and reason do not leak into
                        // the Bundle handed to the remaining clients.
                        onUIAgentFail(new Bundle(bundle), "Exception", callback);
                    }
                }
            }
        } else {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt(KEY_CALLBACK_COUNT, 0);
            onUIAgentFail(bundle, "no calback", callback);
        }
    }

    private static final String KEY_CALLBACK_COUNT = "callbackCount";

    /**
     * Writes code 1 and the reason into the caller's Bundle itself, not a copy; with a null
     * callback nothing is sent, and an exception thrown by the callback is logged and swallowed.
     */
    public void onUIAgentFail(Bundle bundle, String reason, IUIAgentCallback callback) {
        try {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("code", 1);
            bundle.putString("reason", reason);
            if (callback != null) {
                callback.onResult(bundle);
            }
        } catch (Exception e) {
            Slog.e(TAG, "onUIAgentFail: " + e);
        }
    }

}
