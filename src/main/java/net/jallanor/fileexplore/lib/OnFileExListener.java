/*
 * Result of rename, delete and getParentFolder, each reporting one FileEx.
 */
package net.jallanor.fileexplore.lib;

public interface OnFileExListener {

    void onSuccess(FileEx fileEx);

    void onFailed(FileEx fileEx);
}
