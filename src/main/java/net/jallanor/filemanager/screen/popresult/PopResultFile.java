/*
 * Wraps what FileMenuScreen pops with: the base PopResult keeps that screen, and this subclass
 * adds the picked item, which getFileMenuItem reads back.
 */
package net.jallanor.filemanager.screen.popresult;

import net.jallanor.filemanager.screen.BaseMenuScreen;
import net.jallanor.filemanager.screen.FileMenuScreen;

/**
 * The drive menu item chosen on FileMenuScreen.
 */
public class PopResultFile extends PopResult {

	private BaseMenuScreen.MenuItemData mFileMenuItem;

	public PopResultFile(FileMenuScreen screen, BaseMenuScreen.MenuItemData fileMenuItem) {
		super(screen);
		mFileMenuItem = fileMenuItem;
	}

	public BaseMenuScreen.MenuItemData getFileMenuItem() {
		return mFileMenuItem;
	}
}
