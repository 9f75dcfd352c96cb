/*
 * Represents one OneDrive drive item through the Microsoft Graph items endpoint, addressed by its
 * item ID. Each operation starts an anonymous OneDriveClient.Task. Its call() sends Graph requests
 * through the shared OneDriveClient, which supplies and renews the access token, and success() or
 * failed() then runs on the starting thread's looper. Item state comes from Graph JSON through
 * set(), which both the JSON constructor and rename use. Parents are fetched by ID from the server
 * rather than remembered.
 */
package net.jallanor.fileexplore.lib;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * A file or folder (drive item) on OneDrive. Every operation is a Graph request made off the UI
 * thread (see OneDriveClient.Task).
 */
public class OneDriveFile extends FileEx {

    private OneDriveClient mClient;
    private String mId;
    String mName;
    /**
     * True for items whose JSON has a folder facet; the ID-only constructor assumes a folder.
     */
    private boolean mFolder;
    /**
     * Null when the item JSON lacks webUrl, and for items built from an ID alone; getFullPath
     * returns it as is.
     */
    private String mWebUrl;
    /**
     * Parent item ID taken from parentReference; null makes getParentFolder fail.
     */
    private String mParentId;

    /**
     * A folder known by its id alone.
     */
    OneDriveFile(OneDriveClient client, String id, String name) {
        mClient = client;
        mId = id;
        mName = name;
        // mWebUrl and mParentId stay null here, so for such an item getFullPath returns null and
        // getParentFolder fails.
        mFolder = true;
    }

    private OneDriveFile(OneDriveClient client, JSONObject item) throws Exception {
        mClient = client;
        set(item);
    }

    private void set(JSONObject item) throws Exception {
        // getString throws when id or name is missing, which fails whichever task parsed the
        // response.
        mId = item.getString("id");
        mName = item.getString("name");
        // Only the presence of the folder facet is read, not its contents.
        mFolder = item.has("folder");
        mWebUrl = item.optString("webUrl", null);
        JSONObject parent = item.optJSONObject("parentReference");
        // optString(key, null) gives null when parentReference has no id, which getParentFolder
        // treats as having no parent.
        mParentId = parent == null ? null : parent.optString("id", null);
    }

    private String url(String tail) {
        // For example, mId "ABC" with tail "/children" gives GRAPH_URL +
        // "me/drive/items/ABC/children"; an empty tail addresses the item itself.
        return OneDriveConfig.GRAPH_URL + "me/drive/items/" + mId + tail;
    }

    public OneDriveClient getOneDrive2Client() {
        return mClient;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * The item's web URL (webUrl).
     */
    @Override
    public String getFullPath() {
        return mWebUrl;
    }

    @Override
    public boolean isFolder() {
        return mFolder;
    }

    @Override
    public void getList(final OnFileExGetListListener listener) {
        new OneDriveClient.Task() {
            ArrayList<FileEx> mList = new ArrayList<>();

            @Override
            void call() throws Exception {
                // Long lists come in pages, each naming the next.
                String next = url("/children");
                while (next != null) {
                    // nextLink is a complete URL, so it goes to json() unchanged.
                    JSONObject page = mClient.json("GET", next, null);
                    JSONArray items = page.getJSONArray("value");
                    for (int i = 0; i < items.length(); i++) {
                        // Each child is parsed by set(), so one child missing id or name fails the
                        // whole listing.
                        mList.add(new OneDriveFile(mClient, items.getJSONObject(i)));
                    }
                    // The last page has no nextLink, which sets next to null and ends the loop.
                    next = page.optString("@odata.nextLink", null);
                }
            }

            @Override
            void success() {
                listener.onFileExGetListSuccess(OneDriveFile.this, mList);
            }

            @Override
            void failed() {
                listener.onFileExGetListFailed(OneDriveFile.this);
            }
        }.start();
    }

    @Override
    public void createFolder(final String name, final OnFileExCreateListener listener) {
        new OneDriveClient.Task() {
            OneDriveFile mCreated;

            @Override
            void call() throws Exception {
                // The empty folder object makes Graph create a folder rather than a file.
                JSONObject item = new JSONObject().put("name", name).put("folder", new JSONObject());
                // The response is the new item, parsed into mCreated for success().
                mCreated = new OneDriveFile(mClient, mClient.json("POST", url("/children"), item));
            }

            @Override
            void success() {
                listener.onSuccess(OneDriveFile.this, mCreated);
            }

            @Override
            void failed() {
                listener.onFailed(OneDriveFile.this);
            }
        }.start();
    }

    /**
     * Uploads an empty file named name into this folder; parent is passed back to the listener.
     */
    @Override
    public void createFile(final FileEx parent, final String name, final OnFileExCreateListener listener) {
        new OneDriveClient.Task() {
            OneDriveFile mCreated;

            @Override
            void call() throws Exception {
                // URLEncoder turns spaces into "+", which a URL path would keep as a literal plus,
                // so it is swapped for %20. For example, "my notes.txt" gives
                // ":/my%20notes.txt:/content" after this folder's item URL.
                String path = ":/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20") + ":/content";
                // Uses request() rather than json() because the body is raw bytes. The empty array
                // makes an empty file, and the reply is the created item's JSON.
                byte[] item = mClient.request("PUT", url(path), "application/octet-stream", new byte[0]);
                mCreated = new OneDriveFile(mClient, new JSONObject(new String(item, "UTF-8")));
            }

            @Override
            void success() {
                listener.onSuccess(parent, mCreated);
            }

            @Override
            void failed() {
                listener.onFailed(parent);
            }
        }.start();
    }

    /**
     * Sends the PATCH inside a JSON batch (POST), since HttpURLConnection of a plain JVM refuses
     * the PATCH method.
     */
    @Override
    public void rename(final String name, final OnFileExListener listener) {
        new OneDriveClient.Task() {
            @Override
            void call() throws Exception {
                // A batch of one request with id "1"; its URL is relative to the Graph version
                // root, so GRAPH_URL is not prefixed.
                JSONObject patch = new JSONObject().put("id", "1").put("method", "PATCH").put("url", "/me/drive/items/" + mId)
                        .put("headers", new JSONObject().put("Content-Type", "application/json"))
                        .put("body", new JSONObject().put("name", name));
                JSONObject batch = new JSONObject().put("requests", new JSONArray().put(patch));
                JSONObject response = mClient.json("POST", OneDriveConfig.GRAPH_URL + "$batch", batch)
                        .getJSONArray("responses").getJSONObject(0);
                // The outer POST can succeed while the inner PATCH fails, and send() checks only
                // the outer status, so the inner status is checked here.
                if (response.getInt("status") >= 300) {
                    throw new Exception("rename: " + response.getInt("status"));
                }
                set(response.getJSONObject("body"));
            }

            @Override
            void success() {
                listener.onSuccess(OneDriveFile.this);
            }

            @Override
            void failed() {
                listener.onFailed(OneDriveFile.this);
            }
        }.start();
    }

    @Override
    public void delete(final OnFileExListener listener) {
        new OneDriveClient.Task() {
            @Override
            void call() throws Exception {
                // Any status of 300 or more makes send() throw, so failed() runs; the reply body
                // is not read.
                mClient.request("DELETE", url(""), null, null);
            }

            @Override
            void success() {
                listener.onSuccess(OneDriveFile.this);
            }

            @Override
            void failed() {
                listener.onFailed(OneDriveFile.this);
            }
        }.start();
    }

    @Override
    public void read(final OnFileExReadListener listener) {
        new OneDriveClient.Task() {
            byte[] mData;

            @Override
            void call() throws Exception {
                // The whole content arrives as the response body and is held in memory.
                mData = mClient.request("GET", url("/content"), null, null);
            }

            @Override
            void success() {
                listener.onReadSuccess(OneDriveFile.this, mData);
            }

            @Override
            void failed() {
                listener.onReadFailed(OneDriveFile.this);
            }
        }.start();
    }

    @Override
    public void write(final byte[] data, final OnFileExWriteListener listener) {
        new OneDriveClient.Task() {
            @Override
            void call() throws Exception {
                // Replaces the item's content with data in one PUT. The returned item JSON is not
                // read, so this object's fields stay as they were.
                mClient.request("PUT", url("/content"), "application/octet-stream", data);
            }

            @Override
            void success() {
                listener.onWriteSuccess(OneDriveFile.this);
            }

            @Override
            void failed() {
                listener.onWriteFailed(OneDriveFile.this);
            }
        }.start();
    }

    /**
     * Gets the folder holding this item; the root has none.
     */
    @Override
    public void getParentFolder(final OnFileExListener listener) {
        new OneDriveClient.Task() {
            OneDriveFile mParent;

            @Override
            void call() throws Exception {
                // The root and items built from an ID alone have no parent ID, and throwing routes
                // them to failed().
                if (mParentId == null) {
                    throw new Exception("no parent: " + mName);
                }
                // Each call fetches the parent anew and returns a new object, not one shared with
                // an earlier listing.
                mParent = new OneDriveFile(mClient, mClient.json("GET", OneDriveConfig.GRAPH_URL + "me/drive/items/" + mParentId, null));
            }

            @Override
            void success() {
                listener.onSuccess(mParent);
            }

            @Override
            void failed() {
                // Failure passes this item, not a parent, to the listener.
                listener.onFailed(OneDriveFile.this);
            }
        }.start();
    }
}
