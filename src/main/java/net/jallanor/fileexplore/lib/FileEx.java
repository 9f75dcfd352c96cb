package net.jallanor.fileexplore.lib;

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
     * Looks for a child of this folder named childName.
     */
    public abstract void exists(String childName, OnFileExExistsListener listener);

    public abstract void getParentFolder(OnFileExListener listener);
}
