/*
 * Keeps one banner AdView in a static instance. getInstance creates that instance on first use,
 * init records the activity and layout, and startAdMob builds, adds and loads the banner. onResume
 * and onPause reach the banner only once it exists. destroy releases the banner and drops the
 * instance, so the next getInstance starts fresh.
 */
package net.jallanor.filemanager.util;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The banner ad shown in the activity's over layout, one per activity: init, then startAdMob;
 * destroy when the activity ends.
 */
public class AdMobUtil {

	private static AdMobUtil sInstance;

	private Activity mActivity;
	private FrameLayout mLayout;
	private AdView mAdView;

	public static AdMobUtil getInstance() {
		if (sInstance == null) {
			sInstance = new AdMobUtil();
		}
		return sInstance;
	}

	public static void destroy() {
		if (sInstance != null && sInstance.mAdView != null) {
			sInstance.mAdView.destroy();
		}
		// Cleared even when no banner was ever started.
		sInstance = null;
	}

	public void init(Activity activity, FrameLayout layout, String adUnitId) {
		mActivity = activity;
		mLayout = layout;
	}

	public void startAdMob() {
		// Must follow init, which sets the activity and layout used here.
		mAdView = new AdView(mActivity);
		mAdView.setAdSize(AdSize.BANNER);
		mLayout.addView(mAdView);
		mAdView.loadAd(new AdRequest.Builder().build());
	}

	public void onResume() {
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	public void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
	}
}
