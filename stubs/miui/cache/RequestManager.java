package miui.cache;

/**
 * Stand-in for the vendor SDK's miui.cache.RequestManager (an asynchronous request queue with a result cache),
 * which no registry serves. Only the request contract that the app's image requests implement is here: the
 * manager computes a request's value off the main thread, keys its cache by getKey, drops queued requests that
 * say isRemovable (grouped by getRemoveKey) and hands the value to onCompleted.
 */
public class RequestManager {

    public interface Request<K, V, R> {
        K getKey();

        R getRemoveKey();

        boolean isRemovable();

        V computAsync();

        void onCompleted(V value, boolean completed);

        void onRemoved();

        boolean needCache();
    }
}
