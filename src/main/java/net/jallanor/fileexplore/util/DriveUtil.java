package net.jallanor.fileexplore.util;

import android.content.Intent;

/**
 * Sign-in for a kind of drive. signIn() starts an activity for result; the activity's result is
 * handed to onActivityResult, which passes its own successful result to the listener.
 */
public abstract class DriveUtil {

    public interface DriveUtilOnActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    protected DriveUtilOnActivityResultListener mListener;

    public void setDriveUtilOnActivityResultListener(DriveUtilOnActivityResultListener listener) {
        mListener = listener;
    }

    /**
     * Returns false when the result is not this util's, so the caller handles it.
     */
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void signIn();
}
