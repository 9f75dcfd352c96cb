/*
 * Holds the data for one row of the file window list: an icon resource, a title, an optional
 * summary, a depth, a selected flag and an arbitrary extra object. Rows are mutated in place, and
 * the adapter reads them again on every bind.
 */
package net.jallanor.filemanager.view;

public class FileWindowItemData {
    /**
     * 0 means no icon, and the adapter then hides the whole image area.
     */
    private int mImageResourceID;
    private String mTitle;
    private String mSummary;
    private int mDeep;
    private boolean mSelect;
    private Object mExtra;

    public FileWindowItemData(String title){
        // Builds a row with no icon and no extra object, and the summary stays null.
        this(0, title, null);
    }

    public FileWindowItemData(int imageResourceID, String title, Object extra){
        mImageResourceID = imageResourceID;
        mTitle = title;
        mExtra = extra;
        mSelect = false;
    }

    public int getDeep(){
        return mDeep;
    }

    public Object getExtra() {
        return mExtra;
    }

    public int getImageResourceID() {
        return mImageResourceID;
    }

    public String getSummary() {
        return mSummary;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isSelect() {
        return mSelect;
    }

    public void setDeep(int deep) {
        mDeep = deep;
    }

    public void setExtra(Object extra) {
        mExtra = extra;
    }

    public void setSelect(boolean select) {
        mSelect = select;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
