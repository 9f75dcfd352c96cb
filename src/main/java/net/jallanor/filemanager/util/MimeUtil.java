package net.jallanor.filemanager.util;

import java.util.Locale;

import net.jallanor.filemanager.R;

/**
 * Icons of files by name; folders have their own icon.
 */
public class MimeUtil {

	/**
	 * A .zip file (any case) gets the zip icon, any other file the plain file icon.
	 */
	public static int getResourceID(String fileName) {
		if (fileName.toLowerCase(Locale.ROOT).endsWith(".zip")) {
			return R.mipmap.menu_compress_zip;
		}
		return R.mipmap.menu_file;
	}
}
