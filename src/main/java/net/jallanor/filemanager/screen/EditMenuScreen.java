/*
 * Menu screen with select, copy, delete and paste; tapping an item closes the screen and returns
 * that item to the previous screen.
 */
package net.jallanor.filemanager.screen;

import java.util.ArrayList;

import net.jallanor.filemanager.R;
import net.jallanor.filemanager.screen.popresult.PopResultEdit;

public class EditMenuScreen extends BaseMenuScreen {

    public enum MENU {SELECT, COPY, DELETE, PASTE}

    @Override
    public void onCreate(Object message) {
        super.onCreate(message);
    }

    @Override
    public void onLoadItemList(ArrayList<MenuItemData> list) {
        // Each item's ID is its MENU ordinal, so the code that reads the result can map the ID
        // back to a MENU value.
        list.add(new MenuItemData(MENU.SELECT.ordinal(), getString(R.string.screen_menu_edit_select)));
        list.add(new MenuItemData(MENU.COPY.ordinal(), getString(R.string.screen_menu_edit_copy)));
        list.add(new MenuItemData(MENU.DELETE.ordinal(), getString(R.string.screen_menu_edit_delete)));
        list.add(new MenuItemData(MENU.PASTE.ordinal(), getString(R.string.screen_menu_edit_paste)));
    }

    @Override
    public void onItemSelect(int position, MenuItemData data) {
        // The chosen item travels inside a PopResultEdit, so the screen below receives the choice.
        pop(new PopResultEdit(this, data));
    }

    @Override
    public String onLoadTitle() {
        return getString(R.string.screen_menu_edit_title);
    }
}
