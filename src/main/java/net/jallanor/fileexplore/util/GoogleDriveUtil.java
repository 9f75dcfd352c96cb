package net.jallanor.fileexplore.util;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

/**
 * Google sign-in: the user picks a Google account of the device in the Android account chooser.
 */
public class GoogleDriveUtil extends DriveUtil {

    private static final int REQUEST_ACCOUNT_PICKER = 1000;

    private Activity mActivity;
    private String mAccountName;

    public GoogleDriveUtil(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void signIn() {
        Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null);
        mActivity.startActivityForResult(intent, REQUEST_ACCOUNT_PICKER);
    }

    /**
     * A picked account is kept for getAccountName() and handed to the listener; anything else is
     * left to the caller.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ACCOUNT_PICKER && resultCode == Activity.RESULT_OK) {
            mAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            return mListener.onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    public String getAccountName() {
        return mAccountName;
    }
}
