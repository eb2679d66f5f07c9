/*
 * Plain holder of one menu entry's values, read back by its getters. The constructors chain, so
 * each longer one fills name and id before the icons, and unset fields keep Java defaults: null
 * name, 0 ids and false flags.
 */
package com.bb.corelib.menu;

/**
 * One drawer entry: its name, function id, icons, text colors, separator flag and selected flag.
 */
public class BaseMenu {
	protected String name;
	protected int id;
	protected int iconRes;
	protected int selectedIconRes;
	protected int textColorRes;
	protected int selectedTextColorRes;
	/**
	 * No constructor or setter here sets it, so it reads false unless a subclass assigns it.
	 */
	protected boolean isSeparator;
	protected boolean selected;

	public BaseMenu() {
	}

	public BaseMenu(String name) {
		this.name = name;
	}

	public BaseMenu(int id) {
		this.id = id;
	}

	public BaseMenu(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public BaseMenu(String name, int id, int iconRes) {
		this(name, id);
		this.iconRes = iconRes;
	}

	/**
	 * Runs the three- and two-argument constructors first.
	 */
	public BaseMenu(String name, int id, int iconRes, int selectedIconRes) {
		this(name, id, iconRes);
		this.selectedIconRes = selectedIconRes;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isSeparator() {
		return isSeparator;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
