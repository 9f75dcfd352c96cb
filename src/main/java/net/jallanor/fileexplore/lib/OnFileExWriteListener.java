/*
 * Result of write: new contents stored, or failure, with the file.
 */
package net.jallanor.fileexplore.lib;

public interface OnFileExWriteListener {

    void onWriteSuccess(FileEx fileEx);

    void onWriteFailed(FileEx fileEx);
}
