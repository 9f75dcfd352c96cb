/*
 * Supplies OneDriveConfig with a fixed client id and with a URL-encoded redirect URI and scope,
 * which the base class reads through the three overridden getters.
 */
package net.jallanor.filemanager.screen.fileexplore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.jallanor.fileexplore.lib.OneDriveConfig;

public class CustomOneDriveConfig extends OneDriveConfig {

    public static final String MS_CLIENT_ID = "YOUR_MS_CLIENT_ID";

    public static String MS_REDIRECT = "https://login.microsoftonline.com/common/oauth2/nativeclient";
    /**
     * Scopes are space-separated, and URLEncoder turns each space into '+', e.g. "User.Read
     * User.ReadWrite" becomes "User.Read+User.ReadWrite".
     */
    public static String MS_SCOPE = "User.Read User.ReadWrite Sites.ReadWrite.All Files.ReadWrite.All offline_access";

    /**
     * These start as the raw values, so if encoding throws they stay unencoded.
     */
    private String mRedirect = MS_REDIRECT;
    private String mScope = MS_SCOPE;

    /**
     * The constructor keeps the URL-encoded forms of the static values, so the getters return
     * encoded strings.
     */
    public CustomOneDriveConfig() {
        try {
            // The statics are read at construction, so later changes to MS_REDIRECT or MS_SCOPE
            // reach only instances created afterwards.
            mRedirect = URLEncoder.encode(MS_REDIRECT, "UTF-8");
            mScope = URLEncoder.encode(MS_SCOPE, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is required on every Java platform, so this branch is not expected to run.
            e.printStackTrace();
        }
    }

    @Override
    protected String getClientId() {
        // Returned as stored, without URL encoding.
        return MS_CLIENT_ID;
    }

    @Override
    protected String getRedirectUri() {
        return mRedirect;
    }

    @Override
    protected String getScope() {
        return mScope;
    }

}
