package net.jallanor.fileexplore.lib;

/**
 * The root of a drive: a FileEx with a name shown in the tree and an ID given when it is saved.
 */
public interface DriveRoot {

    String getDriveName();

    void setDriveName(String name);

    long getRootID();

    void setRootID(long rootID);
}
