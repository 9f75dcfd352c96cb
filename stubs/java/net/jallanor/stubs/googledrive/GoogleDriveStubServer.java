package net.jallanor.stubs.googledrive;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the Google Drive v3 REST API, which cannot be reached here. On a loopback port it
 * serves the calls GoogleDriveClient makes through the Drive client library (point
 * GoogleDriveClient.sRootUrl at getRootUrl()):
 * files.list with q "'ID' in parents and trashed=false", files.get (metadata, or the content with
 * alt=media), files.create (metadata), files.update (metadata, or the content with
 * uploadType=media) and files.delete (a folder with its contents). Files are kept in memory; the
 * ID "root" names the root folder. Sign-in and tokens are the device's: any Bearer token is taken.
 */
public class GoogleDriveStubServer {

    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static final Pattern LIST_QUERY = Pattern.compile("'([^']+)' in parents and trashed=false");
    private static final Pattern FILE_PATH = Pattern.compile("(?:/upload|/download)?/drive/v3/files(?:/([^/]+))?");

    private static class Item {
        String id;
        String name;
        String mimeType;
        String parent;
        byte[] content = new byte[0];
    }

    private final Map<String, Item> mItems = new LinkedHashMap<>();
    private final String mRootId;
    private int mLastId;
    private HttpServer mServer;

    public GoogleDriveStubServer() {
        mRootId = add("My Drive", FOLDER, null).id;
    }

    public void start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getRootUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private Item add(String name, String mimeType, String parent) {
        Item item = new Item();
        item.id = "f" + (++mLastId);
        item.name = name;
        item.mimeType = mimeType;
        item.parent = parent;
        mItems.put(item.id, item);
        return item;
    }

    private Item find(String id) {
        return mItems.get("root".equals(id) ? mRootId : id);
    }

    private JsonObject toJson(Item item) {
        JsonObject json = new JsonObject();
        json.addProperty("kind", "drive#file");
        json.addProperty("id", item.id);
        json.addProperty("name", item.name);
        json.addProperty("mimeType", item.mimeType);
        JsonArray parents = new JsonArray();
        if (item.parent != null) {
            parents.add(item.parent);
        }
        json.add("parents", parents);
        json.addProperty("webViewLink", getRootUrl() + (FOLDER.equals(item.mimeType) ? "drive/folders/" + item.id : "file/d/" + item.id + "/view"));
        return json;
    }

    private void delete(Item item) {
        mItems.remove(item.id);
        for (Item child : new ArrayList<>(mItems.values())) {
            if (item.id.equals(child.parent)) {
                delete(child);
            }
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (method == null) {
            method = exchange.getRequestMethod();
        }
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);

        String path = exchange.getRequestURI().getPath();
        boolean upload = path.startsWith("/upload/");
        Matcher fileMatcher = FILE_PATH.matcher(path);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            error(exchange, 401, "Login Required.");
            return;
        }
        if (!fileMatcher.matches()) {
            error(exchange, 404, "Not Found");
            return;
        }
        String id = fileMatcher.group(1);
        if (id == null) {
            if (method.equals("GET")) {
                // files.list: the children of one folder.
                Matcher q = LIST_QUERY.matcher(query.getOrDefault("q", ""));
                Item folder = q.matches() ? find(q.group(1)) : null;
                if (folder == null) {
                    error(exchange, 400, "Invalid Value");
                    return;
                }
                JsonArray files = new JsonArray();
                for (Item item : mItems.values()) {
                    if (folder.id.equals(item.parent)) {
                        files.add(toJson(item));
                    }
                }
                JsonObject list = new JsonObject();
                list.addProperty("kind", "drive#fileList");
                list.add("files", files);
                json(exchange, 200, list);
            } else if (method.equals("POST") && !upload) {
                // files.create with metadata only: an empty file or a folder.
                JsonObject metadata = JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
                Item parent = find(metadata.has("parents") ? metadata.getAsJsonArray("parents").get(0).getAsString() : "root");
                if (parent == null || !FOLDER.equals(parent.mimeType)) {
                    error(exchange, 404, "File not found.");
                    return;
                }
                String mimeType = metadata.has("mimeType") ? metadata.get("mimeType").getAsString() : "application/octet-stream";
                json(exchange, 200, toJson(add(metadata.get("name").getAsString(), mimeType, parent.id)));
            } else {
                error(exchange, 405, "Method Not Allowed");
            }
            return;
        }
        Item item = find(id);
        if (item == null) {
            error(exchange, 404, "File not found: " + id + ".");
        } else if (method.equals("GET") && "media".equals(query.get("alt"))) {
            exchange.getResponseHeaders().set("Content-Type", item.mimeType);
            send(exchange, 200, item.content);
        } else if (method.equals("GET")) {
            json(exchange, 200, toJson(item));
        } else if (method.equals("PATCH") && upload) {
            // files.update with uploadType=media: the body is the new content.
            item.content = body.toByteArray();
            json(exchange, 200, toJson(item));
        } else if (method.equals("PATCH")) {
            JsonObject metadata = JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
            if (metadata.has("name")) {
                item.name = metadata.get("name").getAsString();
            }
            json(exchange, 200, toJson(item));
        } else if (method.equals("DELETE")) {
            delete(item);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        } else {
            error(exchange, 405, "Method Not Allowed");
        }
    }

    private void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject json = new JsonObject();
        json.add("error", error);
        json(exchange, code, json);
    }

    private void json(HttpExchange exchange, int code, JsonObject json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(exchange, code, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int code, byte[] data) throws IOException {
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
