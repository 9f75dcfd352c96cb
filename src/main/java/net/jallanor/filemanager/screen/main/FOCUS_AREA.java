/*
 * Enumerates three screen areas: the menu bar, the file tree and the file window.
 */
package net.jallanor.filemanager.screen.main;

public enum FOCUS_AREA {
    MENU_BAR,
    FILE_TREE,
    FILE_WINDOW
}
