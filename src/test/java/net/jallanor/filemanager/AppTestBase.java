package net.jallanor.filemanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.jallanor.filemanager.screen.FileMenuScreen;
import net.jallanor.util.startup.PersonalizedManager;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts MainActivity as a device would and drives its screens: clicks on the views that show a
 * text, waits for the main looper and worker threads, reads the texts on screen and in dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A later start: terms agreed and storage permissions held, as the first start leaves them. */
	protected MainActivity startAgreed() {
		new PersonalizedManager(app()).setTermsOfServiceAgree(true);
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return start();
	}

	protected MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/** Runs the main looper, letting the clock move on so that delayed hides and posts run. */
	protected void idle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		}
	}

	protected void waitFor(BooleanSupplier done) {
		long end = System.nanoTime() + 20_000_000_000L;
		while (!done.getAsBoolean()) {
			if (System.nanoTime() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		idle();
	}

	protected View root() {
		return activity.getWindow().getDecorView();
	}

	protected List<String> texts() {
		return texts(root());
	}

	protected static List<String> texts(View view) {
		List<String> list = new ArrayList<>();
		collect(view, list);
		return list;
	}

	private static void collect(View view, List<String> list) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			list.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), list);
		}
	}

	protected static View findText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The nearest clickable view around the one showing text. */
	protected View clickable(String text) {
		return clickable(root(), text);
	}

	/** The nearest clickable view around the one showing text within the given view. */
	protected static View clickable(View within, String text) {
		View view = findText(within, text);
		if (view == null) throw new AssertionError("not on screen: " + text + " in " + texts(within));
		while (!view.isClickable() && !view.isLongClickable()) view = (View) view.getParent();
		return view;
	}

	protected void click(String text) {
		clickable(text).performClick();
		idle();
	}

	protected void longClick(String text) {
		clickable(text).performLongClick();
		idle();
	}

	/** Taps the row showing text in the given pane. */
	protected void tap(int pane, String text) {
		clickable(activity.findViewById(pane), text).performClick();
		idle();
	}

	protected List<String> tree() {
		return texts(activity.findViewById(R.id.file_tree_view));
	}

	protected List<String> window() {
		return texts(activity.findViewById(R.id.file_list_view));
	}

	/** Opens FileMenuScreen from the drive icon and chooses the kind of drive. */
	protected void addDrive(int kind) {
		activity.findViewById(R.id.menu_drive_image_view).performClick();
		idle();
		assertTrue(activity.getTopScreen() instanceof FileMenuScreen);
		click(str(kind));
	}

	/** Long press on a tree row, then the file menu item. */
	protected void menu(String row, int item) {
		longClick(row);
		clickable(dialog().getWindow().getDecorView(), str(item)).performClick();
		idle();
	}

	/** Types text into the open text dialog and presses OK. */
	protected void type(String text) {
		((EditText) dialog().findViewById(R.id.dialog_text_edit_input_text)).setText(text);
		dialogButton(AlertDialog.BUTTON_POSITIVE);
	}

	protected AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected String dialogMessage() {
		AlertDialog d = dialog();
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
	}

	protected void dialogButton(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	protected String str(int id) {
		return app().getString(id);
	}
}
