/*
 * Saves a OneDrive client's refresh token and user ID under per-account keys in the app-private
 * "onedrive" preferences file.
 */
package net.jallanor.fileexplore.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps a signed-in account's refresh token and user ID in the app's preferences.
 */
public class OneDrivePreference {

    private Context mContext;

    public OneDrivePreference(Context context) {
        mContext = context;
    }

    public void saveOneDriveClientToPreference(OneDriveClient client, String accountName) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("onedrive", Context.MODE_PRIVATE).edit();
        // The account name prefixes each key, so account "work" gets "work.refresh_token". Saving
        // it again overwrites its entries.
        editor.putString(accountName + ".refresh_token", client.getRefreshToken());
        editor.putString(accountName + ".user_id", client.getUserID());
        // Commits in memory at once and writes to disk in the background.
        editor.apply();
    }
}
