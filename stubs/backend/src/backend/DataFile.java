// Stand-in for the app's backend server (which can't be had), written from the app's callers.
// The data file (nodes, notifications, latest version, hosts, per-user flags, settings), re-read when it changes.
// It holds no membership field: nothing here can make a user paid.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DataFile {
    private final Path path;
    private long loadedMtime = Long.MIN_VALUE; // modification time and size, combined
    private Map<String, Object> root;
    private byte[] downloadBytes;
    private String downloadName = "";
    private String downloadSha256 = "";
    /** Per users-key: when (ms) the stand-in first saw its "kick" flag set. */
    private final Map<String, Long> kickSeenAt = new HashMap<>();

    DataFile(Path path) throws IOException {
        this.path = path.toAbsolutePath();
        reloadIfChanged();
        if (root == null) throw new IOException("cannot read data file " + path);
    }

    /** Re-reads the file when its modification time or size changed; a broken edit keeps the last good content. */
    synchronized void reloadIfChanged() {
        try {
            long mtime = Files.getLastModifiedTime(path).toMillis() * 31 + Files.size(path);
            if (mtime == loadedMtime) return;
            Map<String, Object> fresh = Json.parseObject(Files.readString(path, StandardCharsets.UTF_8));
            String file = Json.str(Json.map(fresh.get("latestVersion")), "file");
            byte[] bytes = null;
            if (!file.isEmpty()) bytes = Files.readAllBytes(path.getParent().resolve(file));
            root = fresh;
            loadedMtime = mtime;
            downloadBytes = bytes;
            downloadName = file.isEmpty() ? "" : Path.of(file).getFileName().toString();
            downloadSha256 = bytes == null ? "" : Crypto.sha256Hex(bytes);
            long now = System.currentTimeMillis();
            Map<String, Object> users = Json.map(root.get("users"));
            kickSeenAt.keySet().removeIf(k -> !Json.bool(Json.map(users.get(k)), "kick"));
            for (String k : users.keySet()) {
                if (Json.bool(Json.map(users.get(k)), "kick")) kickSeenAt.putIfAbsent(k, now);
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("data file " + path + " not (re)loaded: " + e);
        }
    }

    synchronized long setting(String name, long def) {
        Map<String, Object> s = Json.map(root.get("settings"));
        return s.containsKey(name) ? Json.num(s, name) : def;
    }

    synchronized String configVersion() {
        String v = Json.str(root, "configVersion");
        return v.isEmpty() ? "1.0" : v;
    }

    synchronized List<Object> nodes() {
        return Json.list(root.get("nodes"));
    }

    synchronized List<Object> notifications() {
        return Json.list(root.get("notifications"));
    }

    synchronized Map<String, Object> latestVersion() {
        return Json.map(root.get("latestVersion"));
    }

    synchronized String hostsText() {
        StringBuilder b = new StringBuilder();
        for (Object line : Json.list(root.get("hosts"))) b.append(line).append('\n');
        return b.toString();
    }

    synchronized String downloadName() {
        return downloadName;
    }

    synchronized String downloadSha256() {
        return downloadSha256;
    }

    synchronized byte[] download(String name) {
        return !downloadName.isEmpty() && downloadName.equals(name) ? downloadBytes : null;
    }

    private String userKey(String uid, String username) {
        Map<String, Object> users = Json.map(root.get("users"));
        if (users.containsKey(uid)) return uid;
        if (username != null && users.containsKey(username)) return username;
        return null;
    }

    /** The user's flags (banned, bannedUntil, banReason, kick, uploadBytes, downloadBytes, totalBytesLimit). */
    synchronized Map<String, Object> userFlags(String uid, String username) {
        String key = userKey(uid, username);
        return key == null ? Json.obj() : Json.map(Json.map(root.get("users")).get(key));
    }

    /** When (ms) the user's kick flag was first seen set, or 0. */
    synchronized long kickAt(String uid, String username) {
        String key = userKey(uid, username);
        Long at = key == null ? null : kickSeenAt.get(key);
        return at == null ? 0 : at;
    }
}
