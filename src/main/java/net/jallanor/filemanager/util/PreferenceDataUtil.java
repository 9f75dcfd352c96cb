/*
 * Reads and writes the app's display, menu, tool-window, font and folder settings in the default
 * SharedPreferences, and keeps a background image in app-private file storage. Getters read one
 * key and fall back to a resource value or a fixed default. Setters write through an editor and
 * commit at once. The reset methods push resource defaults back through the setters. Folder
 * methods build a vendor folder, an app folder and Font, File or Tool subfolders, creating
 * whichever is missing on each call. The background bitmap is cached in a field and mirrored to a
 * PNG file, which setBackGroundImage keeps in step.
 */
package net.jallanor.filemanager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import net.jallanor.filemanager.MainConfig;
import net.jallanor.filemanager.R;
import net.jallanor.util.develop.Debug;
import net.jallanor.util.util.Functions;

public class PreferenceDataUtil {

    /**
     * Asset names that copyAssetFile writes into the tool folder under the same file name.
     */
    private static final String ASSET_TOOL_HELP_FILE_NAME = "help.html";
    private static final String ASSET_TOOL_TEST_FILE_NAME = "test.html";
    private static final String ASSET_TOOL_TOOLS_FILE_NAME = "tool.html";
    private static final String ASSET_TOOL_OUTLINE_FILE_NAME = "outline.html";
    private static final String ASSET_CHAR_SETTING_FILE_NAME = "char_setting.json";

    /**
     * Other code reads these same preference strings, so renaming a string leaves values stored
     * under the old key unreadable.
     */
    public static final String ENABLE_2_SCREEN_KEY = "screen_setting_show_content_list_key";
    public static final String SCREEN_ALPHA_KEY = "screen_alpha_key";
    public static final String SCREEN_SETTING_OPERATION_CLICK_KEY = "screen_setting_operation_click_key";
    public static final String SCREEN_SETTING_SHOW_REMOVABLE_KEY = "screen_setting_show_removable_key";
    public static final String SCREEN_SETTING_VIEW_SPLIT_SIZE_KEY = "screen_setting_view_split_size_key";
    public static final String SETTING_MENU_SIZE_KEY = "screen_setting_common_menu_size_key";
    public static final String SCREEN_SETTING_VIEW_FOLDER_KEY = "dialog_setting_view_folder_key";
    public static final String DIALOG_SETTING_VIEW_FOLDER_URI_KEY = "dialog_setting_view_folder_uri_key";

    public static final String DIALOG_SETTING_JS_DEBUG_KEY = "dialog_setting_js_debug_key";
    /**
     * Despite their names, the W and H keys hold the right and bottom edges of the window rect, as
     * setToolWindowSize writes them, not a width and height.
     */
    public static final String DIALOG_SETTING_TOOL_WINDOW_H_KEY = "dialog_setting_tool_window_h_key";
    public static final String DIALOG_SETTING_TOOL_WINDOW_W_KEY = "dialog_setting_tool_window_w_key";
    public static final String DIALOG_SETTING_TOOL_WINDOW_X_KEY = "dialog_setting_tool_window_x_key";
    public static final String DIALOG_SETTING_TOOL_WINDOW_Y_KEY = "dialog_setting_tool_window_y_key";
    public static final String DIALOG_SETTING_VIEW_BACK_COLOR_KEY = "dialog_setting_view_back_color_key";
    public static final String DIALOG_SETTING_VIEW_FONT_COLOR_KEY = "dialog_setting_view_font_color_key";
    public static final String DIALOG_SETTING_VIEW_FONT_FILE_KEY = "dialog_setting_view_font_file_key";
    public static final String DIALOG_SETTING_VIEW_FONT_SIZE_KEY = "dialog_setting_view_font_size_key";

    public static final String MENU_POSITION_KEY = "menu_position_key";
    public static final String MENU_POSITION_X_KEY = "menu_position_key_x";
    public static final String MENU_POSITION_Y_KEY = "menu_position_key_y";
    /**
     * When nothing is stored the menu sits at the origin; each axis falls back on its own.
     */
    private static final float MENU_POSITION_X_DEFAULT = 0f;
    private static final float MENU_POSITION_Y_DEFAULT = 0f;

    /**
     * Used only as a prefix: caller key "memo" is stored under "tool_data_key/memo", so tool
     * entries cannot collide with the fixed keys.
     */
    public static final String TOOL_DATA_KEY = "tool_data_key";

    public static final String BACKGROUND_IMAGE_KEY = "background_image_key";
    /**
     * Name of the file inside the app-private files directory that holds the background image;
     * both the loader and the saver use it.
     */
    private final String mBackgroundFileName;

    /**
     * Cache for the decoded background; null means not loaded yet or no image, and the getter
     * retries the file on every call while it stays null.
     */
    private Bitmap mBackGroundImage = null;

    private Context mContext;
    private SharedPreferences mPrefs;

    public static final String INIT_VERSION_KEY = "init_version_key";

    /**
     * Every getter and setter works on this Context's default preferences, and the folder methods
     * create directories as a side effect.
     */
    public PreferenceDataUtil(Context c) {
        mBackgroundFileName = "background.png";
        mContext = c;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * For "test.html" the target is "<tool folder>/test.html". The tool folder is resolved each
     * pass, so missing folders are created before each write.
     */
    private void copyAssetFile(String[] assets) {
        for (int i = 0; i < assets.length; i++) {
            String path = getToolFolderPathName() + File.separator + assets[i];
            Functions func = new Functions(mContext);
            String data = func.readTextFileFromAssets(mContext, assets[i]);
            func.writeTextFile(path,data);
        }
    }

    /**
     * On Q and later the app folder is the vendor folder itself. Earlier it is a "FileManager"
     * subfolder. The vendor folder is created first, so the single-level mkdir here only has to
     * add the last path component.
     */
    private String getSaveAppFolderPathName() {

        String vendorFolderPathName;

        String folderName = "FileManager";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        vendorFolderPathName = this.getSaveVendorFolderPathName();
       } else {
            vendorFolderPathName = this.getSaveVendorFolderPathName() + File.separator + folderName;
        }

        File file = new File(vendorFolderPathName);
        if (!file.exists()) {
            boolean result = file.mkdir();
            Debug.Develop("result=" + result);
        }
        return vendorFolderPathName;
    }

    /**
     * Q and later use the app-specific external files directory. Older versions use "<external
     * storage root>/jallanor". Only one level is created with mkdir.
     */
    private String getSaveVendorFolderPathName() {

        String vendorFolderPathName;

        String vendorName = "jallanor";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            vendorFolderPathName = mContext.getExternalFilesDir(null).getAbsolutePath();
        } else {
            vendorFolderPathName = Environment.getExternalStorageDirectory().getPath()
                    + File.separator + vendorName;
        }
        Debug.Develop("getSaveVendorFolderPathName vender path=" + vendorFolderPathName);
        File file = new File(vendorFolderPathName);
        if (!file.exists()) {
            file.mkdir();
        }
         return vendorFolderPathName;
    }

    /**
     * Stored under SCREEN_SETTING_VIEW_FOLDER_KEY, which is a separate key from the uri string
     * itself.
     */
    private void setUriFolderSwitch(boolean b) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(SCREEN_SETTING_VIEW_FOLDER_KEY, b);
        editor.commit();
    }

    /**
     * commit writes synchronously and reports success, but its result is ignored here and in every
     * other setter.
     */
    public void SetInitVersion(int version) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(INIT_VERSION_KEY, version);
        editor.commit();
    }

    /**
     * Reads the default preferences again instead of using mPrefs. It is the same preferences
     * file, so it sees what set2Screen writes.
     */
    public boolean get2Screen() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getBoolean( ENABLE_2_SCREEN_KEY,
                mContext.getResources().getBoolean(R.bool.screen_setting_show_content_list_default));
    }

    public int getAlpha() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getInt(SCREEN_ALPHA_KEY,
                mContext.getResources().getInteger(R.integer.setting_view_alpha_size_default));
    }

    /**
     * On the first successful call the PNG is decoded, asking for RGB_565 (no alpha, two bytes per
     * pixel), and cached. Any exception, such as the file being absent, is printed and null is
     * returned.
     */
    public Bitmap getBackGroundImage() {
        Bitmap image = null;
        try {
            image = this.mBackGroundImage;

            if (image == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                InputStream in = mContext.openFileInput(mBackgroundFileName);
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();

                image = bitmap;
                mBackGroundImage = image;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Keeps only the stored RGB and replaces its alpha with getAlpha. For example, stored
     * 0xFF336699 with alpha 128 gives 0x80336699. Color.argb expects alpha in 0..255, and the
     * stored value is passed through as is.
     */
    public int getBackgroundColor() {
        int value = mPrefs.getInt(DIALOG_SETTING_VIEW_BACK_COLOR_KEY,
                mContext.getResources().getColor(R.color.colorBackground));

        int r = Color.red(value);
        int g = Color.green(value);
        int b = Color.blue(value);
        int alpha = getAlpha();
        return Color.argb(alpha, r, g, b);
    }

    /**
     * Font subfolder of the app folder; the whole chain is rebuilt and created as needed on each
     * call.
     */
    public String getFontFolderPathName() {
        String folderPathName = getSaveAppFolderPathName() + File.separator + "Font";
        File file = new File(folderPathName);
        if (!file.exists()) {
            file.mkdir();
        }
        return folderPathName;
    }

    public int getFontSize() {
        return mPrefs.getInt(DIALOG_SETTING_VIEW_FONT_SIZE_KEY,
                mContext.getResources().getInteger(R.integer.dialog_setting_view_font_size_default));
    }

    /**
     * The constructor values are overwritten by the reads below, so the stored floats, or 0 per
     * missing axis, decide the result.
     */
    public PointF getMenuPosition() {
        PointF position = new PointF(MENU_POSITION_X_DEFAULT, MENU_POSITION_Y_DEFAULT);

        position.x = mPrefs.getFloat(MENU_POSITION_X_KEY, MENU_POSITION_X_DEFAULT);
        position.y = mPrefs.getFloat(MENU_POSITION_Y_KEY, MENU_POSITION_Y_DEFAULT);

        return position;
    }

    public int getMenuSize() {
        return mPrefs.getInt(SETTING_MENU_SIZE_KEY,
                mContext.getResources().getInteger(R.integer.setting_menu_size_default));
    }

    public boolean getOperationClick() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getBoolean(SCREEN_SETTING_OPERATION_CLICK_KEY,
                mContext.getResources().getBoolean(R.bool.screen_setting_operation_click_default));
    }

    /**
     * File subfolder of the app folder, created on demand like the Font and Tool folders.
     */
    public String getSaveFileFolderPathName() {
        String folderPathName = getSaveAppFolderPathName() + File.separator + "File";
        File file = new File(folderPathName);
        if (!file.exists()) {
            file.mkdir();
        }
        return folderPathName;
    }

    public boolean getShowRemovable() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getBoolean(SCREEN_SETTING_SHOW_REMOVABLE_KEY,
                mContext.getResources().getBoolean(R.bool.screen_setting_show_removable_default));
    }

    public int getSplitSize() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getInt(SCREEN_SETTING_VIEW_SPLIT_SIZE_KEY,
                mContext.getResources().getInteger(R.integer.setting_view_split_size_default));
    }

    /**
     * Tool subfolder, also the destination of copyAssetFile.
     */
    public String getToolFolderPathName() {
        String folderPathName = getSaveAppFolderPathName() + File.separator + "Tool";
        File file = new File(folderPathName);
        if (!file.exists()) {
            file.mkdir();
        }
        return folderPathName;
    }

    /**
     * Defaults are derived from the display at half its size and centred. For example, a 1080x1920
     * screen gives defW 540, defH 960, defX 270 and defY 480, so the rect 270, 480, 810, 1440.
     */
    public Rect getToolWindowSize() {
        final float sizeRatio = 0.5f;

        Resources resource = mContext.getResources();
        DisplayMetrics dm = resource.getDisplayMetrics();
        int displayWidth = dm.widthPixels;
        int displayHeight = dm.heightPixels;
        int defW = (int) (displayWidth * sizeRatio);
        int defH = (int) (displayHeight * sizeRatio);
        int defX = (displayWidth - defW) / 2;
        int defY = (displayHeight - defH) / 2;
        // Each edge falls back to the centred default on its own, so a partly stored set of keys
        // can mix saved and computed edges. right and bottom are absolute coordinates.
        int x = mPrefs.getInt(DIALOG_SETTING_TOOL_WINDOW_X_KEY, defX);
        int y = mPrefs.getInt(DIALOG_SETTING_TOOL_WINDOW_Y_KEY, defY);
        int right = mPrefs.getInt(DIALOG_SETTING_TOOL_WINDOW_W_KEY, defX + defW);
        int bottom = mPrefs.getInt(DIALOG_SETTING_TOOL_WINDOW_H_KEY, defY + defH);
        return new Rect(x, y, right, bottom);
    }

    /**
     * A missing key and an empty string both give null. setUriFolder stores "" for null, so null
     * round-trips as null.
     */
    public Uri getUriFolder() {
        Uri uri = null;
        String strUri = "";
        strUri = mPrefs.getString(DIALOG_SETTING_VIEW_FOLDER_URI_KEY, strUri);
        if (strUri.length() > 0) {
            uri = Uri.parse(strUri);
        }
        return uri;
    }

    public boolean isDebug() {
        return mPrefs.getBoolean(DIALOG_SETTING_JS_DEBUG_KEY,
                mContext.getResources().getBoolean(R.bool.dialog_setting_js_debug_default));
    }

    /**
     * Goes through setBackGroundImage so the bundled image is both written to the file and cached.
     * If decoding yields null, the file is deleted instead.
     */
    public void resetBackGroundImage() {
        Bitmap image = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.background);
        this.setBackGroundImage(image);
    }

    public void set2Screen(boolean use) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(ENABLE_2_SCREEN_KEY, use);
        editor.commit();
    }

    public void setAlpha(int value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(SCREEN_ALPHA_KEY, value);
        editor.commit();

    }

    /**
     * A non-null image is saved as a PNG (lossless, so 100 only fills the quality argument),
     * replacing the file. Null deletes the file. The cache is updated in both cases, even if the
     * write throws, so this session sees the given image.
     */
    public void setBackGroundImage(Bitmap image) {

        if (image != null) {
            try {
                FileOutputStream stream = mContext.openFileOutput(mBackgroundFileName,
                        Context.MODE_PRIVATE);

                image.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mContext.deleteFile(mBackgroundFileName);
        }
        mBackGroundImage = image;

    }

    public void setBackgroundColor(int value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(DIALOG_SETTING_VIEW_BACK_COLOR_KEY, value);
        editor.commit();
    }

    public void setFontColor(int value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(DIALOG_SETTING_VIEW_FONT_COLOR_KEY, value);
        editor.commit();
    }

    public void setFontFileName(String name) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(DIALOG_SETTING_VIEW_FONT_FILE_KEY, name);
        editor.commit();
    }

    public void setFontSize(int value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(DIALOG_SETTING_VIEW_FONT_SIZE_KEY, value);
        editor.commit();
    }

    /**
     * Delegates to the float overload, so both entry points write the same two keys in one commit.
     */
    public void setMenuPosition(PointF position) {
        setMenuPosition(position.x, position.y);

    }

    public void setMenuSize(int size) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(SETTING_MENU_SIZE_KEY, size);
        editor.commit();
    }

    public void setOperationClick(boolean click) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(SCREEN_SETTING_OPERATION_CLICK_KEY, click);
        editor.commit();
    }

    public void setShowRemovable(boolean b) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(SCREEN_SETTING_SHOW_REMOVABLE_KEY, b);
        editor.commit();
    }

    public void setSplitSize(int size) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(SCREEN_SETTING_VIEW_SPLIT_SIZE_KEY, size);
        editor.commit();
    }

    /**
     * The key is namespaced with the TOOL_DATA_KEY prefix and a slash; getToolData must be given
     * the same unprefixed key.
     */
    public void setToolData(String key, String data) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(PreferenceDataUtil.TOOL_DATA_KEY + "/" + key, data);
        editor.commit();
    }

    /**
     * All four edges go in one commit, and getToolWindowSize rebuilds the Rect from them directly.
     */
    public void setToolWindowSize(Rect bounds) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(DIALOG_SETTING_TOOL_WINDOW_X_KEY, bounds.left);
        editor.putInt(DIALOG_SETTING_TOOL_WINDOW_Y_KEY, bounds.top);
        editor.putInt(DIALOG_SETTING_TOOL_WINDOW_W_KEY, bounds.right);
        editor.putInt(DIALOG_SETTING_TOOL_WINDOW_H_KEY, bounds.bottom);
        editor.commit();
    }

    /**
     * Records init version 8. In the test configuration it also copies the test asset into the
     * tool folder and sets the version back to 0, so GetInitVersion then returns 0.
     */
    public void setUpCharSetDefault() {
        mPrefs.getInt(INIT_VERSION_KEY, 0);

        int version = 8;
        SetInitVersion(version);

        if (MainConfig.TEST) {
            String [] test = { ASSET_TOOL_TEST_FILE_NAME};
            copyAssetFile(test);
            SetInitVersion(0);
        }
    }

    /**
     * The URI string and the boolean switch are committed separately. The switch is true exactly
     * when a URI was given.
     */
    public void setUriFolder(Uri uri) {
        String data = "";
        if (uri != null)
            data = uri.toString();
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(DIALOG_SETTING_VIEW_FOLDER_URI_KEY, data);
        editor.commit();
        setUriFolderSwitch((uri != null));
    }

    public void setMenuPosition(float x, float y) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putFloat(MENU_POSITION_X_KEY, x);
        editor.putFloat(MENU_POSITION_Y_KEY, y);

        editor.commit();
    }

    /**
     * Returns 0 until SetInitVersion has stored a value.
     */
    public int GetInitVersion() {
        return mPrefs.getInt(INIT_VERSION_KEY, 0);
    }

    /**
     * Unlike getBackgroundColor, returns the stored colour with its own alpha untouched.
     */
    public int getBackgroundRGBColor() {
        return mPrefs.getInt(DIALOG_SETTING_VIEW_BACK_COLOR_KEY,
                mContext.getResources().getColor(R.color.colorBackground));
    }


    public int getFontColor() {
        return mPrefs.getInt(DIALOG_SETTING_VIEW_FONT_COLOR_KEY,
                mContext.getResources().getColor(R.color.colorFont));
    }

    /**
     * An empty string means no font file has been chosen.
     */
    public String getFontFileName() {
        return mPrefs.getString(DIALOG_SETTING_VIEW_FONT_FILE_KEY, "");
    }

    /**
     * Null when nothing has been saved for this key.
     */
    public String getToolData(String key) {
        return mPrefs.getString(PreferenceDataUtil.TOOL_DATA_KEY + "/" + key, null);
    }

    /**
     * The reset methods write the resource default explicitly rather than removing the key, so the
     * key exists afterwards and a later change to the resource default does not apply.
     */
    public void reset2Screen() {
        set2Screen(mContext.getResources().getBoolean(R.bool.screen_setting_show_content_list_default));
    }

    public void resetAlpha() {
        setAlpha(mContext.getResources().getInteger(R.integer.setting_view_alpha_size_default));
    }


    public void resetOperationClick() {
        setOperationClick(mContext.getResources().getBoolean(R.bool.screen_setting_operation_click_default));
    }

    public void resetShowRemovable() {
        setShowRemovable(mContext.getResources().getBoolean(R.bool.screen_setting_show_removable_default));
    }

    public void resetSplitSize() {
        setSplitSize(mContext.getResources().getInteger(R.integer.setting_view_split_size_default));
    }

}
