/*
 * Result of FileEx.exists: the matching child, or onFileNon when none was found.
 */
package net.jallanor.fileexplore.lib;

public interface OnFileExExistsListener {

    void onFileExists(FileEx fileEx);

    void onFileNon();
}
