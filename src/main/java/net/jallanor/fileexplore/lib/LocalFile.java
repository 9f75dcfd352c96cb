package net.jallanor.fileexplore.lib;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A file or folder on the device. Every operation runs at once on the caller's thread, and the
 * listener is called before the method returns.
 */
public class LocalFile extends FileEx {

    private File mFile;

    public LocalFile(File file) {
        mFile = file;
    }

    @Override
    public String getName() {
        return mFile.getName();
    }

    @Override
    public String getFullPath() {
        return mFile.getPath();
    }

    @Override
    public boolean isFolder() {
        return mFile.isDirectory();
    }

    /**
     * Unsorted; a file has no children (the tree lists every tapped row); a missing or unreadable
     * folder fails.
     */
    @Override
    public void getList(OnFileExGetListListener listener) {
        File[] files = mFile.isFile() ? new File[0] : mFile.listFiles();
        if (files == null) {
            listener.onFileExGetListFailed(this);
            return;
        }
        ArrayList<FileEx> list = new ArrayList<>();
        for (File file : files) {
            list.add(new LocalFile(file));
        }
        listener.onFileExGetListSuccess(this, list);
    }

    /**
     * Fails when the name is already taken.
     */
    @Override
    public void createFolder(String name, OnFileExCreateListener listener) {
        File folder = new File(mFile, name);
        if (folder.mkdir()) {
            listener.onSuccess(this, new LocalFile(folder));
        } else {
            listener.onFailed(this);
        }
    }

    /**
     * Creates an empty file in this folder; fails when the name is already taken.
     */
    @Override
    public void createFile(FileEx parent, String name, OnFileExCreateListener listener) {
        File file = new File(mFile, name);
        try {
            if (file.createNewFile()) {
                listener.onSuccess(this, new LocalFile(file));
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        listener.onFailed(this);
    }

    /**
     * Renames in place, so this object (shared by tree and window rows) follows the new name. An
     * existing file of that name is never replaced.
     */
    @Override
    public void rename(String name, OnFileExListener listener) {
        File dest = new File(mFile.getParentFile(), name);
        if (!dest.exists() && mFile.renameTo(dest)) {
            mFile = dest;
            listener.onSuccess(this);
        } else {
            listener.onFailed(this);
        }
    }

    @Override
    public void delete(OnFileExListener listener) {
        if (delete(mFile)) {
            listener.onSuccess(this);
        } else {
            listener.onFailed(this);
        }
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    @Override
    public void read(OnFileExReadListener listener) {
        byte[] data = new byte[(int) mFile.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(mFile))) {
            in.readFully(data);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onReadFailed(this);
            return;
        }
        listener.onReadSuccess(this, data);
    }

    /**
     * Replaces the whole contents.
     */
    @Override
    public void write(byte[] data, OnFileExWriteListener listener) {
        try (FileOutputStream out = new FileOutputStream(mFile)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onWriteFailed(this);
            return;
        }
        listener.onWriteSuccess(this);
    }

    @Override
    public void exists(String childName, OnFileExExistsListener listener) {
        File child = new File(mFile, childName);
        if (child.exists()) {
            listener.onFileExists(new LocalFile(child));
        } else {
            listener.onFileNon();
        }
    }

    @Override
    public void getParentFolder(OnFileExListener listener) {
        File parent = mFile.getParentFile();
        if (parent != null) {
            listener.onSuccess(new LocalFile(parent));
        } else {
            listener.onFailed(this);
        }
    }
}
