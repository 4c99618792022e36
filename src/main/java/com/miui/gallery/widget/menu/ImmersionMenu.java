/*
 * Builds a tree of menu items kept in insertion order. Each add call creates an item bound to this
 * menu's context, and addSubMenu attaches a child menu to a new item so lookups can descend into
 * it. getItems returns the live list, so changes made through it alter the menu itself.
 */
package com.miui.gallery.widget.menu;

import android.content.Context;

import java.util.ArrayList;

public class ImmersionMenu {
	private ArrayList<ImmersionMenuItem> mItems = new ArrayList();
	private Context mContext;
	
	public ImmersionMenu(Context context) {
		mContext = context;
	}
	
	public ImmersionMenuItem add(int id, CharSequence title) {
		ImmersionMenuItem menuItem = new ImmersionMenuItem(mContext, id, title);
		mItems.add(menuItem);
		return menuItem;
	}
	
	/** Adds the item at the given position (clamped to the menu's size). */
	public ImmersionMenuItem add(int id, CharSequence title, int position) {
		ImmersionMenuItem menuItem = new ImmersionMenuItem(mContext, id, title);
		// Clamping keeps the index in range: -3 inserts at 0, and 10 in a 4-item menu appends at
		// 4, so no index exception is thrown.
		mItems.add(Math.max(0, Math.min(position, mItems.size())), menuItem);
		return menuItem;
	}

	/** Removes the top-level items of this id. */
	public void removeItem(int id) {
		// Walks backwards so removing index i does not shift items still to be checked; submenu
		// contents are left untouched.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			if (mItems.get(i).getItemId() == id) {
				mItems.remove(i);
			}
		}
	}

	public ImmersionMenuItem add(int id, int titleResId) {
		return add(id, mContext.getString(titleResId));
	}
	
	public ImmersionSubMenu addSubMenu(int id, int titleResId) {
		return addSubMenu(id, mContext.getString(titleResId));
	}
	
	public ImmersionSubMenu addSubMenu(int id, CharSequence title) {
		ImmersionMenuItem menuItem = add(id, title);
		ImmersionSubMenu subMenu = new ImmersionSubMenu(mContext, menuItem);
		menuItem.setSubMenu(subMenu);
		return subMenu;
	}
	
	public ArrayList<ImmersionMenuItem> getItems() {
		return mItems;
	}

	public int size() {
		return mItems.size();
	}
	
	public ImmersionMenuItem getItem(int index) {
		return mItems.get(index);
	}
	
	/**
	 * Depth-first: a top-level match wins before that item's submenu is searched; null when no
	 * item at any depth matches.
	 */
	public ImmersionMenuItem findItem(int id) {
		ImmersionMenuItem possibleItem; 
		final int size = size();
		for (int i = 0; i < size; i++) {
			possibleItem = mItems.get(i);
			if(possibleItem.getItemId() == id)
				return possibleItem;
			
			if(possibleItem.hasSubMenu()) {
				possibleItem = possibleItem.getSubMenu().findItem(id);
				if(possibleItem != null) {
					return possibleItem;
				}
			}
		}
		return null;
	}
}
