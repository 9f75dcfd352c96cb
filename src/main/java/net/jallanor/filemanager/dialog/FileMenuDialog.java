/*
 * File-action menu built on CommonListDialog. Each Menu constant is matched by its ordinal to a
 * label and an icon in populateItems. mShowList starts all true, and setShowItem hides entries
 * before show. show wraps the caller's listener so that it receives the Menu ordinal instead of
 * the visible row position.
 */
package net.jallanor.filemanager.dialog;

import android.app.Activity;

import java.util.ArrayList;

import net.jallanor.filemanager.R;

public class FileMenuDialog extends CommonListDialog {
    public enum Menu {
        CREATE_FOLDER,
        CREATE_FILE,
        RENAME,
        REMOVE,
        DELETE,
        COPY,
        PASTE,
        COMPRESS_ZIP,
        UNZIP,
        DELETE_SELECT,
        COPY_SELECT,
        COMPRESS_ZIP_SELECT
    }

    /**
     * Indexed by Menu ordinal. It is read when populateItems runs, so changes must come before
     * show.
     */
    private boolean mShowList[] = new boolean[Menu.values().length];

    public FileMenuDialog(Activity context) {
        super(context);
        for (int i = 0; i < mShowList.length; i++) {
            mShowList[i] = true;
        }
    }

    @Override
    protected void populateItems(ArrayList<ItemData> items) {
        // Both arrays must follow the Menu declaration order and match its length, because the
        // same index i is used for mShowList, the label and the icon.
        int menuTextIds[] = {R.string.dialog_file_menu_create_folder, R.string.dialog_file_menu_create_file, R.string.dialog_file_menu_rename,
                R.string.dialog_file_menu_remove, R.string.dialog_file_menu_delete,
                R.string.dialog_file_menu_copy, R.string.dialog_file_menu_paste,
                R.string.dialog_file_menu_compress_zip, R.string.dialog_file_menu_un_zip,
                R.string.dialog_file_menu_checked_delete, R.string.dialog_file_menu_checked_copy, R.string.dialog_file_menu_checked_compress_zip};
        int menuIconIds[] = {R.mipmap.menu_folder, R.mipmap.menu_file, R.mipmap.menu_edit,
                R.mipmap.menu_remove, R.mipmap.menu_delete,
                R.mipmap.menu_copy, R.mipmap.menu_paste,
                R.mipmap.menu_compress_zip, R.mipmap.menu_unzip,
                R.mipmap.menu_checked_delete, R.mipmap.menu_checked_copy, R.mipmap.menu_checked_compress_zip};

        for (int i = 0; i < menuIconIds.length; i++) {
            if (mShowList[i]) {
                // The ItemData id is the Menu ordinal, so data.getID() also identifies the action.
                items.add(new ItemData(i, menuIconIds[i], getString2(menuTextIds[i])));
            }
        }
    }

    public void setShowItem(Menu item, boolean show) {
        mShowList[item.ordinal()] = show;
    }

    @Override
    public void show(int resId, OnItemSelectListener listener) {
        super.show(resId, new CustomOnItemSelectListener(listener));
    }


    private class CustomOnItemSelectListener implements OnItemSelectListener {
        private OnItemSelectListener mOnItemSelectListener;

        public CustomOnItemSelectListener(OnItemSelectListener listener) {
            mOnItemSelectListener = listener;
        }

        @Override
        public void onItemSelect(int index, ItemData data) {
            // This turns a visible row position back into an ordinal by counting shown entries.
            // With RENAME (2) hidden, row 2 goes through i=0 (index becomes 1) and i=1 (index
            // becomes 0), skips i=2, and stops at i=3, which is REMOVE. If no match is found, n
            // stays 0.
            int n = 0;
            for (int i = 0; i < mShowList.length; i++) {
                if (mShowList[i]) {
                    if (index == 0) {
                        n = i;
                        break;
                    } else {
                        index--;
                    }
                }
            }
            mOnItemSelectListener.onItemSelect(n, data);
        }
    }
}
