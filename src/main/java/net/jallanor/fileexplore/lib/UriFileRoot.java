package net.jallanor.fileexplore.lib;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

/**
 * A document tree used as a drive (from DocumentFile.fromTreeUri). The drive name is the tree's
 * display name until it is set.
 */
public class UriFileRoot extends UriFile implements DriveRoot {

    private String mDriveName;
    private long mRootID;

    public UriFileRoot(Context context, DocumentFile documentFile) {
        super(context, documentFile);
        mDriveName = documentFile.getName();
    }

    @Override
    public String getDriveName() {
        return mDriveName;
    }

    @Override
    public void setDriveName(String name) {
        mDriveName = name;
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
