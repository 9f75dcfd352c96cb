/*
 * Drives MainActivity through the AppTestBase helpers to check the settings screen, the background
 * image picker, the licence list, the terms page and the edit menu. Screen changes are posted to
 * the main looper, so each action is followed by idle() before the top screen or the views are
 * checked. Preferences and files stay in the test application when start() builds a new activity,
 * so two tests call start() again to check that what was set survives a restart.
 */
package net.jallanor.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.jallanor.filemanager.screen.EditMenuScreen;
import net.jallanor.filemanager.screen.MainScreen;
import net.jallanor.filemanager.screen.OssScreen;
import net.jallanor.filemanager.screen.SettingScreen;
import net.jallanor.filemanager.screen.TermOfServiceScreen;
import net.jallanor.filemanager.screen.popresult.PopResultEdit;
import net.jallanor.util.activity.ScreenActivity;
import net.jallanor.util.view.PreferenceItemImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 15 to 18: settings, licences, terms of service, edit menu. */
public class SettingsTest extends AppTestBase {

	/**
	 * Without idle() the posted push has not run yet, and the top screen would still be the
	 * previous one.
	 */
	private void openSettings() {
		activity.findViewById(R.id.menu_setting_image_view).performClick();
		idle();
		assertTrue(activity.getTopScreen() instanceof SettingScreen);
	}

	/**
	 * onBackPressed either lets the top screen handle back or posts a pop, so idle() is needed
	 * before the new top screen can be checked.
	 */
	private void back() {
		activity.onBackPressed();
		idle();
	}

	/** Moves the colour picker's red, green and blue bars, then OK (or Cancel). */
	private void pickColor(String item, int color, int button) {
		// Assumes the first three seek bars found in the dialog are red, green and blue in that
		// order. For example, 0xFF112233 sets them to 17, 34 and 51.
		click(item);
		List<SeekBar> bars = new ArrayList<>();
		collectBars(dialog().getWindow().getDecorView(), bars);
		bars.get(0).setProgress(Color.red(color));
		bars.get(1).setProgress(Color.green(color));
		bars.get(2).setProgress(Color.blue(color));
		dialogButton(button);
	}

	/**
	 * Walks the views depth first and adds each view before its children, so the bars come back in
	 * layout order.
	 */
	private static void collectBars(View view, List<SeekBar> bars) {
		if (view instanceof SeekBar) bars.add((SeekBar) view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectBars(((ViewGroup) view).getChildAt(i), bars);
		}
	}

	/**
	 * The button is found by its text inside the item's own row, so the same text in other rows is
	 * not clicked.
	 */
	private void step(int itemId, String button) {
		findText(activity.findViewById(itemId), button).performClick();
		idle();
	}

	private int treeTextColor() {
		return ((TextView) findText(root(), str(R.string.storage_name_internal))).getCurrentTextColor();
	}

	/**
	 * Needs a plain colour background; any other drawable fails the cast.
	 */
	private int background(int id) {
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void settingsAreSavedAppliedOnReturnAndKeptAfterRestart() {
		// Gives the internal storage a child folder to list after the double click.
		new File(Environment.getExternalStorageDirectory(), "Alpha").mkdirs();
		startAgreed();
		openSettings();
		// The font colour is applied at once, both to the settings texts and to the item's swatch.
		pickColor(str(R.string.screen_setting_view_font_color_title), 0xFF112233, AlertDialog.BUTTON_POSITIVE);
		assertEquals(0xFF112233, ((TextView) findText(root(), str(R.string.screen_setting_show_content_list_title))).getCurrentTextColor());
		assertEquals(0xFF112233, ((ColorDrawable) ((PreferenceItemImageView) activity.findViewById(R.id.screen_setting_view_font_color)).getImageView().getBackground()).getColor());
		pickColor(str(R.string.screen_setting_view_back_color_title), 0xFF445566, AlertDialog.BUTTON_POSITIVE);
		// A cancelled second pick must leave the saved background colour as 0x445566.
		pickColor(str(R.string.screen_setting_view_back_color_title), 0xFF000000, AlertDialog.BUTTON_NEGATIVE);
		// 205 becomes the alpha of the tree background, which is checked below as Color.argb(205,
		// 0x44, 0x55, 0x66).
		step(R.id.screen_setting_view_alpha, "+");
		assertTrue(texts().contains("205"));
		step(R.id.screen_setting_view_split_size, "+");
		// Turns on the content list, so file_list_view is visible after returning.
		click(str(R.string.screen_setting_show_content_list_title));
		click(str(R.string.screen_setting_operation_click_title));
		back();

		assertTrue(activity.getTopScreen() instanceof MainScreen);
		// The second pass runs on a fresh activity from start(), so it checks the saved values
		// rather than the ones still in memory.
		for (int run = 0; run < 2; run++) {
			assertEquals(0xFF112233, treeTextColor());
			assertEquals(Color.argb(205, 0x44, 0x55, 0x66), background(R.id.file_tree_view));
			assertEquals(View.VISIBLE, activity.findViewById(R.id.file_list_view).getVisibility());
			assertEquals(22, activity.findViewById(R.id.file_split_view).getLayoutParams().height);
			// double click: the first tap only lists the folder in the window, the second opens it in the tree
			click(str(R.string.storage_name_internal));
			// Listing a folder finishes off the main thread, so waitFor keeps polling the looper
			// until the row shows.
			waitFor(() -> texts(activity.findViewById(R.id.file_list_view)).contains("Alpha"));
			assertFalse(texts(activity.findViewById(R.id.file_tree_view)).contains("Alpha"));
			click(str(R.string.storage_name_internal));
			waitFor(() -> texts(activity.findViewById(R.id.file_tree_view)).contains("Alpha"));
			if (run == 0) start();
		}
	}

	@Test
	public void backgroundImageIsPickedShownKeptThenClearedByLongPress() throws Exception {
		// Writes an 8x8 PNG for the fake picker to return.
		File png = new File(app().getCacheDir(), "picked.png");
		Bitmap picked = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(png)) {
			picked.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The app's own copy of the picked image; it must exist after a pick and be gone after a
		// delete.
		File stored = new File(app().getFilesDir(), "background.png");
		startAgreed();
		openSettings();
		click(str(R.string.screen_setting_view_background_title));
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// A cancelled pick with no data must leave the root with no background.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertNull(activity.findViewById(R.id.activity_main_root).getBackground());
		click(str(R.string.screen_setting_view_background_title));
		pick = shadowOf(activity).getNextStartedActivityForResult();
		// Returns a file: URI, which the activity opens through the content resolver and decodes.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		idle();
		assertTrue(stored.exists());
		assertTrue(activity.findViewById(R.id.activity_main_root).getBackground() instanceof BitmapDrawable);
		back();
		start();
		BitmapDrawable shown = (BitmapDrawable) activity.findViewById(R.id.activity_main_root).getBackground();
		// A width of 8 shows that the image restored on restart is the one that was picked.
		assertEquals(8, shown.getBitmap().getWidth());

		openSettings();
		longClick(str(R.string.screen_setting_view_background_title));
		assertEquals(str(R.string.screen_background_delete_msg), dialogMessage());
		// Answering No keeps the stored file.
		dialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(stored.exists());
		longClick(str(R.string.screen_setting_view_background_title));
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertFalse(stored.exists());
		assertNull(activity.findViewById(R.id.activity_main_root).getBackground());
		// A long press must only ask about deleting and must not start the picker.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void licencesListTheLibraryAndOpenItsUrlOrShowAnError() {
		startAgreed();
		openSettings();
		click(str(R.string.screen_oss_title));
		assertTrue(activity.getTopScreen() instanceof OssScreen);
		assertTrue(texts().contains("Apache 2.0 License."));

		// Makes startActivity fail when nothing can handle the intent, so the first click reaches
		// the no-app error dialog.
		shadowOf(app()).checkActivities(true);
		click("Drive API Client Library for Java");
		assertEquals(str(R.string.error_dialog_start_no_app), dialogMessage());
		dialogButton(AlertDialog.BUTTON_POSITIVE);

		// Registers a handler for exactly this URL, so the second click starts a view intent with
		// the same data.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.apache.org/licenses/LICENSE-2.0"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(view, browser);
		click("Drive API Client Library for Java");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(view.getData(), started.getData());
		back();
		assertTrue(activity.getTopScreen() instanceof SettingScreen);
	}

	@Test
	public void termsShowAgreeHtmlWithoutButtons() {
		startAgreed();
		openSettings();
		View item = activity.findViewById(R.id.screen_setting_other_term_of_service);
		// The row's grandparent is taken to be the settings ScrollView; scrolling to the bottom of
		// its child shows the last row.
		ScrollView scroll = (ScrollView) item.getParent().getParent();
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		idle();
		int[] itemAt = new int[2];
		int[] bannerAt = new int[2];
		item.getLocationOnScreen(itemAt);
		activity.findViewById(R.id.activity_main_over_layout).getLocationOnScreen(bannerAt);
		// The bottom of the row must not go below the top of the over layout, or the row would be
		// hidden under it.
		assertTrue(itemAt[1] + item.getHeight() <= bannerAt[1]);
		item.performClick();
		idle();
		assertTrue(activity.getTopScreen() instanceof TermOfServiceScreen);
		WebView web = (WebView) activity.findViewById(R.id.screen_terms_of_screen_webView);
		assertEquals("file:///android_asset/agree.html", shadowOf(web).getLastLoadedUrl());
		assertFalse(texts().contains(str(R.string.screen_terms_of_screen_agree)));
		assertFalse(texts().contains(str(R.string.screen_terms_of_screen_disagree)));
		back();
		assertTrue(activity.getTopScreen() instanceof SettingScreen);
	}

	@Test
	public void editMenuPushedByCodePopsWithTheChoice() throws Exception {
		startAgreed();
		// The push is posted and carries request code 77, which the edit menu returns with when it
		// pops.
		activity.getTopScreen().push(MainActivity.SCREEN_ID_MENU_EDIT, null, 77);
		idle();
		assertTrue(activity.getTopScreen() instanceof EditMenuScreen);
		assertTrue(texts().containsAll(List.of(str(R.string.screen_menu_edit_select), str(R.string.screen_menu_edit_copy),
				str(R.string.screen_menu_edit_delete), str(R.string.screen_menu_edit_paste))));
		clickable(str(R.string.screen_menu_edit_delete)).performClick();
		// the result waits in the activity until the pop hands it to the screen below
		Field result = ScreenActivity.class.getDeclaredField("mResult");
		result.setAccessible(true);
		// Read before idle(), because the pop is still waiting on the handler while the result
		// sits in mResult.
		PopResultEdit chosen = (PopResultEdit) result.get(activity);
		assertEquals(EditMenuScreen.MENU.DELETE.ordinal(), chosen.getEditMenuItem().getID());
		idle();
		assertTrue(activity.getTopScreen() instanceof MainScreen);
		// The pop clears mResult before it hands the result to the screen below.
		assertNull(result.get(activity));
	}
}
