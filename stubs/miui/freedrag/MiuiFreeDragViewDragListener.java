package miui.freedrag;

import android.content.Context;
import android.net.Uri;
import android.view.DragEvent;
import android.view.View;

import java.util.function.Consumer;

/**
 * Stand-in for the vendor framework's drag listener of a free drag (vendor framework, which can't be had): it
 * belongs to the view that a free drag starts from, with the dragged file's URI and shadow, and hands each
 * drag event that the view gets to the consumer that the host set, if any.
 */
public class MiuiFreeDragViewDragListener implements View.OnDragListener {
    public static Consumer<DragEvent> mMiuiFreeDragEventConsumer;

    private final Context mContext;
    private final Uri mUri;
    private final View.DragShadowBuilder mShadowBuilder;

    public MiuiFreeDragViewDragListener(Context context, Uri uri, View.DragShadowBuilder shadowBuilder) {
        mContext = context;
        mUri = uri;
        mShadowBuilder = shadowBuilder;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        Consumer<DragEvent> consumer = mMiuiFreeDragEventConsumer;
        if (consumer == null) {
            return false;
        }
        consumer.accept(event);
        return true;
    }
}
