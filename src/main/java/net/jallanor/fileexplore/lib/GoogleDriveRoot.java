package net.jallanor.fileexplore.lib;

import android.content.Context;

/**
 * The root folder ("root") of an account's Google Drive. Its name, shown in the tree, starts as
 * the account name.
 */
public class GoogleDriveRoot extends GoogleDriveFile implements DriveRoot {

    private long mRootID;

    public GoogleDriveRoot(Context context, GoogleDriveClient client) {
        super(client, "root", client.getAccountName(), FOLDER_MIME_TYPE, null, null);
    }

    @Override
    public String getDriveName() {
        return mName;
    }

    @Override
    public void setDriveName(String name) {
        mName = name;
    }

    @Override
    public long getRootID() {
        return mRootID;
    }

    @Override
    public void setRootID(long rootID) {
        mRootID = rootID;
    }
}
