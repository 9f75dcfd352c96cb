/*
 * Checks the main screen's drive tree, its two-pane window and file opening, using folders made
 * under the shadow external storage in a 400x800 dp layout. Tests create content with file and
 * dir, start through startAgreed, and turn settings on by ticking them on the settings screen
 * through setting. They then tap rows and compare the row texts from tree() and window() in order.
 * Removable volumes are added through the shadow StorageManager and announced with mount
 * broadcasts. Opened files leave as ACTION_VIEW intents with a content URI, which the test reads
 * back through the ContentResolver.
 */
package net.jallanor.filemanager;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.jallanor.fileexplore.lib.LocalFileRoot;
import net.jallanor.filemanager.provider.OpenFileProvider;
import net.jallanor.filemanager.screen.DriveManager;
import net.jallanor.filemanager.util.PreferenceDataUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.StorageVolumeBuilder;

/** Jobs 5 to 8: drive list, browsing the tree, two-pane mode, opening a file. */
@Config(qualifiers = "w400dp-h800dp")
public class MainScreenTest extends AppTestBase {

	private final File ext = Environment.getExternalStorageDirectory();

	private String internal() {
		return str(R.string.storage_name_internal);
	}

	private File file(String path, String text) throws Exception {
		return write(new File(ext, path), text);
	}

	/**
	 * Returns the written file, so callers can take its parent folder as a volume root.
	 */
	private static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private File dir(String path) {
		File f = new File(ext, path);
		f.mkdirs();
		return f;
	}

	private void tapTree(String text) {
		tap(R.id.file_tree_view, text);
	}

	/** Ticks a setting on the settings screen and goes back to the main screen. */
	private void setting(int titleId) {
		// The setting icon opens the settings screen, the title's row is clicked, and back returns
		// to the main screen.
		activity.findViewById(R.id.menu_setting_image_view).performClick();
		idle();
		click(str(titleId));
		activity.onBackPressed();
		idle();
	}

	@Test
	public void driveListInternalThenRemovableThenSavedRebuiltOnMount() throws Exception {
		// The removable volume's root is a cache folder holding one file, card.txt, which appears
		// once the volume is opened.
		File sd = write(new File(app().getCacheDir(), "sd/card.txt"), "").getParentFile();
		LocalFileRoot saved = new LocalFileRoot(app(), dir("saved").getPath());
		saved.setDriveName("Saved");
		new DriveManager(app()).addDrive(saved);
		// a saved entry that lacks its fields is skipped; the others stay
		File drives = app().getFileStreamPath("drives.txt");
		JSONObject json = new JSONObject(new String(Files.readAllBytes(drives.toPath()), StandardCharsets.UTF_8));
		// The added entry has only order and kind.
		json.getJSONArray("list").put(new JSONObject().put("order", 1).put("kind", "local"));
		write(drives, json.toString());
		StorageManager storage = app().getSystemService(StorageManager.class);
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sd", sd, "SD", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
				.setIsRemovable(true).build());
		// With removable storage hidden, the mounted volume stays out of the list at start.
		new PreferenceDataUtil(app()).setShowRemovable(false);
		startAgreed();
		assertEquals(asList(internal(), "Saved"), tree());

		new PreferenceDataUtil(app()).setShowRemovable(true);
		// The mount broadcast rebuilds the list with the preference now on. The order is internal,
		// then removable, then saved drives.
		app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(sd)));
		idle();
		String removable = str(R.string.storage_name_removable);
		assertEquals(asList(internal(), removable, "Saved"), tree());
		tapTree(removable);
		assertEquals(asList(internal(), removable, "card.txt", "Saved"), tree());

		// The volume is dropped before the unmount broadcast, so the rebuilt list no longer finds
		// it.
		shadowOf(storage).resetStorageVolumeList();
		app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(sd)));
		idle();
		assertEquals(asList(internal(), "Saved"), tree());
	}

	@Test
	public void treeOpensSortedChildrenAndClosesOnSecondTap() throws Exception {
		// made in neither sorted nor reverse order
		file("m/n.txt", "");
		dir("k");
		dir("p");
		file("b.txt", "");
		file("a.txt", "");
		file("c.txt", "");
		startAgreed();
		// Storage roots start closed, so only the storage row is listed.
		assertEquals(asList(internal()), tree());
		tapTree(internal());
		// Folders are listed first and then files, each group by name.
		assertEquals(asList(internal(), "k", "m", "p", "a.txt", "b.txt", "c.txt"), tree());
		tapTree("m");
		assertEquals(asList(internal(), "k", "m", "n.txt", "p", "a.txt", "b.txt", "c.txt"), tree());
		// a tap on a row that is on its way out does nothing
		View leaving = clickable(activity.findViewById(R.id.file_tree_view), "n.txt");
		clickable(activity.findViewById(R.id.file_tree_view), "m").performClick();
		leaving.performClick();
		idle();
		assertEquals(asList(internal(), "k", "m", "p", "a.txt", "b.txt", "c.txt"), tree());
		tapTree(internal());
		assertEquals(asList(internal()), tree());
		// No error dialog appears at any point during these taps.
		assertNull(dialogMessage());
	}

	@Test
	public void doubleClickModeActsOnlyOnSecondTapOfSameRow() {
		dir("k/k1");
		dir("m");
		startAgreed();
		setting(R.string.screen_setting_operation_click_title);
		// A single click on the title turns double-click mode on.
		assertTrue(new PreferenceDataUtil(app()).getOperationClick());
		tapTree(internal());
		// In this mode the first tap only selects the row.
		assertEquals(asList(internal()), tree());
		tapTree(internal());
		assertEquals(asList(internal(), "k", "m"), tree());
		tapTree("k");
		tapTree("m");
		tapTree("k");
		// Each tap on a different row starts over, so k, m, k gives no second tap on the same row
		// and nothing opens.
		assertEquals(asList(internal(), "k", "m"), tree());
		tapTree("k");
		assertEquals(asList(internal(), "k", "k1", "m"), tree());
		tapTree(internal());
		// The tap on internal after taps on k counts only as a first tap, so the tree stays open.
		assertEquals(asList(internal(), "k", "k1", "m"), tree());
		tapTree(internal());
		assertEquals(asList(internal()), tree());
	}

	@Test
	public void folderGoneSinceListingShowsErrorDialog() {
		File gone = dir("gone");
		startAgreed();
		tapTree(internal());
		gone.delete();
		// The listing still shows gone, but opening it now fails, so the file-list error dialog
		// appears.
		tapTree("gone");
		assertEquals(str(R.string.error_dialog_get_file_list_msg), dialogMessage());
	}

	@Test
	public void twoPaneTreeHoldsFoldersWindowListsTappedFolderSplitDragsAndRotates() throws Exception {
		file("k/k.txt", "");
		dir("k/k1");
		dir("m");
		file("a.txt", "");
		startAgreed();
		setting(R.string.screen_setting_show_content_list_title);
		tapTree(internal());
		// In two-pane mode the tree lists only folders, while the window lists every child with
		// folders first.
		assertEquals(asList(internal(), "k", "m"), tree());
		assertEquals(asList("k", "m", "a.txt"), window());
		// taps on a row that the list is replacing do nothing
		View leaving = clickable(activity.findViewById(R.id.file_list_view), "a.txt");
		clickable(activity.findViewById(R.id.file_list_view), "k").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		leaving.findViewById(R.id.item_file_window_imageView).performClick();
		leaving.performClick();
		idle();
		// The window click on k also opened k in the tree, so the window now lists only k's
		// children.
		assertEquals(asList(internal(), "k", "k1", "m"), tree());
		assertEquals(asList("k1", "k.txt"), window());

		View split = activity.findViewById(R.id.file_split_view);
		View tree = activity.findViewById(R.id.file_tree_view);
		int treeHeight = tree.getLayoutParams().height;
		int splitTop = (int) split.getY();
		int splitSize = split.getLayoutParams().height;
		// The split bar sits right under the tree, so its top equals the tree height.
		assertEquals(splitTop, treeHeight);
		drag(split, 0, 40);
		// Dragging 40 px down grows the tree by 40 px and moves the split's top margin by the same
		// amount.
		assertEquals(treeHeight + 40, tree.getLayoutParams().height);
		assertEquals(splitTop + 40, ((ViewGroup.MarginLayoutParams) split.getLayoutParams()).topMargin);

		// After rotation the tree takes the left half minus the split's thickness and the full
		// height, and the window starts at half the width. For example, a width of 1000 and a
		// split of 20 give a tree 480 wide and a list margin of 500.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		idle();
		View base = activity.findViewById(R.id.screen_text_edit_over_layout);
		assertEquals(base.getWidth() / 2 - splitSize, tree.getLayoutParams().width);
		assertEquals(base.getHeight(), tree.getLayoutParams().height);
		assertEquals(base.getWidth() / 2, ((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.file_list_view).getLayoutParams()).leftMargin);
	}

	@Test
	public void twoPaneDoubleClickOnWindowFolderNotYetInTreeOpensItThere() {
		dir("k/k1");
		dir("m");
		startAgreed();
		setting(R.string.screen_setting_show_content_list_title);
		setting(R.string.screen_setting_operation_click_title);
		tapTree(internal());
		// A single tap on the storage row shows its contents in the window but does not open it in
		// the tree.
		assertEquals(asList(internal()), tree());
		assertEquals(asList("k", "m"), window());
		tap(R.id.file_list_view, "k");
		assertEquals(asList(internal()), tree());
		tap(R.id.file_list_view, "k");
		// The second tap on k opens it in the tree, including its parent row, and the window
		// switches to k's children.
		assertEquals(asList(internal(), "k", "k1", "m"), tree());
		assertEquals(asList("k1"), window());
	}

	private void drag(View view, float dx, float dy) {
		float x = view.getWidth() / 2f, y = view.getY() + 1;
		// Down, move and up are sent 10 ms apart, with the move and up shifted by dx and dy from
		// the down point.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle();
	}

	@Test
	public void tapOnFileStartsViewerWithProviderUriOrShowsErrorWithoutApp() throws Exception {
		// The space and # in the name check that the file still opens through its content URI.
		File doc = file("my doc #1.txt", "hello");
		// The text/plain type the provider reports comes from this extension mapping.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
		startAgreed();
		tapTree(internal());
		tapTree("my doc #1.txt");
		assertNull(dialogMessage());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		Uri uri = started.getData();
		assertEquals("content://net.jallanor.filemanager.OpenFileProvider", uri.getScheme() + "://" + uri.getAuthority());
		ContentResolver resolver = app().getContentResolver();
		assertEquals("text/plain", resolver.getType(uri));
		try (InputStream in = resolver.openInputStream(uri)) {
			assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		try (Cursor cursor = resolver.query(uri, new String[]{"_display_name", "_size"}, null, null, null)) {
			cursor.moveToFirst();
			assertEquals(doc.getName(), cursor.getString(0));
			// The size is the 5 UTF-8 bytes of hello.
			assertEquals(5, cursor.getLong(1));
		}

		// With activity checking on, a view intent that no installed app resolves makes the start
		// fail, which shows the start-app error dialog.
		shadowOf(app()).checkActivities(true);
		tapTree("my doc #1.txt");
		assertEquals(str(R.string.error_dialog_start_app_msg), dialogMessage());
	}

	@Test
	public void providerDefaultsUnknownTypeAndServesOnlyShare() throws Exception {
		File data = file("data.qqq", "x");
		ContentResolver resolver = app().getContentResolver();
		Uri shared = OpenFileProvider.getUriForFile(data);
		// An extension unknown to MimeTypeMap is reported as application/octet-stream.
		assertEquals("application/octet-stream", resolver.getType(shared));
		try {
			// A URI built by hand from the file path, under the same authority, was not returned
			// by getUriForFile, and opening it must throw FileNotFoundException.
			resolver.openInputStream(Uri.parse("content://net.jallanor.filemanager.OpenFileProvider" + data.getPath()));
			fail();
		} catch (FileNotFoundException expected) {
		}
	}
}
