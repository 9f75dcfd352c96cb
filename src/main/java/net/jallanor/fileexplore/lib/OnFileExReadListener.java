/*
 * Result of read: the file's whole contents as bytes, or failure.
 */
package net.jallanor.fileexplore.lib;

public interface OnFileExReadListener {

    void onReadSuccess(FileEx fileEx, byte[] data);

    void onReadFailed(FileEx fileEx);
}
