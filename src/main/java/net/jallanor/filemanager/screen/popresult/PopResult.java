package net.jallanor.filemanager.screen.popresult;

import net.jallanor.util.screen.BaseScreen;

/**
 * The result a screen pops with, naming that screen.
 */
public class PopResult {

	private BaseScreen mScreen;

	public PopResult(BaseScreen screen) {
		mScreen = screen;
	}

	public BaseScreen getScreen() {
		return mScreen;
	}
}
