/*
 * Shows the bundled agree.html asset in a WebView over the user's stored background color.
 * onCreateView inflates the layout and paints the root. It then makes the WebView transparent so
 * that color shows through, hides the button area and calls loadWebData, which applies
 * configureWebSettings before loading the page.
 */
package net.jallanor.filemanager.screen;

import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.jallanor.filemanager.R;
import net.jallanor.filemanager.util.PreferenceDataUtil;
import net.jallanor.util.screen.BaseScreen;

public class TermOfServiceScreen  extends BaseScreen {
	
	private View mRootLayout;
	private PreferenceDataUtil mPreferenceDataUtil;
	
	private WebView mWebView;
	
	@Override
	public void onCreate(Object extra) {
		super.onCreate(extra);
		mPreferenceDataUtil = new PreferenceDataUtil(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater) {
		super.onCreateView(inflater);
		mRootLayout = inflater.inflate(R.layout.screen_terms_of_screen, null);
		setUpBackColor();
		mWebView = mRootLayout.findViewById(R.id.screen_terms_of_screen_webView);

		// Transparent so the root background set by setUpBackColor shows behind the page.
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
		{
			// Runs only on API 11 (HONEYCOMB) and later, where setLayerType exists; older devices
			// skip it.
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// hide button area
		mRootLayout.findViewById(R.id.screen_terms_of_screen_button_layout).setVisibility(View.GONE);

		loadWebData("file:///android_asset/agree.html");
		return mRootLayout;
	}
	
	private void loadWebData(String url) {
		// Open web view 
		mWebView.setVisibility(View.VISIBLE);
    	
    	// With a WebViewClient set, links followed in the page load inside this WebView instead of
    	// being handed to another app.
    	mWebView.setWebViewClient(new WebViewClient());
		mWebView.setVerticalScrollbarOverlay(true);
		
		WebSettings settings = mWebView.getSettings();
		// Settings are applied before loadUrl, so the first load already uses them.
		configureWebSettings(settings);
		
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.loadUrl(url);
	}
	
	void configureWebSettings(WebSettings settings) {
		settings.setAllowFileAccess(true);
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setBuiltInZoomControls(false);
		settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true); 
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(true);
        // The path is built from the package name, giving /data/data/<package name>/databases/.
        settings.setGeolocationDatabasePath("/data/data/" + getActivity().getPackageName() + "/databases/");
        settings.setDomStorageEnabled(true);
        
        // The default font size is 32 scaled by the display's scaledDensity and truncated to int;
        // e.g. scaledDensity 2.0 gives 64, and 1.5 gives 48.
        int fontSize = (int) (32.0f * getActivity().getResources().getDisplayMetrics().scaledDensity);
        settings.setDefaultFontSize(fontSize);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setSavePassword(true);
        settings.setUseWideViewPort(true);  
        settings.setLoadWithOverviewMode(true);
	}
	
	private void setUpBackColor() {
		int backColor = mPreferenceDataUtil.getBackgroundColor();
		mRootLayout.setBackgroundColor(backColor);
	}
}
