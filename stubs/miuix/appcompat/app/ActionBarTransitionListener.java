package miuix.appcompat.app;

/**
 * Stand-in for the vendor UI SDK's action bar listener: the bar's height while it resizes and its expand state
 * ({@link ActionBar#STATE_EXPAND} or {@link ActionBar#STATE_COLLAPSE}).
 */
public interface ActionBarTransitionListener {
    void onActionBarResizing(int targetHeight, float speed, int fromTop);

    void onExpandStateChanged(int expandState);
}
