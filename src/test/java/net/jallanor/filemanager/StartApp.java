package net.jallanor.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import java.io.FileOutputStream;

import net.jallanor.fileexplore.lib.GoogleDriveClient;
import net.jallanor.fileexplore.lib.OneDriveConfig;
import net.jallanor.stubs.googledrive.GoogleDriveStubServer;
import net.jallanor.stubs.onedrive.OneDriveStubServer;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: launches MainActivity in Robolectric from a clean app state, with the Drive
 * and OneDrive stand-ins running on this machine, prints the texts on the screen and saves a
 * picture of it to target/screen.png. With -Dstart.agreed=true it starts as a later start does
 * (terms agreed, storage permissions held). Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void launch() throws Exception {
		GoogleDriveStubServer drive = new GoogleDriveStubServer();
		drive.start(0);
		OneDriveStubServer oneDrive = new OneDriveStubServer("user@example.com");
		oneDrive.start();
		GoogleDriveClient.sRootUrl = drive.getRootUrl();
		OneDriveConfig.SIGN_IN_URL = oneDrive.getSignInUrl();
		OneDriveConfig.GRAPH_URL = oneDrive.getGraphUrl();
		try {
			if (Boolean.getBoolean("start.agreed")) startAgreed(); else super.start();
			System.out.println("Screen: " + activity.getTopScreen().getClass().getSimpleName());
			for (String text : texts()) System.out.println("  " + text);
			WebView web = activity.findViewById(R.id.screen_terms_of_screen_webView);
			if (web != null) System.out.println("  (page) " + shadowOf(web).getLastLoadedUrl());
			View view = root();
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: target/screen.png");
		} finally {
			drive.stop();
			oneDrive.stop();
		}
	}
}
