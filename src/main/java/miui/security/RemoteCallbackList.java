/*
 * Keeps one binder interface per string token and links a death recipient to each, so an entry
 * disappears when its remote process dies. The backing ConcurrentHashMap lets lookups iterate
 * while registrations or deaths change it. Lookups return the client objects themselves and match
 * tokens by exact string equality.
 */
package miui.security;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Slog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteCallbackList<E extends IInterface> {
    private static final String TAG = "RemoteCallbackList";
    private final ConcurrentHashMap<String, Callback> mCallbacks = new ConcurrentHashMap<>();

    public boolean register(String token, E callback) {
        if (callback == null) {
            Slog.e(TAG, "register callback == null");
            return false;
        }
        IBinder binder = callback.asBinder();
        try {
            Callback cb = mCallbacks.get(token);
            // Replacing a token first detaches the old death recipient, so the old binder dying
            // later cannot remove the new entry.
            if (cb != null) {
                cb.mCallback.asBinder().unlinkToDeath(cb, 0);
            }
            cb = new Callback(callback, token);
            // linkToDeath throws RemoteException when the binder is already dead, and then false
            // is returned without storing the new entry.
            binder.linkToDeath(cb, 0);
            mCallbacks.put(token, cb);
            Slog.i(TAG, "register success, put callback for " + token);
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    public boolean unregister(String token) {
        // Detaching the death recipient on removal stops a later death from touching an entry
        // re-registered under the same token; false means nothing was stored for the token.
        Callback cb = mCallbacks.remove(token);
        Slog.i(TAG, "unregister success, remove callback for " + token);
        if (cb != null) {
            cb.mCallback.asBinder().unlinkToDeath(cb, 0);
            return true;
        }
        return false;
    }

    public boolean contains(String packageName) {
        if (packageName != null) {
            return mCallbacks.containsKey(packageName);
        }
        return false;
    }

    public E getCallback(String token) {
        // A null or empty token returns null without scanning.
        if (TextUtils.isEmpty(token)) {
            Slog.i(TAG, "getCallback return, case token is null");
            return null;
        }
        for (Map.Entry<String, Callback> callback : mCallbacks.entrySet()) {
            String key = callback.getKey();
            Slog.i(TAG, "getCallback token , key: " + key + ", token:" + token);
            if (key != null && key.equals(token)) {
                Slog.i(TAG, "getCallback key equals token, key: " + key + ", token:" + token);
                return callback.getValue().mCallback;
            }
        }
        return null;
    }

    /**
     * Every key is checked against every token, so results follow map order and a repeated token
     * adds its client twice, as {"a","a"} gives two entries for key a; null or empty input yields
     * null, and no match gives an empty list.
     */
    public List<E> getCallbacks(String[] tokens) {
        if(tokens == null || tokens.length == 0) {
            Slog.i(TAG, "getCallbacks return, case tokens is null");
            return null;
        }
        List<E> clients = new ArrayList<>();
        for (Map.Entry<String, Callback> item : mCallbacks.entrySet()) {
            String key = item.getKey();
            Slog.i(TAG, "1 getCallbacks key instanceof String, key: " + key );
            for (String token : tokens) {
                Slog.i(TAG, "getCallback token instanceof String, key: " + key + ", token:" + token);
                if (key != null && key.equals(token)) {
                    Slog.i(TAG, "getCallback key equals token, key: " + key + ", token:" + token);
                    clients.add(item.getValue().mCallback);
                }
            }
        }
        return clients;
    }

    public List<E> getCallbackList() {
        List<E> clients = new ArrayList<>();
        for (Callback callback : mCallbacks.values()) {
            clients.add(callback.mCallback);
        }
        return clients;
    }

    private final class Callback implements IBinder.DeathRecipient {
        final E mCallback;
        final String mToken;

        Callback(E callback, String token) {
            mCallback = callback;
            mToken = token;
        }

        @Override
        public void binderDied() {
            // Removes by token; this does not hit a newer entry for the same token because
            // register and unregister unlink the old recipient first.
            mCallbacks.remove(mToken);
        }
    }
}
