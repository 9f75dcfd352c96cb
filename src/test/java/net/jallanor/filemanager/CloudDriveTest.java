/*
 * Runs the app against two local HTTP servers started for each test, one answering as Google Drive
 * and one as OneDrive sign-in plus Graph. The app's static endpoint fields are pointed at those
 * servers before every test. Each test adds a cloud drive from the main screen and answers the
 * account-pick or sign-in activity result by hand. fileOperations then restarts the activity and
 * runs one shared script on that drive: copy, create, sorted listing, rename, delete, zip, unzip,
 * copy back and open. settle is the sync point after each action, so assertions see finished
 * worker results.
 */
package net.jallanor.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import net.jallanor.fileexplore.lib.GoogleDriveClient;
import net.jallanor.fileexplore.lib.OneDriveConfig;
import net.jallanor.fileexplore.util.OneDriveSignInActivity;
import net.jallanor.filemanager.screen.DriveManager;
import net.jallanor.filemanager.screen.MainScreen;
import net.jallanor.stubs.googledrive.GoogleDriveStubServer;
import net.jallanor.stubs.onedrive.OneDriveStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Jobs 13 and 14: Google Drive and OneDrive drives, with their stand-in servers on loopback. */
@Config(qualifiers = "h1600dp")
public class CloudDriveTest extends AppTestBase {

	private static final String GOOGLE = "me@gmail.com";
	private static final String UPN = "user@example.com";
	/**
	 * The token is stored under this token type, and the app can find it in AccountManager only
	 * when it asks for the same type.
	 */
	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/drive";

	private final GoogleDriveStubServer mDrive = new GoogleDriveStubServer();
	/**
	 * The server is given UPN, and after sign-in the tests expect that text as the new drive's
	 * row.
	 */
	private final OneDriveStubServer mOneDrive = new OneDriveStubServer(UPN);

	@Before
	public void startServers() throws Exception {
		// The endpoint URLs are read back from the running servers, so both must be started before
		// the static fields below are assigned.
		mDrive.start(0);
		mOneDrive.start();
		// These are static fields, so the new URLs apply to every client the app builds in this
		// process until the next test assigns them again.
		GoogleDriveClient.sRootUrl = mDrive.getRootUrl();
		OneDriveConfig.SIGN_IN_URL = mOneDrive.getSignInUrl();
		OneDriveConfig.GRAPH_URL = mOneDrive.getGraphUrl();
	}

	@After
	public void stopServers() {
		mDrive.stop();
		mOneDrive.stop();
	}

	@Test
	public void googleDriveSignInRestartAndFileOperations() throws Exception {
		// The token is already present, so picking the account needs no authorization step and the
		// drive appears at once.
		googleAccount(true);
		startAgreed();
		addDrive(R.string.drive_name_google);
		pickAccount(Activity.RESULT_OK);
		assertTrue(texts().contains(GOOGLE));
		// Files opened on this drive must produce a view intent whose data starts with this
		// prefix.
		fileOperations(GOOGLE, mDrive.getRootUrl() + "file/d/");
	}

	@Test
	public void googleCancelledPickAddsNothingAndConsentAsksAuthorization() {
		// No token is stored here, which forces the authorization path further down.
		AccountManager am = googleAccount(false);
		shadowOf(am).addAuthenticator("com.google");
		startAgreed();
		addDrive(R.string.drive_name_google);
		// The cancelled result still carries the account name, so only the result code can keep
		// the drive from being added.
		pickAccount(Activity.RESULT_CANCELED);
		assertTrue(new DriveManager(app()).getDriveList().isEmpty());
		// Back leaves the add-drive screen; the tree must then show no row for the account.
		activity.onBackPressed();
		idle();
		assertFalse(texts().contains(GOOGLE));

		addDrive(R.string.drive_name_google);
		pickAccount(Activity.RESULT_OK);
		click(GOOGLE);
		settle();
		// With no token, the tap on the drive starts an authorization activity for result instead
		// of listing files.
		IntentForResult auth = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(101, auth.requestCode);
		// The token is stored before the result is delivered, so the app's follow-up on RESULT_OK
		// finds it.
		am.setAuthToken(new Account(GOOGLE, "com.google"), SCOPE, "token");
		shadowOf(activity).receiveResult(auth.intent, Activity.RESULT_OK, new Intent());
		menu(GOOGLE, R.string.dialog_file_menu_create_folder, "x");
		// The drive was empty, so its row showed closed; once x exists, this tap opens it and
		// lists x.
		click(GOOGLE);
		settle();
		assertTrue(texts().contains("x"));
	}

	@Test
	public void oneDriveSignInRestartAndFileOperations() throws Exception {
		startAgreed();
		addDrive(R.string.drive_name_one_drive);
		// Adding the drive starts the sign-in activity; it is rebuilt here from that intent
		// because Robolectric does not launch it.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		OneDriveSignInActivity signIn = Robolectric.buildActivity(OneDriveSignInActivity.class, started).setup().get();
		// The sign-in screen's content is a WebView, and its last loaded URL is the server's
		// sign-in page.
		WebView web = (WebView) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// With redirects off, the connection keeps the server's redirect response, so the Location
		// header can be read instead of being followed.
		page.setInstanceFollowRedirects(false);
		// The WebViewClient must claim the redirect target (return true) and finish the sign-in
		// activity with a result.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location")));
		assertTrue(signIn.isFinishing());
		// The sign-in activity's result is passed back to the main activity by hand, just as the
		// framework would deliver it.
		shadowOf(activity).receiveResult(started, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		settle();
		// After settle, the main screen must be on top and show the account's UPN as a drive row.
		assertTrue(activity.getTopScreen() instanceof MainScreen && texts().contains(UPN));
		fileOperations(UPN, "http://127.0.0.1:" + mOneDrive.getPort() + "/web/");
	}

	@Test
	public void oneDriveRefusedCodeShowsAuthErrorAndAddsNothing() {
		startAgreed();
		addDrive(R.string.drive_name_one_drive);
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The sign-in screen is skipped: a result with the code "refused" is delivered straight
		// away, and the OneDrive server is expected to reject that code.
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("code", "refused"));
		settle();
		assertEquals(str(R.string.error_dialog_auth_error_msg), dialogMessage());
		// A failed code exchange must leave the saved drive list empty.
		assertTrue(new DriveManager(app()).getDriveList().isEmpty());
	}

	/**
	 * After a restart: copies a local folder into the drive, creates, lists sorted, renames, deletes,
	 * opens a file, zips and unzips there, and copies the result back to local storage.
	 */
	private void fileOperations(String drive, String link) throws Exception {
		File ext = Environment.getExternalStorageDirectory();
		write(new File(ext, "src/a.txt"), "hello");
		write(new File(ext, "src/sub/b.txt"), "world");
		// The activity is fully destroyed and started again, so the drive row must come from
		// persisted state, not from memory.
		controller.pause().stop().destroy();
		start();
		assertTrue(texts().contains(drive));
		String internal = str(R.string.storage_name_internal);
		click(internal);
		menu("src", R.string.dialog_file_menu_copy, null);
		// The second tap closes internal storage, so the local src row does not appear next to the
		// drive's copy of src.
		click(internal);
		// An empty folder shows as closed: it is tapped open again once it has children.
		menu(drive, R.string.dialog_file_menu_paste, null);
		click(drive);
		settle();
		// b is created before a so the listing cannot pass by creation order.
		menu(drive, R.string.dialog_file_menu_create_folder, "b");
		menu(drive, R.string.dialog_file_menu_create_folder, "a");
		menu(drive, R.string.dialog_file_menu_create_file, "0.txt");
		List<String> rows = texts();
		int at = rows.indexOf(drive);
		// Folders sort first by name (a, b, src) and files follow (0.txt); the five rows right
		// after the drive row must match exactly.
		assertEquals(Arrays.asList(drive, "a", "b", "src", "0.txt"), rows.subList(at, at + 5));
		menu("b", R.string.dialog_file_menu_rename, "d");
		assertTrue(texts().contains("d") && !texts().contains("b"));
		menu("d", R.string.dialog_file_menu_delete, null);
		// Delete asks for confirmation first; the positive button starts the removal.
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		settle();
		assertFalse(texts().contains("d"));
		menu("src", R.string.dialog_file_menu_compress_zip, null);
		assertEquals(str(R.string.progress_compress_zip_msg_success), dialogMessage());
		String zip = null;
		// The archive name has a generated part, so it is found by prefix and suffix; if several
		// rows match, the last one wins.
		for (String text : texts()) if (text.startsWith("compress_") && text.endsWith(".zip")) zip = text;
		// Cutting the 4 characters of ".zip" gives the folder unzip creates, for example
		// compress_7.zip gives compress_7.
		String folder = zip.substring(0, zip.length() - 4);
		menu(zip, R.string.dialog_file_menu_un_zip, null);
		assertEquals(str(R.string.progress_unzip_msg_success), dialogMessage());
		menu(folder, R.string.dialog_file_menu_copy, null);
		menu(internal, R.string.dialog_file_menu_paste, null);
		// The archive was made from the src folder, so its entries keep the src/ prefix under the
		// unzipped folder.
		assertEquals("hello", read(new File(ext, folder + "/src/a.txt")));
		assertEquals("world", read(new File(ext, folder + "/src/sub/b.txt")));
		click("0.txt");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The intent's data string is also the failure message, so a wrong link shows in the test
		// report.
		assertTrue(view.getDataString(), view.getDataString().startsWith(link));
		// Lets any worker started by the open finish before the test ends and the servers stop.
		settle();
	}

	/**
	 * Registers the account in the shadow AccountManager; with token true, it also stores the
	 * token under SCOPE.
	 */
	private AccountManager googleAccount(boolean token) {
		AccountManager am = AccountManager.get(app());
		Account account = new Account(GOOGLE, "com.google");
		shadowOf(am).addAccount(account);
		if (token) am.setAuthToken(account, SCOPE, "token");
		return am;
	}

	private void pickAccount(int result) {
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		// Fails unless the next started activity used this request code, which is the account
		// picker's code in this test.
		assertEquals(1000, pick.requestCode);
		// The result always names the same account, whatever the result code.
		shadowOf(activity).receiveResult(pick.intent, result, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, GOOGLE));
		idle();
	}

	/** Long-presses a tree row, chooses a file-menu item and, when a name is asked, types it and confirms. */
	private void menu(String row, int item, String name) {
		// After the item is chosen, a name dialog is filled in only when the item asks for a name.
		menu(row, item);
		if (name != null) {
			type(name);
		}
		settle();
	}

	/** Waits until the app's worker threads (Drive, Graph, copy) have ended and their reports are shown. */
	private void settle() {
		// The loop repeats because a worker's report on the main looper can start another worker,
		// and a worker can post after the looper looked idle. It ends only when no worker runs and
		// the looper is idle at the same check.
		do waitFor(CloudDriveTest::noWorkers); while (!noWorkers() || !shadowOf(Looper.getMainLooper()).isIdle());
	}

	private static boolean noWorkers() {
		// Only threads whose class is declared under the app's package count as workers, which
		// means Thread subclasses defined there.
		for (Thread thread : Thread.getAllStackTraces().keySet()) if (thread.getClass().getName().startsWith("net.jallanor")) return false;
		return true;
	}

	private static void write(File file, String text) throws Exception {
		// Parent folders are created first so that nested paths such as src/sub/b.txt can be
		// written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
