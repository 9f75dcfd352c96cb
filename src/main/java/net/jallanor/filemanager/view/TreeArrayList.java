/*
 * An ArrayList of TreeItemData kept in display order, where an item's children are the run of
 * entries right after it with a greater depth. add, insert and remove keep each item's parent,
 * first-child and previous/next sibling links consistent with that order. New items are linked by
 * climbing from the neighbouring entry to the new item's depth with atDepth: an equal depth makes
 * them siblings, and otherwise the entry becomes the parent. remove also deletes every descendant
 * of the item.
 */
package net.jallanor.filemanager.view;

import java.util.ArrayList;

public class TreeArrayList extends ArrayList<TreeItemData> {
    /**
     * Deletes the descendants of the item at index: the entries after it that are deeper, stopping
     * at the first entry at the same or a shallower depth. For example, with depths [0,1,2,1,0],
     * removeChild(1) deletes the depth-2 entry and stops at the next depth-1 entry.
     */
    public void removeChild(int index) {
        TreeItemData itemData = super.get(index);

        boolean isContinuing = true;
        index = index + 1;
        while(isContinuing){
            if(index < size()){
                // 子、孙 被删除
                TreeItemData followingItemData = get(index);
                if(followingItemData != null){
                    if(itemData.getDeep() < followingItemData.getDeep()){
                        // index is not advanced, because removing shifts the next entry into this
                        // slot. super.remove is used so the overridden remove does not relink
                        // siblings for each descendant.
                        super.remove(index);
                    }
                    else{
                        isContinuing = false;
                    }
                }
            }
            else {
                isContinuing = false;
            }
        }
    }

    @Override
    public TreeItemData remove(int index) {
        // Descendants are cleared first, so index still points at the item itself for the removal
        // below.
        removeChild(index);
        TreeItemData itemData = super.remove(index);

        TreeItemData parentItemData = itemData.getParent();
        TreeItemData previousItemData = itemData.getPrevious();
        TreeItemData nextItemData = itemData.getNext();

        if(previousItemData != null){
            previousItemData.setNext(nextItemData);
        }
        if(nextItemData != null){
            nextItemData.setPrevious(previousItemData);
        }
        // With no previous sibling, the item was its parent's first child, so the parent's child
        // link moves on to the next sibling, or to null if there is none.
        if(parentItemData != null && previousItemData == null){
            parentItemData.setChild(nextItemData);
        }
        return itemData;
    }

    /**
     * The entry a new item at depth deep links to: entry itself, or for a shallower item the
     * ancestor of entry at that depth, which becomes its previous sibling.
     */
    private TreeItemData atDepth(TreeItemData entry, int deep) {
        // Climbs only while the entry is deeper than the target. For example, a last entry at
        // depth 3 and a new item at depth 1 yield its depth-1 ancestor. A new item at depth 4
        // leaves the entry unchanged, so it becomes the parent.
        while(entry.getDeep() > deep && entry.getParent() != null){
            entry = entry.getParent();
        }
        return entry;
    }

    @Override
    public boolean add(TreeItemData itemData) {
        int size = size();
        // An empty list only stores the item, leaving its links as they were.
        if(size > 0){
            TreeItemData preTreeItemData = get(size - 1);
            preTreeItemData = atDepth(preTreeItemData, itemData.getDeep());
            // Equal depth: the new item follows as the next sibling and shares the parent.
            // Otherwise the new item is deeper and becomes the entry's child.
            if(preTreeItemData.getDeep() == itemData.getDeep()){
                preTreeItemData.setNext(itemData);
                itemData.setPrevious(preTreeItemData);
                itemData.setParent(preTreeItemData.getParent());
            }
            else{
                preTreeItemData.setChild(itemData);
                itemData.setParent(preTreeItemData);
            }
        }
        return super.add(itemData);
    }

    @Override
    public void add(int index, TreeItemData itemData) {
        TreeItemData preTreeItemData;
        TreeItemData nextTreeItemData;

        int size = size();
        // Inserting before an existing entry links the new item to its neighbours on both sides.
        // Inserting at the end is handled by the branch below.
        if(size > index){
            if(index - 1 >= 0){
                preTreeItemData = get(index - 1);
            }
            else{
                preTreeItemData = null;
            }
            if(index < size){
                nextTreeItemData = get(index);
            }
            else{
                nextTreeItemData = null;
            }
            // At index 0 there is no entry before, so the new item is linked only to the entry it
            // pushes down: as its previous sibling at equal depth, or otherwise as its parent.
            if(preTreeItemData == null){
                itemData.setPrevious(null);

                if(nextTreeItemData != null){
                    if(nextTreeItemData.getDeep() == itemData.getDeep()){  // 同级
                        itemData.setNext(nextTreeItemData);
                        nextTreeItemData.setPrevious(itemData);
                        itemData.setParent(nextTreeItemData.getParent());
                    }
                    else{  // 子
                        itemData.setChild(nextTreeItemData);
                        nextTreeItemData.setParent(itemData);
                    }
                }
                else{
                    itemData.setNext(null);
                }
            }
            else{
                preTreeItemData = atDepth(preTreeItemData, itemData.getDeep());
                if(preTreeItemData.getDeep() == itemData.getDeep()){  // 同级
                    preTreeItemData.setNext(itemData);
                    itemData.setPrevious(preTreeItemData);
                    itemData.setParent(preTreeItemData.getParent());
                }
                else{  // 子
                    preTreeItemData.setChild(itemData);
                    itemData.setParent(preTreeItemData);
                }

                // A following entry at the same depth becomes the new item's next sibling. A
                // deeper or shallower following entry is left unlinked here.
                if(nextTreeItemData != null){
                    if(nextTreeItemData.getDeep() == itemData.getDeep()){  // 同级
                        nextTreeItemData.setPrevious(itemData);
                        itemData.setNext(nextTreeItemData);
                    }
                }
            }
        }
        else if(size > 0) {
            // Inserting at the end behaves like add.
            preTreeItemData = get(size - 1);
            preTreeItemData = atDepth(preTreeItemData, itemData.getDeep());
            if(preTreeItemData.getDeep() == itemData.getDeep()){
                preTreeItemData.setNext(itemData);
                itemData.setPrevious(preTreeItemData);
                itemData.setParent(preTreeItemData.getParent());
            }
            else{
                preTreeItemData.setChild(itemData);
                itemData.setParent(preTreeItemData);
            }
        }

        // The item goes into the list only after the links are set, so the get calls above see the
        // list without it.
        super.add(index, itemData);
    }
}
