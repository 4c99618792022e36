package miuix.animation;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the vendor UI SDK's animation engine entry: {@link #useAt} gives a view's animation styles
 * (state, touch, hover, visibility), done with the framework's view property animations.
 */
public class Folme {
    private static final Map<View, IFolme> sTargets = new WeakHashMap<>();

    private Folme() {
    }

    public static IFolme useAt(View... views) {
        View view = views != null && views.length > 0 ? views[0] : null;
        if (view == null) {
            return new FolmeImpl(null);
        }
        synchronized (sTargets) {
            IFolme folme = sTargets.get(view);
            if (folme == null) {
                folme = new FolmeImpl(view);
                sTargets.put(view, folme);
            }
            return folme;
        }
    }

    /** The same as {@link #useAt}: the animations of a view. */
    public static IFolme use(View... views) {
        return useAt(views);
    }

    /**
     * The state style of plain values (no view): states are kept, nothing is drawn.
     */
    public static IStateStyle useValue(Object... targets) {
        return new miuix.animation.controller.FolmeState(targets != null && targets.length > 0 ? targets[0] : null);
    }

    public static void clean(View... views) {
        if (views == null) {
            return;
        }
        synchronized (sTargets) {
            for (View view : views) {
                IFolme folme = view != null ? sTargets.remove(view) : null;
                if (folme instanceof FolmeImpl) {
                    ((FolmeImpl) folme).cancel();
                }
            }
        }
    }
}
