/*
 * A node of the tree list: what a row displays (icon resource, title, summary and an extra tag),
 * plus its depth and its links to its parent, its previous and next siblings and its first child.
 * TreeArrayList sets the links from the depth, and TreeConnectView and TreeItemListAdapter read
 * them to draw rows.
 */
package net.jallanor.filemanager.view;

public class TreeItemData {
    /**
     * 0 means no icon; the adapter then hides the image area.
     */
    private int     mImageResourceID;  // 图标
    private String  mTitle;  // 标题
    /**
     * Null until set; the adapter hides the summary line while it is null.
     */
    private String  mSummary;  // 概要
    private Object  mExtra;  // 标签
    /**
     * Defaults to 0. TreeArrayList uses it to choose links when the item is added, so set it
     * before adding.
     */
    private int     mDeep;  // 深度
    private TreeItemData mParentTreeItemData;
    private TreeItemData mNextTreeItemData;
    private TreeItemData mPreviousTreeItemData;
    /**
     * Only the first child; later children are reached through its next links.
     */
    private TreeItemData mChildTreeItemData;

    public TreeItemData(String title) {
        // Gives no icon, no extra tag and depth 0.
        this(0, title, null);
    }

    public TreeItemData(int imageResourceID, String title, Object extra) {
        mImageResourceID = imageResourceID;
        mTitle = title;
        mExtra = extra;
    }

    public TreeItemData getChild() {
        return mChildTreeItemData;
    }

    public int getDeep() {
        return mDeep;
    }

    public Object getExtra() {
        return mExtra;
    }

    public int getImageResourceID() {
        return mImageResourceID;
    }

    public TreeItemData getNext() {
        return mNextTreeItemData;
    }

    public TreeItemData getParent() {
        return mParentTreeItemData;
    }

    public TreeItemData getPrevious() {
        return mPreviousTreeItemData;
    }

    public String getSummary() {
        return mSummary;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setChild(TreeItemData child) {
        mChildTreeItemData = child;
    }

    public void setDeep(int deep) {
        mDeep = deep;
    }

    public void setExtra(Object extra) {
        mExtra = extra;
    }

    public void setNext(TreeItemData next) {
        mNextTreeItemData = next;
    }

    public void setParent(TreeItemData parent) {
        mParentTreeItemData = parent;
    }

    public void setPrevious(TreeItemData previous) {
        mPreviousTreeItemData = previous;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
