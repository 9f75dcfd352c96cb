package net.jallanor.fileexplore.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Microsoft sign-in: OneDriveSignInActivity shows the sign-in page and returns the authorization
 * code in the extra "code".
 */
public class OneDriveUtil extends DriveUtil {

    private static final int REQUEST_SIGN_IN = 1001;

    private Activity mActivity;

    public OneDriveUtil(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void signIn() {
        mActivity.startActivityForResult(new Intent(mActivity, OneDriveSignInActivity.class), REQUEST_SIGN_IN);
    }

    /**
     * The sign-in result, successful or not, goes to the listener; anything else is left to the
     * caller.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SIGN_IN) {
            return mListener.onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }
}
