/*
 * Holds one menu entry's id, title, optional summary and submenu, with its boolean states packed
 * into one bit mask. Setters return the item so calls can be chained, and the resource-id
 * overloads resolve text through the stored context.
 */
package com.miui.gallery.widget.menu;

import android.content.Context;

public class ImmersionMenuItem {
	/**
	 * Each state owns one bit of mFlags, so states change independently.
	 */
	private static final int CHECKABLE = 0x00000001;
	private static final int CHECKED = 0x00000002;
	private static final int EXCLUSIVE = 0x00000004;
	private static final int HIDDEN = 0x00000008;
	private static final int ENABLED = 0x00000010;
	private static final int IS_ACTION = 0x00000020;

	private CharSequence mTitle;
	private CharSequence mSummary;
	/**
	 * Items start enabled, visible, unchecked and not checkable, since only ENABLED is set and
	 * HIDDEN is clear.
	 */
	private int mFlags = ENABLED;
	private int mId;
	private ImmersionSubMenu mSubMenu;
	private Context mContext;

	public ImmersionMenuItem(Context context, int id, CharSequence title) {
		mContext = context;
		mId = id;
		mTitle = title;
	}

	public ImmersionMenuItem(Context context, int id, CharSequence title, CharSequence summary) {
		mContext = context;
		mId = id;
		mTitle = title;
		mSummary = summary;
	}

	public ImmersionSubMenu getSubMenu() {
		return mSubMenu;
	}

	public ImmersionMenuItem setSubMenu(ImmersionSubMenu subMenu) {
		mSubMenu = subMenu;
		return this;
	}

	public boolean hasSubMenu() {
		return mSubMenu != null;
	}

	public CharSequence getTitle() {
		return mTitle;
	}

	public ImmersionMenuItem setTitle(CharSequence title) {
		mTitle = title;
		return this;
	}

	public ImmersionMenuItem setTitle(int resId) {
		return setTitle(mContext.getString(resId));
	}

	public CharSequence getSummary() {
		return mSummary;
	}

	public ImmersionMenuItem setSummary(CharSequence summary) {
		mSummary = summary;
		return this;
	}

	public ImmersionMenuItem setSummary(int resId) {
		return setSummary(mContext.getString(resId));
	}

	public int getItemId() {
		return mId;
	}

	public boolean isEnabled() {
		return (mFlags & ENABLED) != 0;
	}

	public ImmersionMenuItem setEnabled(boolean enabled) {
		if (enabled) {
			mFlags |= ENABLED;
		} else {
			// Clearing only the ENABLED bit leaves the other states intact.
			mFlags &= ~ENABLED;
		}
		return this;
	}

	public boolean isVisible() {
		// Visibility is stored inverted: a set HIDDEN bit means not shown, so a zero mask counts
		// as visible.
		return (mFlags & HIDDEN) == 0;
	}

	public ImmersionMenuItem setVisible(boolean shown) {
		// Clears HIDDEN, then sets it only when shown is false; e.g. mFlags 0x10 with shown false
		// becomes 0x18.
		mFlags = (mFlags & ~HIDDEN) | (shown ? 0 : HIDDEN);
		return this;
	}

	public boolean isCheckable() {
		return (mFlags & CHECKABLE) == CHECKABLE;
	}

	public ImmersionMenuItem setCheckable(boolean checkable) {
		mFlags = (mFlags & ~CHECKABLE) | (checkable ? CHECKABLE : 0);
		return this;
	}

	public boolean isChecked() {
		return (mFlags & CHECKED) == CHECKED;
	}

	public ImmersionMenuItem setChecked(boolean checked) {
		setCheckedInt(checked);
		return this;
	}

	/**
	 * Package-private variant without the chained return, updating only the CHECKED bit.
	 */
	void setCheckedInt(boolean checked) {
		mFlags = (mFlags & ~CHECKED) | (checked ? CHECKED : 0);
	}
}
