package net.jallanor.fileexplore.lib;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A document in a tree the user granted (ACTION_OPEN_DOCUMENT_TREE), reached through DocumentFile
 * and the content resolver. Every operation runs at once on the caller's thread.
 */
public class UriFile extends FileEx {

    private Context mContext;
    private DocumentFile mDocumentFile;

    public UriFile(Context context, DocumentFile documentFile) {
        mContext = context;
        mDocumentFile = documentFile;
    }

    public DocumentFile getDocumentFile() {
        return mDocumentFile;
    }

    @Override
    public String getName() {
        return mDocumentFile.getName();
    }

    /**
     * The document's content:// URI.
     */
    @Override
    public String getFullPath() {
        return mDocumentFile.getUri().toString();
    }

    @Override
    public boolean isFolder() {
        return mDocumentFile.isDirectory();
    }

    /**
     * A file has no children (the tree lists every tapped row); fails when the document or its
     * provider cannot be reached.
     */
    @Override
    public void getList(OnFileExGetListListener listener) {
        if (!mDocumentFile.exists()) {
            listener.onFileExGetListFailed(this);
            return;
        }
        ArrayList<FileEx> list = new ArrayList<>();
        for (DocumentFile child : mDocumentFile.listFiles()) {
            list.add(new UriFile(mContext, child));
        }
        listener.onFileExGetListSuccess(this, list);
    }

    @Override
    public void createFolder(String name, OnFileExCreateListener listener) {
        DocumentFile folder = mDocumentFile.createDirectory(name);
        if (folder != null) {
            listener.onSuccess(this, new UriFile(mContext, folder));
        } else {
            listener.onFailed(this);
        }
    }

    /**
     * Creates an empty document in this folder. The binary type keeps the name as given.
     */
    @Override
    public void createFile(FileEx parent, String name, OnFileExCreateListener listener) {
        DocumentFile file = mDocumentFile.createFile("application/octet-stream", name);
        if (file != null) {
            listener.onSuccess(this, new UriFile(mContext, file));
        } else {
            listener.onFailed(this);
        }
    }

    /**
     * DocumentFile takes the renamed document's URI, so this object follows the new name.
     */
    @Override
    public void rename(String name, OnFileExListener listener) {
        if (mDocumentFile.renameTo(name)) {
            listener.onSuccess(this);
        } else {
            listener.onFailed(this);
        }
    }

    /**
     * The provider deletes a folder with its contents.
     */
    @Override
    public void delete(OnFileExListener listener) {
        if (mDocumentFile.delete()) {
            listener.onSuccess(this);
        } else {
            listener.onFailed(this);
        }
    }

    @Override
    public void read(OnFileExReadListener listener) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (InputStream in = mContext.getContentResolver().openInputStream(mDocumentFile.getUri())) {
            byte[] buf = new byte[8192];
            for (int len; (len = in.read(buf)) != -1; ) {
                data.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            listener.onReadFailed(this);
            return;
        }
        listener.onReadSuccess(this, data.toByteArray());
    }

    /**
     * Replaces the whole contents ("wt": write and truncate).
     */
    @Override
    public void write(byte[] data, OnFileExWriteListener listener) {
        try (OutputStream out = mContext.getContentResolver().openOutputStream(mDocumentFile.getUri(), "wt")) {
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
        DocumentFile child = mDocumentFile.findFile(childName);
        if (child != null) {
            listener.onFileExists(new UriFile(mContext, child));
        } else {
            listener.onFileNon();
        }
    }

    /**
     * Known only for documents reached by listing or creating; the tree's top has none.
     */
    @Override
    public void getParentFolder(OnFileExListener listener) {
        DocumentFile parent = mDocumentFile.getParentFile();
        if (parent != null) {
            listener.onSuccess(new UriFile(mContext, parent));
        } else {
            listener.onFailed(this);
        }
    }
}
