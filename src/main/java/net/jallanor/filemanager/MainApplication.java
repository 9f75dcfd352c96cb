/*
 * Sets up Firebase Analytics when the process starts and reports screen views as select-content
 * events, logging one at launch.
 */
package net.jallanor.filemanager;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.jallanor.util.app.UtilApplication;

public class MainApplication  extends UtilApplication{
	
	private final String TAG = "MainApplication";
	
	private FirebaseAnalytics mFirebaseAnalytics;
	
	public MainApplication() {
		
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		
		// This must be set before sendAnalyticsScreen runs, since that method uses it without a
		// null check.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		sendAnalyticsScreen("アプリ起動");
	}

	@Override
	public void onTerminate() {
		
		super.onTerminate();
	}
	
	@Override
	public void sendAnalyticsScreen(String screenName){
		
		Bundle bundle = new Bundle();
		// The screen name fills both the item name and the item ID, so one string identifies the
		// screen.
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, screenName);
		
		// 画面が開かれたという情報を送信する
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Screen");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}
}
