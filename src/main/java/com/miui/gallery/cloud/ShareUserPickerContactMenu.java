/*
 * Builds a context-menu dialog whose items each run a Runnable. Each added item's id is the index
 * its Runnable gets in mMenuRunnables, so the selection callback finds the Runnable by item id.
 * Items and title are set before show displays the dialog.
 */
package com.miui.gallery.cloud;

import android.content.Context;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import java.util.ArrayList;

public class ShareUserPickerContactMenu {

    private final Context mContext;
    ContextMenuBuilder mBuilder;
    private final ArrayList<Runnable> mMenuRunnables = new ArrayList<Runnable>();

    public ShareUserPickerContactMenu(Context context) {
        this.mContext = context;
        this.mBuilder = new ContextMenuBuilder(this.mContext);
        this.mBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem item) {
                int id = item.getItemId();
                // Returning true marks the selection as handled.
                mMenuRunnables.get(id).run();
                return true;
            }

            @Override
            public void onMenuModeChange(MenuBuilder menuBuilder) {
            }
        });
    }

    public void setTitle(String title){
        this.mBuilder.setHeaderTitle(title);
    }

    public void addMenuItem(String title, Runnable runnable){
        // The id is the list size before adding, so the third item gets id 2, matching its
        // Runnable's index.
        this.mBuilder.add(0, this.mMenuRunnables.size(), 0, title);
        this.mMenuRunnables.add(runnable);
    }

    public void addMenuItem(int resId, Runnable runnable){
        this.addMenuItem(this.mContext.getString(resId), runnable);
    }

    public void show(){
        this.mBuilder.showDialog(null,  null);
    }
}
