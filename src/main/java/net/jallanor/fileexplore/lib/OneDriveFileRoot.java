package net.jallanor.fileexplore.lib;

import android.content.Context;

/**
 * The root folder of an account's OneDrive. Its name, shown in the tree, starts as the account
 * name.
 */
public class OneDriveFileRoot extends OneDriveFile implements DriveRoot {

    private String mAccountName;
    private long mRootID;

    public OneDriveFileRoot(Context context, OneDriveClient client, String accountName) {
        super(client, "root", accountName);
        mAccountName = accountName;
    }

    public String getAccountName() {
        return mAccountName;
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
