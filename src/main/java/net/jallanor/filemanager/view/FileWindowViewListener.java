/*
 * Callbacks that FileWindowView forwards after moving its selection, each with the row's position
 * and data.
 */
package net.jallanor.filemanager.view;

public interface FileWindowViewListener {
    void onIconSelect(int position, FileWindowItemData itemData);

    void onItemSelect(int position, FileWindowItemData itemData);
    void onItemLongSelect(int position, FileWindowItemData itemData);
    void onIconLongSelect(int position, FileWindowItemData itemData);
}
