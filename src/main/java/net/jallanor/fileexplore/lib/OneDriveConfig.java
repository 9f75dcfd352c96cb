package net.jallanor.fileexplore.lib;

import android.net.Uri;

/**
 * The app's OneDrive registration. The app installs its subclass with setInstance; the library
 * reads it through getInstance. The redirect URI and scope are returned URL-encoded.
 */
public abstract class OneDriveConfig {

    /**
     * Microsoft's sign-in (authorize, token) and Graph addresses; a run or test may point them
     * elsewhere.
     */
    public static String SIGN_IN_URL = "https://login.microsoftonline.com/common/oauth2/v2.0/";
    public static String GRAPH_URL = "https://graph.microsoft.com/v1.0/";

    private static OneDriveConfig sInstance;

    public static void setInstance(OneDriveConfig config) {
        sInstance = config;
    }

    static OneDriveConfig getInstance() {
        return sInstance;
    }

    protected abstract String getClientId();

    protected abstract String getRedirectUri();

    protected abstract String getScope();

    /**
     * The sign-in page, which goes to the redirect URI with the authorization code.
     */
    public static String getAuthorizeUrl() {
        return SIGN_IN_URL + "authorize?client_id=" + sInstance.getClientId() + "&redirect_uri=" + sInstance.getRedirectUri()
                + "&scope=" + sInstance.getScope() + "&response_type=code";
    }

    /**
     * The redirect URI as the browser shows it (decoded).
     */
    public static String getRedirectUrl() {
        return Uri.decode(sInstance.getRedirectUri());
    }
}
