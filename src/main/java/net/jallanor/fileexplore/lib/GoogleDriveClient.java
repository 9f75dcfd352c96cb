package net.jallanor.fileexplore.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

/**
 * Access to one Google account's Drive. The access token comes from the device's account manager
 * for the Drive scope and is kept until refresh().
 */
public class GoogleDriveClient {

    /**
     * Root URL of the Drive API. Runs and tests point it at a server on this machine.
     */
    public static String sRootUrl = "https://www.googleapis.com/";

    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/drive";

    private AccountManager mAccountManager;
    private String mAccountName;
    private String mApplicationName;
    private String mToken;

    public GoogleDriveClient(Context context, String accountName, String applicationName) {
        mAccountManager = AccountManager.get(context);
        mAccountName = accountName;
        mApplicationName = applicationName;
    }

    public String getAccountName() {
        return mAccountName;
    }

    /**
     * Drops the cached token, so the next call asks the account manager again (after the user
     * gave consent, for example).
     */
    public synchronized void refresh() {
        mToken = null;
    }

    /**
     * Blocks while the token is fetched, so it is called off the main thread. Throws
     * AuthIntentException when the account manager asks for the user's consent first.
     */
    synchronized Drive getDrive() throws Exception {
        if (mToken == null) {
            Bundle result = mAccountManager.getAuthToken(new Account(mAccountName, "com.google"), SCOPE, null, false, null, null).getResult();
            Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
            if (intent != null) {
                throw new AuthIntentException(intent);
            }
            mToken = result.getString(AccountManager.KEY_AUTHTOKEN);
        }
        final String token = mToken;
        HttpRequestInitializer initializer = new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest request) {
                request.getHeaders().setAuthorization("Bearer " + token);
            }
        };
        return new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), initializer)
                .setRootUrl(sRootUrl).setApplicationName(mApplicationName).build();
    }

    /**
     * Carries the account manager's consent Intent.
     */
    static class AuthIntentException extends Exception {
        final Intent mIntent;

        AuthIntentException(Intent intent) {
            mIntent = intent;
        }
    }
}
