/*
 * Receives the results of listing a folder, and acts only when Google Drive authorization fails.
 * On such a failure it keeps the GoogleDriveFile and, on the UI thread, shows a toast and starts
 * the recovery intent under its own request code. The owning activity must pass its
 * onActivityResult here. An OK result for that request refreshes the kept file's client, clears
 * the reference and returns true to show the result was used. The other failure callback and the
 * success callback do nothing.
 */
package net.jallanor.filemanager.screen.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;

import net.jallanor.fileexplore.lib.FileEx;
import net.jallanor.fileexplore.lib.GoogleDriveFile;
import net.jallanor.fileexplore.lib.OnFileExGetListListener;

/**
 * 非同期のファイル一覧Operationリスナー
 */
public class OnFileExGetOperationListener implements OnFileExGetListListener {
    private Activity mActivity;
    private GoogleDriveFile mGoogleDriveFile;
    private static final int REQUEST_AUTHORIZATION = 101;

    public OnFileExGetOperationListener(Activity activity, FileEx src) {
        mActivity = activity;
        // A Drive source is kept from the start, so a matching activity result can refresh it even
        // before an auth failure is reported.
        if (src instanceof GoogleDriveFile) {
            mGoogleDriveFile = (GoogleDriveFile) src;
        } else {
            mGoogleDriveFile = null;
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_AUTHORIZATION && resultCode == Activity.RESULT_OK) {
            if (mGoogleDriveFile != null) {
                mGoogleDriveFile.getClient().refresh();
                // Cleared so that a later result does not refresh again; such a call returns
                // false.
                mGoogleDriveFile = null;
                return true;
            }
        }

        return false;
    }

    @Override
    public void onFileExGetListFailed(FileEx src) {
        // TODO:未実装
    }

    @Override
    public void onFileExGetListAuthFailed(FileEx src, final Intent recoveryIntent) {
        // 認証を要求
        if (src instanceof GoogleDriveFile) {
            mGoogleDriveFile = (GoogleDriveFile) src;

            // The toast and the activity start go through runOnUiThread, so this callback can
            // arrive on any thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "Request Auth", Toast.LENGTH_LONG).show();
                    mActivity.startActivityForResult(recoveryIntent, REQUEST_AUTHORIZATION);
                }
            });
        }
    }

    @Override
    public void onFileExGetListSuccess(FileEx parent, ArrayList<FileEx> fileList) {

    }
}
