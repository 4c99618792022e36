package miuix.appcompat.app.strategy;

/**
 * Stand-in for the UI SDK's action bar spec: the window that the bar is laid out in (its size in dp), which a
 * strategy reads to choose the bar's config.
 */
public class ActionBarSpec {
    public final int windowWidthDp;
    public final int windowHeightDp;

    public ActionBarSpec(int windowWidthDp, int windowHeightDp) {
        this.windowWidthDp = windowWidthDp;
        this.windowHeightDp = windowHeightDp;
    }
}
