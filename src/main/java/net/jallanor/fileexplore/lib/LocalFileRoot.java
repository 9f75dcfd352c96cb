package net.jallanor.fileexplore.lib;

import android.content.Context;

import java.io.File;

/**
 * A local folder used as a drive. getFullPath() is the folder's path and the drive name is that
 * path until it is set.
 */
public class LocalFileRoot extends LocalFile implements DriveRoot {

    private String mDriveName;
    private long mRootID;

    public LocalFileRoot(Context context, String path) {
        super(new File(path));
        mDriveName = path;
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
