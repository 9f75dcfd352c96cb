package net.jallanor.fileexplore.lib;

import android.content.Intent;

import java.util.ArrayList;

/**
 * A file or folder on any kind of drive. Every operation reports through its listener; drives
 * that need the network do the work off the main thread.
 */
public abstract class FileEx {

    public abstract String getName();

    public abstract String getFullPath();

    public abstract boolean isFolder();

    public abstract void getList(OnFileExGetListListener listener);

    public abstract void createFolder(String name, OnFileExCreateListener listener);

    public abstract void createFile(FileEx parent, String name, OnFileExCreateListener listener);

    public abstract void rename(String name, OnFileExListener listener);

    /**
     * Folders are deleted with their contents.
     */
    public abstract void delete(OnFileExListener listener);

    public abstract void read(OnFileExReadListener listener);

    public abstract void write(byte[] data, OnFileExWriteListener listener);

    /**
     * Looks for a child of this folder named childName: lists this folder and compares names; a
     * failed list reports it as missing.
     */
    public void exists(final String childName, final OnFileExExistsListener listener) {
        getList(new OnFileExGetListListener() {
            @Override
            public void onFileExGetListSuccess(FileEx parent, ArrayList<FileEx> list) {
                for (FileEx fileEx : list) {
                    if (fileEx.getName().equals(childName)) {
                        listener.onFileExists(fileEx);
                        return;
                    }
                }
                listener.onFileNon();
            }

            @Override
            public void onFileExGetListFailed(FileEx parent) {
                listener.onFileNon();
            }

            @Override
            public void onFileExGetListAuthFailed(FileEx parent, Intent intent) {
                listener.onFileNon();
            }
        });
    }

    public abstract void getParentFolder(OnFileExListener listener);
}
