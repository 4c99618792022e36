package android.view;

import android.graphics.Point;
import android.os.IBinder;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the vendor framework's accessor of a view hierarchy's {@code View.AttachInfo} (an
 * object that the stock framework keeps package-private). The window is the stock
 * {@code mWindow} field, read by reflection; the mirror drag state (drag token, local state and
 * the last shadow position), which the vendor adds to AttachInfo, is kept here per AttachInfo.
 */
public final class ViewVisitor {
    private static final Map<Object, MirrorDragState> sDragStates = new WeakHashMap<>();

    private ViewVisitor() {
    }

    private static final class MirrorDragState {
        IBinder dragToken;
        Object localState;
        float lastShadowX;
        float lastShadowY;
    }

    public static IWindow getWindow(Object attachInfo) {
        if (attachInfo == null) {
            return null;
        }
        try {
            Field field = attachInfo.getClass().getDeclaredField("mWindow");
            field.setAccessible(true);
            return (IWindow) field.get(attachInfo);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static synchronized void setMirrorDragState(Object attachInfo, IBinder dragToken, Object localState,
            Point shadowOffset) {
        MirrorDragState state = new MirrorDragState();
        state.dragToken = dragToken;
        state.localState = localState;
        if (shadowOffset != null) {
            state.lastShadowX = shadowOffset.x;
            state.lastShadowY = shadowOffset.y;
        }
        sDragStates.put(attachInfo, state);
    }

    public static synchronized IBinder getDragToken(Object attachInfo) {
        MirrorDragState state = sDragStates.get(attachInfo);
        return state != null ? state.dragToken : null;
    }

    public static synchronized void cleanDragToken(Object attachInfo) {
        sDragStates.remove(attachInfo);
    }

    public static synchronized float getLastMirrorShadowX(Object attachInfo) {
        MirrorDragState state = sDragStates.get(attachInfo);
        return state != null ? state.lastShadowX : 0f;
    }

    public static synchronized float getLastMirrorShadowY(Object attachInfo) {
        MirrorDragState state = sDragStates.get(attachInfo);
        return state != null ? state.lastShadowY : 0f;
    }
}
