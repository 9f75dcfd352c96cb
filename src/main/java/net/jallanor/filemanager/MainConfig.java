/*
 * Holds mutable app-wide settings and, when the class loads, installs the app's OneDrive
 * configuration.
 */
package net.jallanor.filemanager;

import net.jallanor.fileexplore.lib.OneDriveConfig;
import net.jallanor.filemanager.screen.fileexplore.CustomOneDriveConfig;

public class MainConfig {
	
	public static int ADS_HIDE_DAYS = 7;
	/**
	 * Times are in milliseconds: 1 * 1000 gives 1000 ms here and 3 * 1000 gives 3000 ms below.
	 */
	public static long PROGRESS_CIRCLE_MIN_TIME = 1 * 1000;
	public static long PROGRESS_BAR_MIN_TIME = 3 * 1000;
	
	public static String PACKAGE_NAME = "net.jallanor.filemanager";
	
	public static boolean TEST = false;
	
	static{
		
		OneDriveConfig.setInstance(new CustomOneDriveConfig());
	}
}
