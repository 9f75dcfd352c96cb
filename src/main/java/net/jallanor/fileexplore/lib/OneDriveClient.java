package net.jallanor.fileexplore.lib;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A signed-in OneDrive account: its tokens and the Graph requests made with them. A client rebuilt
 * from a saved refresh token gets its access token on the first request.
 */
public class OneDriveClient {

    public interface OnGetTokenListener {
        void onSuccess(OneDriveClient client);

        void onFailed();
    }

    public interface OnGetMeInfoListener {
        void onSuccess(OneDriveUserInfo meInfo);

        void onFailed();
    }

    private String mAccessToken;
    private long mExpireTime;
    private String mRefreshToken;
    private String mUserID;

    /**
     * One operation: call() runs on a new thread; then success() or failed() runs on the looper of
     * the thread that started it (the UI thread), or on the new thread when that has no looper.
     */
    abstract static class Task extends Thread {
        private final Looper mLooper = Looper.myLooper();
        private Boolean mSuccess;

        abstract void call() throws Exception;

        abstract void success();

        abstract void failed();

        /**
         * Runs first on the new thread, then again on the looper to report.
         */
        @Override
        public void run() {
            if (mSuccess == null) {
                try {
                    call();
                    mSuccess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    mSuccess = false;
                }
                if (mLooper != null) {
                    new Handler(mLooper).post(this);
                    return;
                }
            }
            if (mSuccess) {
                success();
            } else {
                failed();
            }
        }
    }

    /**
     * Exchanges the code from the sign-in page for a new client's tokens.
     */
    public static void getToken(final String code, final OnGetTokenListener listener) {
        final OneDriveClient client = new OneDriveClient();
        new Task() {
            @Override
            void call() throws Exception {
                client.token("authorization_code", "code=" + URLEncoder.encode(code, "UTF-8"));
            }

            @Override
            void success() {
                listener.onSuccess(client);
            }

            @Override
            void failed() {
                listener.onFailed();
            }
        }.start();
    }

    /**
     * Gets the signed-in user's profile; its id becomes the user ID.
     */
    public void getMeInfo(final OnGetMeInfoListener listener) {
        new Task() {
            OneDriveUserInfo mInfo;

            @Override
            void call() throws Exception {
                JSONObject me = json("GET", OneDriveConfig.GRAPH_URL + "me", null);
                mUserID = me.getString("id");
                mInfo = new OneDriveUserInfo(me);
            }

            @Override
            void success() {
                listener.onSuccess(mInfo);
            }

            @Override
            void failed() {
                listener.onFailed();
            }
        }.start();
    }

    /**
     * Asks the token endpoint for an access token with the given grant and keeps the tokens.
     */
    private synchronized void token(String grantType, String grant) throws Exception {
        OneDriveConfig config = OneDriveConfig.getInstance();
        String form = "client_id=" + URLEncoder.encode(config.getClientId(), "UTF-8") + "&redirect_uri=" + config.getRedirectUri()
                + "&scope=" + config.getScope() + "&grant_type=" + grantType + "&" + grant;
        JSONObject token = new JSONObject(new String(send("POST", OneDriveConfig.SIGN_IN_URL + "token", null,
                "application/x-www-form-urlencoded", form.getBytes("UTF-8")), "UTF-8"));
        mAccessToken = token.getString("access_token");
        mExpireTime = System.currentTimeMillis() + (token.getLong("expires_in") - 60) * 1000;
        mRefreshToken = token.optString("refresh_token", mRefreshToken);
    }

    /**
     * A Graph request with the access token, renewed from the refresh token when missing or
     * expired. Returns the response body.
     */
    byte[] request(String method, String url, String contentType, byte[] body) throws Exception {
        synchronized (this) {
            if (mAccessToken == null || System.currentTimeMillis() > mExpireTime) {
                token("refresh_token", "refresh_token=" + URLEncoder.encode(mRefreshToken, "UTF-8"));
            }
        }
        return send(method, url, mAccessToken, contentType, body);
    }

    JSONObject json(String method, String url, JSONObject body) throws Exception {
        byte[] data = request(method, url, "application/json", body == null ? null : body.toString().getBytes("UTF-8"));
        return new JSONObject(new String(data, "UTF-8"));
    }

    /**
     * A status of 300 or more throws.
     */
    private static byte[] send(String method, String url, String accessToken, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (accessToken != null) {
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        if (connection.getResponseCode() >= 300) {
            throw new IOException(method + " " + url + ": " + connection.getResponseCode());
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int len; (len = in.read(buf)) != -1; ) {
            data.write(buf, 0, len);
        }
        in.close();
        return data.toByteArray();
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public String getUserID() {
        return mUserID;
    }

    public void setUserID(String userID) {
        mUserID = userID;
    }
}
