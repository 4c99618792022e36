package miuix.appcompat.app.strategy;

/**
 * Stand-in for the UI SDK's action bar config: what a strategy chooses for the bar, whether the user may
 * resize it (expand and collapse its title) and the state that it shows.
 */
public class ActionBarConfig {
    public boolean resizable;
    public int expandState;

    public ActionBarConfig(boolean resizable, int expandState) {
        this.resizable = resizable;
        this.expandState = expandState;
    }
}
