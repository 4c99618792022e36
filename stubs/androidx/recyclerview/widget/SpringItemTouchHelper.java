package androidx.recyclerview.widget;

/**
 * Stand-in for the vendor UI SDK's drag helper with a spring effect
 * (androidx.recyclerview.widget.SpringItemTouchHelper): AndroidX's ItemTouchHelper, without the spring.
 */
public class SpringItemTouchHelper extends ItemTouchHelper {
    public SpringItemTouchHelper(Callback callback) {
        super(callback);
    }
}
