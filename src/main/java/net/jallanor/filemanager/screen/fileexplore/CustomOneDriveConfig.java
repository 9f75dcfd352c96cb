package net.jallanor.filemanager.screen.fileexplore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.jallanor.fileexplore.lib.OneDriveConfig;

/**
 * Supplies the client id, redirect URI and scope that the base OneDriveConfig reads through the
 * getters below.
 */
public class CustomOneDriveConfig extends OneDriveConfig {

    public static final String MS_CLIENT_ID = "YOUR_MS_CLIENT_ID";

    public static String MS_REDIRECT = "https://login.microsoftonline.com/common/oauth2/nativeclient";
    /**
     * Scopes are separated by spaces.
     */
    public static String MS_SCOPE = "User.Read User.ReadWrite Sites.ReadWrite.All Files.ReadWrite.All offline_access";

    /**
     * The constructor overwrites the static values with their URL-encoded forms, so the getters
     * return encoded strings.
     */
    public CustomOneDriveConfig() {
        try {
            MS_REDIRECT = URLEncoder.encode(MS_REDIRECT, "UTF-8");
            MS_SCOPE = URLEncoder.encode(MS_SCOPE, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getClientId() {
        return MS_CLIENT_ID;
    }

    @Override
    protected String getRedirectUri() {
        return MS_REDIRECT;
    }

    @Override
    protected String getScope() {
        return MS_SCOPE;
    }

}
