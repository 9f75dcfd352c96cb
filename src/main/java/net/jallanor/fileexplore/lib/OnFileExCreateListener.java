/*
 * Result of createFolder or createFile: the new item or failure, with parent.
 */
package net.jallanor.fileexplore.lib;

public interface OnFileExCreateListener {

    void onSuccess(FileEx parent, FileEx created);

    void onFailed(FileEx parent);
}
