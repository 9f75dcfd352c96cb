/*
 * Holds the files picked for a copy; getList gives the live list that addFile and clear change,
 * while cloneList gives a separate snapshot.
 */
package net.jallanor.filemanager.screen;

import java.util.ArrayList;

import net.jallanor.fileexplore.lib.FileEx;

public class FileClipboard {

    private ArrayList<FileEx> mClipFileList = new ArrayList<>();

    public FileClipboard() {

    }

    /**
     * A new list of the same file objects, so later add or clear calls leave it unchanged.
     */
    public ArrayList<FileEx> cloneList() {
        ArrayList<FileEx> clone = new ArrayList<FileEx>();
        clone.addAll(mClipFileList);
        return clone;
    }

    public void addFile(FileEx file) {
        mClipFileList.add(file);
    }

    public void clear() {
        mClipFileList.clear();
    }

    public ArrayList<FileEx> getList() {
        return mClipFileList;
    }
}
