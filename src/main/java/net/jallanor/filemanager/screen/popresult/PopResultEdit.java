package net.jallanor.filemanager.screen.popresult;

import net.jallanor.filemanager.screen.BaseMenuScreen;
import net.jallanor.filemanager.screen.EditMenuScreen;

/**
 * The edit menu item chosen on EditMenuScreen; its ID is an EditMenuScreen.MENU ordinal.
 */
public class PopResultEdit extends PopResult {

	private BaseMenuScreen.MenuItemData mEditMenuItem;

	public PopResultEdit(EditMenuScreen screen, BaseMenuScreen.MenuItemData editMenuItem) {
		super(screen);
		mEditMenuItem = editMenuItem;
	}

	public BaseMenuScreen.MenuItemData getEditMenuItem() {
		return mEditMenuItem;
	}
}
