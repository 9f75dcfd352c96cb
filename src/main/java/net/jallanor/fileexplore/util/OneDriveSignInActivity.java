package net.jallanor.fileexplore.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.jallanor.fileexplore.lib.OneDriveConfig;

/**
 * Shows Microsoft's sign-in page. When the page goes to the redirect URI, finishes with RESULT_OK
 * and the authorization code in the extra "code"; backing out leaves RESULT_CANCELED.
 */
public class OneDriveSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onRedirect(url);
            }

            /**
             * Also catches the redirect where the page is not asked first (after a form POST).
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (onRedirect(url)) {
                    view.stopLoading();
                }
            }
        });
        setContentView(webView);
        webView.loadUrl(OneDriveConfig.getAuthorizeUrl());
    }

    private boolean onRedirect(String url) {
        if (!url.startsWith(OneDriveConfig.getRedirectUrl())) {
            return false;
        }
        setResult(RESULT_OK, new Intent().putExtra("code", Uri.parse(url).getQueryParameter("code")));
        finish();
        return true;
    }
}
