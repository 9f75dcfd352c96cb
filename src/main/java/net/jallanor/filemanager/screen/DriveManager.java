/*
 * Keeps the user's list of drive roots (local paths, document tree URIs, Google Drive and OneDrive
 * accounts) and saves it as JSON in a private app file. The constructor and reload() rebuild the
 * list by reading that file, turning each entry into a root object by its kind and sorting the
 * roots by their stored order. addDrive, deleteDrive and flush write the whole in-memory list
 * back, with each root's list index as its order. Each DriveManager instance loads its own copy,
 * so one instance sees another's saved changes only after reload() or when a new instance is made.
 */
package net.jallanor.filemanager.screen;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;

import net.jallanor.fileexplore.lib.DriveRoot;
import net.jallanor.fileexplore.lib.FileEx;
import net.jallanor.fileexplore.lib.GoogleDriveClient;
import net.jallanor.fileexplore.lib.GoogleDriveRoot;
import net.jallanor.fileexplore.lib.LocalFileRoot;
import net.jallanor.fileexplore.lib.OneDriveClient;
import net.jallanor.fileexplore.lib.OneDriveFileRoot;
import net.jallanor.fileexplore.lib.UriFileRoot;
import net.jallanor.filemanager.MainConfig;
import net.jallanor.util.develop.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriveManager {

    /**
     * In-memory list in display order; on each save a root's index here becomes its saved order.
     */
    private ArrayList<FileEx> mDriveList;

    private Context mContext;
    /**
     * Opened by readFile and writeFile through the Context's private file storage, so the name is
     * relative to the app's files directory.
     */
    private String SAVE_FILE_NAME = "drives.txt";
    private String SAVE_FILE_CHARSET = "UTF-8";

    /**
     * Filter keys for getDriveList(Type); there is no value for URI roots, so a filtered list
     * never contains them.
     */
    public enum Type {LocalDrive, GoogleDrive, OneDrive}

    public DriveManager(Context context) {
        mContext = context;
        mDriveList = getDriveListFromFile();
    }

    /**
     * Pairs a parsed root with its saved order so the roots can be sorted before the order is
     * dropped.
     */
    private class OrderedRoot {
        int order;
        FileEx root;

        private OrderedRoot(int order, FileEx root) {
            this.order = order;
            this.root = root;
        }
    }

    /**
     * Rebuilds the list from the saved file. A missing or empty file yields "", which fails to
     * parse, so the result is an empty list. An entry with a JSON error is skipped; the others are
     * kept.
     */
    private ArrayList<FileEx> getDriveListFromFile() {
        ArrayList<FileEx> driveLists = new ArrayList<>();
        try {
            ArrayList<OrderedRoot> al = new ArrayList<>();
            String json = readFile();
            JSONObject mainJson = new JSONObject(json);
            JSONArray jsonList = mainJson.getJSONArray("list");
            for (int i = 0; i < jsonList.length(); i++) {
                try {
                    JSONObject driveJson = jsonList.getJSONObject(i);
                    int order = driveJson.getInt("order");
                    String kind = driveJson.getString("kind");
                    String name = driveJson.getString("name");
                    // rootid is required on every entry; without it getLong throws and the entry is
                    // skipped.
                    long rootID = driveJson.getLong("rootid");
                    FileEx file = null;
                    if (kind.equals("local")) {
                        String path = driveJson.getString("path");
                        LocalFileRoot lfr = new LocalFileRoot(mContext, path);
                        lfr.setDriveName(name);
                        lfr.setRootID(rootID);
                        file = lfr;
                    } else if (kind.equals("uri")) {
                        // The tree URI string written by saveDriveList is turned back into a
                        // DocumentFile rooted at that tree.
                        Uri treeUri = Uri.parse(driveJson.getString("tree"));
                        DocumentFile df = DocumentFile.fromTreeUri(mContext, treeUri);
                        UriFileRoot ufr = new UriFileRoot(mContext, df);
                        ufr.setDriveName(name);
                        ufr.setRootID(rootID);
                        file = ufr;
                    } else if (kind.equals("googledrive")) {
                        String account = driveJson.getString("account");
                        GoogleDriveClient client = new GoogleDriveClient(mContext, account, MainConfig.PACKAGE_NAME);
                        GoogleDriveRoot root = new GoogleDriveRoot(mContext, client);
                        root.setDriveName(name);
                        root.setRootID(rootID);
                        file = root;
                    } else if (kind.equals("onedrive")) {
                        // The refresh token and user ID saved with the entry are restored onto a
                        // new client, so the account is rebuilt without a new sign-in.
                        String refreshToken = driveJson.getString("refresh_token");
                        String userID = driveJson.getString("user_id");
                        OneDriveClient oneDriveClient = new OneDriveClient();
                        oneDriveClient.setRefreshToken(refreshToken);
                        oneDriveClient.setUserID(userID);

                        String accountName = driveJson.getString("account");
                        OneDriveFileRoot root = new OneDriveFileRoot(mContext, oneDriveClient, accountName);
                        root.setRootID(rootID);
                        root.setDriveName(name);
                        file = root;
                    }
                    // unknown kinds are skipped
                    if (file != null) {
                        al.add(new OrderedRoot(order, file));
                    }
                } catch (JSONException e) {
                    // A malformed entry is skipped, so the others are kept.
                    e.printStackTrace();
                }
            }

            // Insertion sort by order: each root goes before the first sorted root with a strictly
            // larger order, so roots with equal order keep their file order. Example: orders 2, 0,
            // 2 become 0, then the first 2, then the second 2.
            ArrayList<OrderedRoot> sort = new ArrayList<>();
            for (int i = 0; i < al.size(); i++) {
                OrderedRoot add = al.get(i);
                int j = 0;
                for (j = 0; j < sort.size(); j++) {
                    OrderedRoot sortedRoot = sort.get(j);
                    if (add.order < sortedRoot.order) {
                        sort.add(j, add);
                        break;
                    }
                }
                // j equals sort.size() only when the loop ran past the end without inserting;
                // after an insert the list has grown, so j is below the new size and the root is
                // not added twice.
                if (j == sort.size()) {
                    sort.add(add);
                }
            }
            for (int i = 0; i < sort.size(); i++) {
                OrderedRoot orderedRoot = sort.get(i);
                driveLists.add(orderedRoot.root);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return driveLists;
    }


    private String readFile() {
        String rtn = "";
        try {
            FileInputStream istream = mContext.openFileInput(SAVE_FILE_NAME);

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(istream, SAVE_FILE_CHARSET));
            for (; ; ) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // Lines are joined without their line breaks, which JSON parsing does not need.
                rtn = rtn + line;
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rtn;
    }

    private void saveDriveList(ArrayList<FileEx> driveLists) {
        try {
            JSONArray list = new JSONArray();
            for (int i = 0; i < driveLists.size(); i++) {
                FileEx root = driveLists.get(i);

                JSONObject data = new JSONObject();
                // The list index is written as the order, so the saved orders always run 0, 1, 2…
                // and any gaps left by deletions disappear.
                data.put("order", i);
                // Only a DriveRoot gets a rootid; the loader requires one, so a root without it is
                // dropped on the next load.
                if (root instanceof DriveRoot) {
                    data.put("rootid", ((DriveRoot) root).getRootID());
                }
                if (root instanceof LocalFileRoot) {
                    data.put("kind", "local");
                    LocalFileRoot lfr = (LocalFileRoot) root;
                    data.put("name", lfr.getDriveName());
                    data.put("path", lfr.getFullPath());
                } else if (root instanceof UriFileRoot) {
                    data.put("kind", "uri");
                    UriFileRoot ufr = (UriFileRoot) root;
                    data.put("name", ufr.getDriveName());
                    data.put("tree", ufr.getDocumentFile().getUri().toString());
                } else if (root instanceof GoogleDriveRoot) {
                    data.put("kind", "googledrive");
                    GoogleDriveRoot gdr = (GoogleDriveRoot) root;
                    data.put("name", gdr.getDriveName());
                    data.put("account", gdr.getClient().getAccountName());
                } else if (root instanceof OneDriveFileRoot) {
                    data.put("kind", "onedrive");
                    OneDriveFileRoot odr = (OneDriveFileRoot) root;
                    data.put("name", odr.getDriveName());
                    data.put("account", odr.getAccountName());

                    OneDriveClient oneDriveClient = odr.getOneDrive2Client();
                    data.put("user_id", oneDriveClient.getUserID());
                    data.put("refresh_token", oneDriveClient.getRefreshToken());
                } else {
                    // The entry is still written, holding only order and perhaps rootid; without
                    // kind the loader's getString throws and the entry is skipped.
                    Debug.Error("非対応のFile:" + root);
                }
                list.put(data);
            }
            JSONObject mainJson = new JSONObject();
            // The version is written but getDriveListFromFile does not read it.
            mainJson.put("version", 1);
            mainJson.put("list", list);

            writeFile(mainJson.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void writeFile(String json) {
        try {
            // Opening with MODE_PRIVATE replaces the old contents, so each save rewrites the full
            // list.
            FileOutputStream ostream = mContext.openFileOutput(SAVE_FILE_NAME, Context.MODE_PRIVATE);
            PrintWriter pw = new PrintWriter(
                    new OutputStreamWriter(ostream, SAVE_FILE_CHARSET));

            pw.write(json);
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void addDrive(FileEx root) {
        if (root instanceof DriveRoot) {
            DriveRoot dr = (DriveRoot) root;
            // The root ID is the current time in milliseconds and replaces any ID the root already
            // had.
            long current = Calendar.getInstance().getTimeInMillis();
            dr.setRootID(current);
        }
        mDriveList.add(root);
        saveDriveList(mDriveList);
    }

    public void deleteDrive(FileEx root) {
        for (int i = 0; i < mDriveList.size(); i++) {
            // Roots are matched by hashCode, not by identity or equals; only the first match is
            // removed, and the file is written only when something was removed.
            if (mDriveList.get(i).hashCode() == root.hashCode()) {
                mDriveList.remove(i);
                saveDriveList(mDriveList);
                break;
            }
        }
    }

    /**
     * Returns the live list. Changes made through it reach the file only through flush() or a
     * later add or delete.
     */
    public ArrayList<FileEx> getDriveList() {
        return mDriveList;
    }

    /**
     * Builds a new list with the roots of one kind, keeping the main list's order; changing it
     * does not change mDriveList.
     */
    public ArrayList<FileEx> getDriveList(Type mode) {
        ArrayList<FileEx> al = new ArrayList<>();
        for (int i = 0; i < mDriveList.size(); i++) {
            FileEx file = mDriveList.get(i);
            if (mode == Type.LocalDrive) {
                if (file instanceof LocalFileRoot) {
                    al.add(file);
                }
            } else if (mode == Type.GoogleDrive) {
                if (file instanceof GoogleDriveRoot) {
                    al.add(file);
                }
            } else if (mode == Type.OneDrive) {
                if (file instanceof OneDriveFileRoot) {
                    al.add(file);
                }
            }
        }
        return al;
    }

    /**
     * Saves the list as it stands, so its current positions become the saved orders.
     */
    public void flush() {
        saveDriveList(mDriveList);
    }

    /**
     * Replaces the list with a new one read from the file; unsaved in-place changes are lost, and
     * a list returned earlier by getDriveList() is no longer the one this manager holds.
     */
    public void reload() {
        mDriveList = getDriveListFromFile();
    }
}
