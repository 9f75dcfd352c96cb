package net.jallanor.fileexplore.lib;

import org.json.JSONObject;

/**
 * The signed-in user's profile (Graph "me").
 */
public class OneDriveUserInfo {

    private String mUserPrincipalName;

    OneDriveUserInfo(JSONObject me) {
        mUserPrincipalName = me.optString("userPrincipalName");
    }

    /**
     * The sign-in name, e.g. "user@example.com".
     */
    public String getUserPrincipalName() {
        return mUserPrincipalName;
    }
}
