package net.jallanor.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import net.jallanor.filemanager.screen.MainScreen;
import net.jallanor.filemanager.startup.CustomStartUpScreen;
import net.jallanor.util.startup.PersonalizedManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Jobs 1 to 4: first start, later starts, start-up extras, back key. */
public class StartTest extends AppTestBase {

	private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	@Test
	public void firstStartAgreeAndGrantReachesMainScreen() {
		start();
		assertTrue(activity.getTopScreen() instanceof CustomStartUpScreen);
		WebView web = (WebView) activity.findViewById(R.id.screen_terms_of_screen_webView);
		assertEquals("file:///android_asset/agree.html", shadowOf(web).getLastLoadedUrl());

		click(str(R.string.screen_terms_of_screen_agree));
		assertTrue(new PersonalizedManager(app()).isTermsOfServiceAgree());
		assertNotNull(shadowOf(activity).getLastRequestedPermission());
		shadowOf(app()).grantPermissions(PERMISSIONS);
		activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, PERMISSIONS,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		idle();

		assertTrue(activity.getTopScreen() instanceof MainScreen);
		assertTrue(texts().contains(str(R.string.storage_name_internal)));
	}

	@Test
	public void refusedPermissionShowsDialogAndOkFinishes() {
		start();
		click(str(R.string.screen_terms_of_screen_agree));
		activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, PERMISSIONS,
				new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		idle();
		assertEquals(str(R.string.util_common_dialog_permission_msg), dialogMessage());
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void disagreeFinishes() {
		start();
		click(str(R.string.screen_terms_of_screen_disagree));
		assertTrue(activity.isFinishing());
		assertFalse(new PersonalizedManager(app()).isTermsOfServiceAgree());
	}

	@Test
	public void laterStartGoesStraightToMainScreenWithAnalyticsAndAd() {
		startAgreed();
		assertTrue(activity.getTopScreen() instanceof MainScreen);
		assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").size() > 0);
		assertTrue(texts(activity.findViewById(R.id.activity_main_over_layout)).contains("Ad"));
	}

	@Test
	public void restoredActivityCallsOnInitEnd() {
		startAgreed();
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
		idle();
		assertTrue(restored.getTopScreen() instanceof MainScreen);
		assertTrue(texts(restored.findViewById(R.id.activity_main_over_layout)).contains("Ad"));
	}

	@Test
	public void backOnMainScreenAsksThenFinishes() {
		startAgreed();
		activity.onBackPressed();
		idle();
		assertEquals(str(R.string.util_common_dialog_end_msg), dialogMessage());
		dialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		idle();
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
