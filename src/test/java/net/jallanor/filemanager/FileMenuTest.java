/*
 * Exercises the long-press file menu on tree rows and two-pane window rows, using real folders
 * under external storage. makeFolders builds work/docs (a.txt, sub/b.txt) and work/dest (old.txt)
 * before each test, and open starts the app with work opened in the tree. Actions go through
 * choose, which first asserts that the item is offered, then clicks it. Results are checked on
 * disk and in the listed rows. Checked-item actions begin by clicking window icons with check; a
 * long press on an icon then opens the checked-item menu.
 */
package net.jallanor.filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.jallanor.fileexplore.lib.DriveRoot;
import net.jallanor.fileexplore.lib.LocalFileRoot;
import net.jallanor.filemanager.screen.DriveManager;
import net.jallanor.filemanager.util.PreferenceDataUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Jobs 9 and 10: the file menu on tree and window rows, and the menu for checked window items. */
@Config(qualifiers = "h1600dp")
public class FileMenuTest extends AppTestBase {

	/**
	 * View ids of the tree pane and the window pane, used to pick which pane a row is searched in.
	 */
	private static final int TREE = R.id.file_tree_view, WINDOW = R.id.file_list_view;
	/**
	 * Reassigned before each test to the work folder under the shadow external storage.
	 */
	private File work;

	@Before
	public void makeFolders() throws IOException {
		work = new File(Environment.getExternalStorageDirectory(), "work");
		// put overwrites existing files and creates missing folders, so these three calls give
		// every test the same starting tree.
		put("docs/a.txt", "alpha");
		put("docs/sub/b.txt", "beta");
		put("dest/old.txt", "old");
	}

	private File put(String path, String text) throws IOException {
		File file = new File(work, path);
		file.getParentFile().mkdirs();
		// Text is written as UTF-8, and read decodes it the same way.
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Starts on the main screen and opens internal storage and the work folder in the tree. */
	private void open(boolean twoPane) {
		// The pane mode is stored before the activity starts, so the screen comes up in the chosen
		// layout.
		new PreferenceDataUtil(app()).set2Screen(twoPane);
		startAgreed();
		click(str(R.string.storage_name_internal));
		// The work folder lies under internal storage, so it can be tapped only after the storage
		// row has been opened.
		tap(TREE, "work");
	}

	private View row(int pane, String name) {
		// Searches only inside the given pane, so the same name in the tree and the window is not
		// confused.
		return clickable(activity.findViewById(pane), name);
	}

	/** Long press on a row (or a window icon): the items of the menu it opens. */
	private List<String> menu(View view) {
		view.performLongClick();
		idle();
		// Returns the menu labels in the order the dialog's list shows them, so callers can
		// compare whole menus.
		return texts(dialog().findViewById(R.id.dialog_common_list_recycle_view));
	}

	private List<String> menu(int pane, String name) {
		return menu(row(pane, name));
	}

	private void choose(View view, int item) {
		// The item must be offered before it is clicked, so a missing item fails here with a clear
		// assertion rather than in the view lookup.
		assertTrue(menu(view).contains(str(item)));
		clickable(dialog().getWindow().getDecorView(), str(item)).performClick();
		idle();
	}

	private void choose(int pane, String name, int item) {
		choose(row(pane, name), item);
	}

	private View icon(String name) {
		// Clicking this icon checks the row's item; a long press on it opens the menu for checked
		// items.
		return row(WINDOW, name).findViewById(R.id.item_file_window_imageView);
	}

	private boolean progressShown() {
		return activity.findViewById(R.id.screen_main_progress_bar_layout).getVisibility() == View.VISIBLE;
	}

	private String progressText(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void saveDrive() {
		// Saves work/dest as a local drive named Saved; DriveManager persists it, so the tree
		// shows it when the activity starts.
		LocalFileRoot saved = new LocalFileRoot(app(), new File(work, "dest").getPath());
		saved.setDriveName("Saved");
		new DriveManager(app()).addDrive(saved);
	}

	private File onlyZip(File folder) {
		// Archives are named compress_ followed by digits; exactly one must exist, and its name is
		// not known in advance.
		File[] zips = folder.listFiles((dir, name) -> name.matches("compress_\\d+\\.zip"));
		assertEquals(1, zips.length);
		return zips[0];
	}

	private static Map<String, String> entries(File zip) throws IOException {
		Map<String, String> map = new HashMap<>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
				// Each entry name maps to its text, so a folder entry would appear as a key with
				// empty text. Comparing with an exact map therefore also shows that no folder
				// entries were written.
				map.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private List<String> items(int... ids) {
		// Turns string ids into the labels shown, keeping the given order.
		return Arrays.stream(ids).mapToObj(this::str).collect(Collectors.toList());
	}

	// ---- job 9: file menu

	@Test
	public void menuItemsDependOnRowKind() throws IOException {
		// The zip is empty, yet Unzip is still offered for its .zip name.
		put("pack.zip", "");
		saveDrive();
		open(false);

		// Internal storage, a root that is not saved, offers only create; the saved drive also
		// offers rename and remove.
		assertEquals(items(R.string.dialog_file_menu_create_folder, R.string.dialog_file_menu_create_file),
				menu(TREE, str(R.string.storage_name_internal)));
		// Each menu dialog is dismissed before the next long press opens another one.
		dialog().dismiss();
		assertEquals(items(R.string.dialog_file_menu_create_folder, R.string.dialog_file_menu_create_file,
				R.string.dialog_file_menu_rename, R.string.dialog_file_menu_remove), menu(TREE, "Saved"));
		dialog().dismiss();
		assertEquals(items(R.string.dialog_file_menu_rename, R.string.dialog_file_menu_delete, R.string.dialog_file_menu_copy,
				R.string.dialog_file_menu_compress_zip, R.string.dialog_file_menu_un_zip), menu(TREE, "pack.zip"));
		dialog().dismiss();
		// a copy offers paste on folders (and roots), never on files
		choose(TREE, "pack.zip", R.string.dialog_file_menu_copy);
		assertEquals(items(R.string.dialog_file_menu_create_folder, R.string.dialog_file_menu_create_file,
				R.string.dialog_file_menu_rename, R.string.dialog_file_menu_delete, R.string.dialog_file_menu_copy,
				R.string.dialog_file_menu_paste, R.string.dialog_file_menu_compress_zip), menu(TREE, "docs"));
		dialog().dismiss();
		assertFalse(menu(TREE, "pack.zip").contains(str(R.string.dialog_file_menu_paste)));
	}

	@Test
	public void createFolderAndFileAndEmptyNameError() throws IOException {
		open(false);
		// docs is opened so its new children appear as tree rows.
		tap(TREE, "docs");
		choose(TREE, "docs", R.string.dialog_file_menu_create_folder);
		type("made");
		assertTrue(new File(work, "docs/made").isDirectory());
		choose(TREE, "docs", R.string.dialog_file_menu_create_file);
		type("new.txt");
		// A created file is empty: length 0 and a plain file.
		assertEquals(0, new File(work, "docs/new.txt").length());
		assertTrue(new File(work, "docs/new.txt").isFile());
		assertTrue(tree().containsAll(Arrays.asList("made", "new.txt", "a.txt")));

		choose(TREE, "docs", R.string.dialog_file_menu_create_file);
		// An empty name is refused with the create-file error dialog.
		type("");
		assertEquals(str(R.string.dialog_error_create_file_msg), dialogMessage());
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		choose(TREE, "docs", R.string.dialog_file_menu_create_folder);
		// made already exists in docs, so a second folder of that name is refused.
		type("made");
		assertEquals(str(R.string.dialog_error_create_folder_msg), dialogMessage());
	}

	@Test
	public void renameFileAndSavedDriveThenRemoveDrive() throws IOException {
		saveDrive();
		open(false);
		tap(TREE, "docs");

		choose(TREE, "a.txt", R.string.dialog_file_menu_rename);
		type("c.txt");
		assertFalse(new File(work, "docs/a.txt").exists());
		assertEquals("alpha", read(new File(work, "docs/c.txt")));
		assertTrue(tree().contains("c.txt"));
		assertFalse(tree().contains("a.txt"));
		choose(TREE, "c.txt", R.string.dialog_file_menu_rename);
		// The name sub is already taken by a folder in docs, so the rename fails with an error.
		type("sub");
		assertEquals(str(R.string.error_dialog_rename_error_msg), dialogMessage());
		dialogButton(AlertDialog.BUTTON_POSITIVE);

		choose(TREE, "Saved", R.string.dialog_file_menu_rename);
		type("Renamed");
		assertTrue(tree().contains("Renamed"));
		// Renaming a drive changes its stored name in DriveManager, not just the row text.
		assertEquals("Renamed", ((DriveRoot) new DriveManager(app()).getDriveList().get(0)).getDriveName());

		choose(TREE, "Renamed", R.string.dialog_file_menu_remove);
		assertEquals(str(R.string.screen_main_remove_msg), dialogMessage());
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertFalse(tree().contains("Renamed"));
		assertTrue(new DriveManager(app()).getDriveList().isEmpty());
		// Removing a drive drops only the saved entry; the folder it pointed at stays.
		assertTrue(new File(work, "dest").isDirectory());
	}

	@Test
	public void deleteFolderAsksAndShowsProgress() {
		open(false);
		tap(TREE, "docs");
		choose(TREE, "docs", R.string.dialog_file_menu_delete);
		assertEquals(str(R.string.util_common_dialog_delete_msg), dialogMessage());
		// The button is clicked directly instead of through dialogButton, so only main-looper
		// tasks run next and the progress bar can be seen before the delete ends.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the clock stands, so the bar stays up
		assertTrue(progressShown());
		assertEquals(str(R.string.progress_delete_title), progressText(R.id.screen_main_progress_bar_title));
		// One item was chosen (docs), so the counter reads 1/1.
		assertEquals("1/1", progressText(R.id.screen_main_progress_bar_text_min_max));
		// Running everything lets the delete finish, which hides the bar again.
		idle();
		assertFalse(progressShown());
		assertFalse(new File(work, "docs").exists());
		assertFalse(tree().contains("docs"));
		assertFalse(tree().contains("a.txt"));
		// Deleting docs must leave its sibling dest listed.
		assertTrue(tree().contains("dest"));
	}

	@Test
	public void copyFolderPastesWholeTree() throws IOException {
		open(false);
		// dest is opened first so the pasted copy appears as a row under it.
		tap(TREE, "dest");
		choose(TREE, "docs", R.string.dialog_file_menu_copy);
		choose(TREE, "dest", R.string.dialog_file_menu_paste);
		// The paste runs off the main thread, so the test waits until two docs rows are shown: the
		// source and the copy.
		waitFor(() -> tree().stream().filter("docs"::equals).count() == 2);
		assertFalse(progressShown());
		assertEquals("alpha", read(new File(work, "dest/docs/a.txt")));
		assertEquals("beta", read(new File(work, "dest/docs/sub/b.txt")));
		// Copying leaves the source unchanged.
		assertEquals("alpha", read(new File(work, "docs/a.txt")));
		// the clipboard is used up by the paste
		assertFalse(menu(TREE, "dest").contains(str(R.string.dialog_file_menu_paste)));
	}

	@Test
	public void zipFolderThenUnzipGivesSameTree() throws IOException {
		open(false);
		choose(TREE, "docs", R.string.dialog_file_menu_compress_zip);
		assertEquals(str(R.string.progress_compress_zip_msg_success), dialogMessage());
		File zip = onlyZip(work);
		// A folder's archive keeps the folder name as the prefix of every entry.
		assertEquals(Map.of("docs/a.txt", "alpha", "docs/sub/b.txt", "beta"), entries(zip));
		assertTrue(tree().contains(zip.getName()));
		dialogButton(AlertDialog.BUTTON_POSITIVE);

		choose(TREE, zip.getName(), R.string.dialog_file_menu_un_zip);
		assertEquals(str(R.string.progress_unzip_msg_success), dialogMessage());
		// Unzip extracts into a new folder named after the archive without .zip, next to it.
		File out = new File(work, zip.getName().replace(".zip", ""));
		assertEquals("alpha", read(new File(out, "docs/a.txt")));
		assertEquals("beta", read(new File(out, "docs/sub/b.txt")));
		assertTrue(tree().contains(out.getName()));
		assertFalse(progressShown());
		dialogButton(AlertDialog.BUTTON_POSITIVE);

		// a zip made elsewhere lists its folders as entries of their own
		try (ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(new File(work, "pack.zip")))) {
			zout.putNextEntry(new ZipEntry("in/"));
			zout.putNextEntry(new ZipEntry("in/c.txt"));
			zout.write("gamma".getBytes(StandardCharsets.UTF_8));
		}
		// Closing work and opening it again lists it anew, so the newly written pack.zip shows as
		// a row.
		tap(TREE, "work");
		tap(TREE, "work");
		choose(TREE, "pack.zip", R.string.dialog_file_menu_un_zip);
		assertEquals(str(R.string.progress_unzip_msg_success), dialogMessage());
		// The folder entry becomes a folder, and the file is extracted into it under pack.
		assertEquals("gamma", read(new File(work, "pack/in/c.txt")));
	}

	@Test
	public void windowRowMenuRenamesAndDeletesThatItem() throws IOException {
		open(true);
		tap(TREE, "docs");
		choose(WINDOW, "a.txt", R.string.dialog_file_menu_rename);
		type("z.txt");
		assertEquals("alpha", read(new File(work, "docs/z.txt")));
		// The window lists folders first and then files, so sub comes before z.txt.
		assertEquals(Arrays.asList("sub", "z.txt"), window());
		// In two-pane mode the tree shows folders, so sub is listed there too.
		assertTrue(tree().contains("sub"));
		choose(WINDOW, "sub", R.string.dialog_file_menu_delete);
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(work, "docs/sub").exists());
		assertEquals(Arrays.asList("z.txt"), window());
		assertFalse(tree().contains("sub"));
	}

	// ---- job 10: checked window items

	private void check(String... names) {
		for (String name : names) {
			// Each icon click checks one item; idle lets the row update before the next click.
			icon(name).performClick();
			idle();
		}
	}

	@Test
	public void checkedItemsDeleteCopyAndZip() throws IOException {
		put("docs/c.txt", "gamma");
		open(true);
		tap(TREE, "docs");
		// Window order is folders first, then files by name.
		assertEquals(Arrays.asList("sub", "a.txt", "c.txt"), window());
		check("sub", "a.txt");
		assertEquals(items(R.string.dialog_file_menu_checked_delete, R.string.dialog_file_menu_checked_copy,
				R.string.dialog_file_menu_checked_compress_zip), menu(icon("a.txt")));
		dialog().dismiss();

		choose(icon("a.txt"), R.string.dialog_file_menu_checked_compress_zip);
		File zip = onlyZip(new File(work, "docs"));
		// Checked items are archived relative to their folder, so no docs/ prefix appears, unlike
		// the folder archive above.
		assertEquals(Map.of("a.txt", "alpha", "sub/b.txt", "beta"), entries(zip));
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(window().contains(zip.getName()));
		// The archive is removed so that only c.txt remains in docs after the later delete.
		zip.delete();

		// The same two items are checked again for the copy.
		check("sub", "a.txt");
		choose(icon("a.txt"), R.string.dialog_file_menu_checked_copy);
		tap(TREE, "dest");
		choose(TREE, "dest", R.string.dialog_file_menu_paste);
		// The paste runs on a worker, so the test waits until the window, now showing dest, lists
		// a.txt.
		waitFor(() -> window().contains("a.txt"));
		assertEquals("alpha", read(new File(work, "dest/a.txt")));
		assertEquals("beta", read(new File(work, "dest/sub/b.txt")));

		tap(TREE, "docs");
		check("sub", "a.txt");
		// The long press can come from any checked item's icon, here sub instead of a.txt.
		choose(icon("sub"), R.string.dialog_file_menu_checked_delete);
		assertEquals(str(R.string.util_common_dialog_delete_msg), dialogMessage());
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		// Only the unchecked c.txt remains in docs on disk.
		assertArrayEquals(new String[]{"c.txt"}, new File(work, "docs").list());
		assertEquals(Arrays.asList("c.txt"), window());
		assertFalse(progressShown());
	}

	@Test
	public void checkedDeleteShowsProgressAndCancelStopsAfterCurrentFile() throws IOException {
		put("docs/c.txt", "gamma");
		open(true);
		tap(TREE, "docs");
		// Three items are checked, in an order different from the window's order.
		check("a.txt", "c.txt", "sub");
		choose(icon("a.txt"), R.string.dialog_file_menu_checked_delete);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running one main-looper task shows the bar before any item is deleted, so the counter
		// reads 0/3.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(progressShown());
		assertEquals("0/3", progressText(R.id.screen_main_progress_bar_text_min_max));
		activity.findViewById(R.id.screen_main_progress_bar_cancel).performClick();
		idle();
		assertFalse(progressShown());
		// After cancel, only sub is gone while a.txt and c.txt remain. Deletion follows window
		// order (sub, a.txt, c.txt), not the order in which items were checked.
		assertFalse(new File(work, "docs/sub").exists());
		assertTrue(new File(work, "docs/a.txt").exists());
		assertTrue(new File(work, "docs/c.txt").exists());
	}
}
