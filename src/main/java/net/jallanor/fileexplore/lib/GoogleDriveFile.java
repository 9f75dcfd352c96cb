/*
 * Wraps one Google Drive file or folder, identified by its Drive ID, behind the FileEx operations.
 * Each operation starts a Task, an anonymous Thread subclass. Its call() gets a Drive service from
 * the shared GoogleDriveClient and runs the requests, and the listener is then called from that
 * same worker thread, not the main thread. Items returned by listing or creating are built by
 * child(), which links them back to this object. That chain of parents is what getFullPath and
 * getParentFolder walk; no parent is looked up on the server.
 */
package net.jallanor.fileexplore.lib;

import android.content.Intent;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.util.IOUtils;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A file or folder on Google Drive. Every operation calls the Drive API on a new thread and
 * reports on that thread.
 */
public class GoogleDriveFile extends FileEx {

    /**
     * Drive's MIME type for folders: isFolder compares against it, createFolder sets it, and
     * GoogleDriveRoot passes it for the root.
     */
    static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    /**
     * Response fields requested on list, create and rename. child() reads exactly these four, so
     * any further File property it reads must also be added here or it comes back null.
     */
    private static final String FIELDS = "id, name, mimeType, webViewLink";

    private GoogleDriveClient mClient;
    /**
     * Drive file ID used in every request; GoogleDriveRoot uses the alias "root".
     */
    private String mId;
    /**
     * Package-visible so GoogleDriveRoot can use it as the drive name; rename overwrites it with
     * the name the server returns.
     */
    String mName;
    private String mMimeType;
    /**
     * Null for the root, which is built without one.
     */
    private String mAlternateLink;
    /**
     * The folder this was listed or created in; null for the root.
     */
    private GoogleDriveFile mParent;

    GoogleDriveFile(GoogleDriveClient client, String id, String name, String mimeType, String alternateLink, GoogleDriveFile parent) {
        mClient = client;
        mId = id;
        mName = name;
        mMimeType = mimeType;
        mAlternateLink = alternateLink;
        mParent = parent;
    }

    /**
     * Wraps a File from a Drive response as a child of this folder, so the new object's
     * getFullPath and getParentFolder run through this one.
     */
    private GoogleDriveFile child(File file) {
        return new GoogleDriveFile(mClient, file.getId(), file.getName(), file.getMimeType(), file.getWebViewLink(), this);
    }

    public GoogleDriveClient getClient() {
        return mClient;
    }

    /**
     * The file's web link (webViewLink).
     */
    public String getAlternateLink() {
        return mAlternateLink;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * Names from the root down, e.g. "/docs/a.txt".
     */
    @Override
    public String getFullPath() {
        if (mParent == null) {
            return "/";
        }
        String path = mParent.getFullPath();
        // The root returns "/", so without the slash check its children would become "//docs".
        // With it, the root gives "/", "docs" gives "/docs", then "a.txt" gives "/docs/a.txt".
        return (path.endsWith("/") ? path : path + "/") + mName;
    }

    @Override
    public boolean isFolder() {
        // Comparing from the constant means a null MIME type counts as a file instead of throwing.
        return FOLDER_MIME_TYPE.equals(mMimeType);
    }

    /**
     * One operation: call() does the Drive requests; then success() runs, or failed() when a
     * request fails, or authFailed() when the account needs the user's consent.
     */
    private abstract class Task extends Thread {
        /**
         * Runs on the worker thread with a service built from the client's cached token; any throw
         * skips success().
         */
        abstract void call(Drive drive) throws Exception;

        abstract void success();

        abstract void failed();

        /**
         * Only getList overrides this, so the other operations report a needed consent as a plain
         * failure.
         */
        void authFailed(Intent intent) {
            failed();
        }

        @Override
        public void run() {
            try {
                // A new Drive service is built for every task; only the token is reused from the
                // client.
                call(mClient.getDrive());
            } catch (GoogleDriveClient.AuthIntentException e) {
                // This catch has to come before the general one because AuthIntentException is an
                // Exception subclass; the intent goes to authFailed instead of failed().
                authFailed(e.mIntent);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                failed();
                return;
            }
            // Reached only when call() returned normally, since both failure paths return first.
            success();
        }
    }

    @Override
    public void getList(final OnFileExGetListListener listener) {
        new Task() {
            // Filled in call() and handed over whole in success(), so a failure on a later page
            // delivers no partial list.
            ArrayList<FileEx> mList = new ArrayList<>();

            @Override
            void call(Drive drive) throws Exception {
                String pageToken = null;
                do {
                    // Matches items whose parents include this ID and drops trashed ones.
                    // nextPageToken must be among the fields, or it would come back null and
                    // paging would stop after the first page.
                    FileList fileList = drive.files().list().setQ("'" + mId + "' in parents and trashed=false")
                            .setFields("nextPageToken, files(" + FIELDS + ")").setPageToken(pageToken).execute();
                    for (File file : fileList.getFiles()) {
                        mList.add(child(file));
                    }
                    // Null after the last page, which ends the loop; the first request goes out
                    // with no token.
                    pageToken = fileList.getNextPageToken();
                } while (pageToken != null);
            }

            @Override
            void success() {
                listener.onFileExGetListSuccess(GoogleDriveFile.this, mList);
            }

            @Override
            void failed() {
                listener.onFileExGetListFailed(GoogleDriveFile.this);
            }

            @Override
            void authFailed(Intent intent) {
                listener.onFileExGetListAuthFailed(GoogleDriveFile.this, intent);
            }
        }.start();
    }

    private void create(final FileEx parent, final File metadata, final OnFileExCreateListener listener) {
        new Task() {
            GoogleDriveFile mCreated;

            @Override
            void call(Drive drive) throws Exception {
                // Overwrites any parents on metadata with this folder's ID, so the item lands here
                // whatever FileEx was passed as parent.
                metadata.setParents(Collections.singletonList(mId));
                // setFields(FIELDS) makes the response carry what child() reads, so mCreated gets
                // its ID, MIME type and link.
                mCreated = child(drive.files().create(metadata).setFields(FIELDS).execute());
            }

            @Override
            void success() {
                listener.onSuccess(parent, mCreated);
            }

            @Override
            void failed() {
                listener.onFailed(parent);
            }
        }.start();
    }

    @Override
    public void createFolder(String name, OnFileExCreateListener listener) {
        // The folder MIME type makes Drive create a folder rather than an empty file, and makes
        // the result's isFolder true.
        create(this, new File().setName(name).setMimeType(FOLDER_MIME_TYPE), listener);
    }

    /**
     * Creates an empty file in this folder; parent is passed back to the listener.
     */
    @Override
    public void createFile(FileEx parent, String name, OnFileExCreateListener listener) {
        // No MIME type is sent. Whatever mimeType the response carries is kept, and write later
        // sends it as the content type.
        create(parent, new File().setName(name), listener);
    }

    @Override
    public void rename(final String name, final OnFileExListener listener) {
        new Task() {
            @Override
            void call(Drive drive) throws Exception {
                // Only metadata is sent. mName changes only when execute() succeeds, and takes the
                // name as the server returns it.
                mName = drive.files().update(mId, new File().setName(name)).setFields(FIELDS).execute().getName();
            }

            @Override
            void success() {
                listener.onSuccess(GoogleDriveFile.this);
            }

            @Override
            void failed() {
                listener.onFailed(GoogleDriveFile.this);
            }
        }.start();
    }

    @Override
    public void delete(final OnFileExListener listener) {
        new Task() {
            @Override
            void call(Drive drive) throws Exception {
                // A failed request throws, so failed() runs and this object is left unchanged.
                drive.files().delete(mId).execute();
            }

            @Override
            void success() {
                listener.onSuccess(GoogleDriveFile.this);
            }

            @Override
            void failed() {
                listener.onFailed(GoogleDriveFile.this);
            }
        }.start();
    }

    @Override
    public void read(final OnFileExReadListener listener) {
        new Task() {
            ByteArrayOutputStream mData = new ByteArrayOutputStream();

            @Override
            void call(Drive drive) throws Exception {
                // Downloads the file's content rather than its metadata, holding all of it in
                // memory before success() hands it over.
                IOUtils.copy(drive.files().get(mId).executeMediaAsInputStream(), mData);
            }

            @Override
            void success() {
                listener.onReadSuccess(GoogleDriveFile.this, mData.toByteArray());
            }

            @Override
            void failed() {
                listener.onReadFailed(GoogleDriveFile.this);
            }
        }.start();
    }

    /**
     * Replaces the file's content in one request (uploadType=media).
     */
    @Override
    public void write(final byte[] data, final OnFileExWriteListener listener) {
        new Task() {
            @Override
            void call(Drive drive) throws Exception {
                // Null metadata sends content only; the body is labelled with the MIME type from
                // this item's last listing or creation.
                Drive.Files.Update update = drive.files().update(mId, null, new ByteArrayContent(mMimeType, data));
                // Turns off the chunked resumable upload, so the whole array goes in a single
                // request.
                update.getMediaHttpUploader().setDirectUploadEnabled(true);
                update.execute();
            }

            @Override
            void success() {
                listener.onWriteSuccess(GoogleDriveFile.this);
            }

            @Override
            void failed() {
                listener.onWriteFailed(GoogleDriveFile.this);
            }
        }.start();
    }

    /**
     * The folder this file was listed or created in; the root has none.
     */
    @Override
    public void getParentFolder(OnFileExListener listener) {
        // Unlike the other operations, this sends no request and answers on the caller's thread.
        // The root, built with a null parent, reports onFailed with itself.
        if (mParent != null) {
            listener.onSuccess(mParent);
        } else {
            listener.onFailed(this);
        }
    }
}
