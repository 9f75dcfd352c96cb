/*
 * Callbacks that TreeView makes when a row is tapped or long-pressed, to fill children on open and
 * to approve a close.
 */
package net.jallanor.filemanager.view;

import java.util.ArrayList;

public interface TreeViewListener {
    public void onOpenItem(int position, TreeItemData itemData, ArrayList<TreeItemData> outputList);

    boolean onCloseItem(int position, TreeItemData itemData);

    public void onItemSelect(int position, TreeItemData treeItemData);

    public void onItemLongSelect(int position, TreeItemData treeItemData);
}
