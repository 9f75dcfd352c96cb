package net.jallanor.util.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.jallanor.util.develop.Debug;

/**
 * Small helpers for starting other apps and reading and writing text files.
 */
public class Functions {

    private Context mContext;

    public Functions(Context context) {
        mContext = context;
    }

    /**
     * Asks for content of the given type; the result comes to the activity's onActivityResult
     * with the request code.
     */
    public void startGallery(Activity activity, int requestCode, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Throws ActivityNotFoundException when no app can open the url.
     */
    public void startUrl(String url) {
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Returns the asset as UTF-8 text, or empty when it cannot be read.
     */
    public String readTextFileFromAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Debug.Exception(e);
            return "";
        }
    }

    /**
     * Writes the text as UTF-8, replacing the file.
     */
    public void writeTextFile(String path, String data) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Debug.Exception(e);
        }
    }
}
