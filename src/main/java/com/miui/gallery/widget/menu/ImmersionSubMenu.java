/*
 * A menu nested under a parent item, keeping that item so the submenu can reach the entry that
 * opens it.
 */
package com.miui.gallery.widget.menu;

import android.content.Context;

public class ImmersionSubMenu extends ImmersionMenu {
	private ImmersionMenuItem mItem;
	
	public ImmersionSubMenu(Context context, ImmersionMenuItem item) {
		super(context);
		mItem = item;
	}
	
	public ImmersionMenuItem getItem() {
		return mItem;
	}
}
