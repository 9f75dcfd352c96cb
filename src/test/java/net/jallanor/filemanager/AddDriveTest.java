/*
 * Both tests add a drive through FileMenuScreen, then read the raw drives.txt in the app files
 * directory for the saved fields and restart the activity to prove the app reloads the drive from
 * it. The local test types a folder path, browses it, renames the drive and removes it. The
 * document-tree test answers the folder picker with a tree uri served by the stub provider, then
 * creates, renames, deletes, opens and copies entries, checking both the rows shown and the real
 * files behind them.
 */
package net.jallanor.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.jallanor.filemanager.screen.FileMenuScreen;
import net.jallanor.filemanager.screen.MainScreen;
import net.jallanor.stubs.documents.StorageDocumentsProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Jobs 11 and 12: adding a local folder drive and a document-tree drive from FileMenuScreen. The
 * tall screen lets the file menu dialog lay out all its rows.
 */
@Config(qualifiers = "h1000dp")
public class AddDriveTest extends AppTestBase {

	private File drives() {
		return new File(app().getFilesDir(), "drives.txt");
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/**
	 * Follows the lifecycle teardown order; start builds a new activity, while the stored
	 * preferences and granted permissions stay for the rest of the test.
	 */
	private void restart() {
		controller.pause().stop().destroy();
		start();
	}

	@Test
	public void localDriveByTypedPathIsBrowsedRenamedAndRemoved() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "local");
		new File(folder, "inner").mkdirs();
		String path = folder.getPath();
		startAgreed();
		addDrive(R.string.drive_name_local);
		type(path);
		assertTrue(activity.getTopScreen() instanceof MainScreen);
		assertTrue(read(drives()).contains("\"kind\":\"local\""));
		// Until renamed, the drive row shows the typed path as its name.
		click(path);
		assertTrue(texts().contains("inner"));

		// Restarting first shows that the rename acts on a drive reloaded from drives.txt.
		restart();
		menu(path, R.string.dialog_file_menu_rename);
		type("Mine");
		assertTrue(read(drives()).contains("\"name\":\"Mine\""));
		restart();
		menu("Mine", R.string.dialog_file_menu_remove);
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertFalse(texts().contains("Mine"));
		restart();
		assertFalse(texts().contains("Mine"));
		assertFalse(read(drives()).contains("Mine"));
	}

	@Test
	public void documentTreeDriveIsBrowsedAndChanged() throws Exception {
		File picked = new File(Environment.getExternalStorageDirectory(), "picked");
		new File(picked, "sub").mkdirs();
		Files.write(new File(picked, "note.txt").toPath(), "hello".getBytes());
		// Registered before the activity starts so the tree uri returned below resolves to this
		// provider.
		Robolectric.setupContentProvider(StorageDocumentsProvider.class, StorageDocumentsProvider.AUTHORITY);
		startAgreed();
		addDrive(R.string.drive_name_uri);
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(DocumentsContract.buildTreeDocumentUri(StorageDocumentsProvider.AUTHORITY, "primary:picked")));
		// Delivers the picker result on the main looper.
		idle();
		assertTrue(activity.getTopScreen() instanceof MainScreen);
		assertTrue(read(drives()).contains("\"kind\":\"uri\""));

		restart();
		click("picked");
		List<String> shown = texts();
		// Requires both rows, with the folder listed before the file.
		assertTrue(shown.indexOf("sub") >= 0 && shown.indexOf("sub") < shown.indexOf("note.txt"));

		menu("picked", R.string.dialog_file_menu_create_folder);
		type("made");
		menu("picked", R.string.dialog_file_menu_create_file);
		type("new.txt");
		assertTrue(new File(picked, "made").isDirectory() && new File(picked, "new.txt").isFile());
		assertTrue(texts().contains("made") && texts().contains("new.txt"));

		menu("new.txt", R.string.dialog_file_menu_rename);
		type("renamed.txt");
		assertTrue(new File(picked, "renamed.txt").isFile() && texts().contains("renamed.txt"));
		menu("made", R.string.dialog_file_menu_delete);
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(picked, "made").exists() || texts().contains("made"));

		// Opening a file on this drive shows an error dialog instead of starting an app.
		click("note.txt");
		assertEquals(str(R.string.error_dialog_uri_can_not_start_app), dialogMessage());

		menu("note.txt", R.string.dialog_file_menu_copy);
		menu("sub", R.string.dialog_file_menu_paste);
		File copy = new File(picked, "sub/note.txt");
		// The paste finishes off the main thread; waits up to 20 s for all 5 bytes of hello to
		// arrive.
		waitFor(() -> copy.length() == 5);
		assertEquals("hello", read(copy));
	}
}
