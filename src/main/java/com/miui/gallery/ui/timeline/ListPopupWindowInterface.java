package com.miui.gallery.ui.timeline;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Abstraction over list popup window implementations.
 */
public interface ListPopupWindowInterface {
    public boolean isShowing();

    public void setModal(boolean modal);

    public void setBackgroundDrawable(Drawable d);

    public void setAnchorView(View anchor);

    public void setWidth(int width);

    /**
     * DisplayItemMore sets the adapter and anchor each time before calling show.
     */
    public void show();

    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener);

    public void setAdapter(ListAdapter adapter);

    /**
     * dismiss(false) is used where the window must go at once, as on an orientation change or
     * destroy.
     */
    public void dismiss();

    /**
     * @param animate {@code true} if the dismissal should be animated, {@code false} otherwise.
     */
    public void dismiss(boolean animate);
}
