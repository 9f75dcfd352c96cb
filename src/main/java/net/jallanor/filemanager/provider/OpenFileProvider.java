package net.jallanor.filemanager.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;

public class OpenFileProvider extends ContentProvider {
    public static final String PATH_SHARE = "/share";
    private static final String authority = "net.jallanor.filemanager.OpenFileProvider";
    /**
     * These columns are used when a caller passes a null projection.
     */
    private final String[] BASE_COLS = {"_data", "_display_name", "_size"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return uri;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        if (projection == null) {
            projection = BASE_COLS;
        }
        // The cursor always has exactly one row; for a missing file every value in it is null.
        MatrixCursor cursor = new MatrixCursor(projection);
        cursor.addRow(getProjectionValues(uri, projection));
        return cursor;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        File file = new File(getFilePath(uri));
        // For "notes.txt", i is 5 and the extension is "txt". For "a.tar.gz", only "gz" is looked
        // up. A name with no dot, or an unknown extension, falls back to application/octet-stream.
        int i = file.getName().lastIndexOf('.');
        if (i >= 0) {
            String extension = file.getName().substring(i + 1);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (type != null) {
                return type;
            }
        }
        return "application/octet-stream";
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        // The prefix is checked on the still-encoded path, and mode is ignored, so the descriptor
        // is always read-only.
        if (!uri.getEncodedPath().startsWith(PATH_SHARE)) {
            throw new FileNotFoundException("invalid path");
        }
        File file = new File(getFilePath(uri));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private String getFilePath(Uri uri) {
        // 6 is the length of PATH_SHARE. "/share/sdcard/a%20b.txt" decodes to "/share/sdcard/a
        // b.txt" and yields "/sdcard/a b.txt".
        return Uri.decode(uri.getEncodedPath()).substring(6);
    }


    public Object[] getProjectionValues(Uri uri, String[] projection) {
        Object[] columnValues = new Object[projection.length];
        File file = new File(getFilePath(uri));
        if (file.exists()) {
            for (int i = 0; i < projection.length; i++) {
                String col = projection[i];
                // Column names not listed here get null in their slot.
                switch (col) {
                    case "_display_name":
                        columnValues[i] = file.getName();
                        break;
                    case "_size":
                        columnValues[i] = file.length();
                        break;
                    case "_data":
                        columnValues[i] = file.getAbsolutePath();
                        break;
                    default:
                        columnValues[i] = null;
                        break;
                }
            }
        }

        return columnValues;
    }

    public static Uri getUriForFile(File file) {
        // Passing "/" as allowed keeps path separators unescaped while other characters are
        // encoded. For example, "/sdcard/a b.txt" becomes "/sdcard/a%20b.txt".
        return Uri.parse("content://" + authority + PATH_SHARE + Uri.encode(file.getPath(), "/"));
    }
}
