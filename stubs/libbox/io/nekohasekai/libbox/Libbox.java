// Stand-in for the tunnel core library io.nekohasekai.libbox (sing-box), which no registry here serves.
// Written from the app's callers; it holds only the members the app uses.
package io.nekohasekai.libbox;

import java.io.File;

public final class Libbox {
    private static SetupOptions setupOptions;

    private Libbox() {
    }

    /** Records the paths the core works in; each must name a directory that exists. */
    public static void setup(SetupOptions options) throws Exception {
        if (options == null) throw new Exception("setup: no options");
        requireDirectory("basePath", options.getBasePath());
        requireDirectory("workingPath", options.getWorkingPath());
        requireDirectory("tempPath", options.getTempPath());
        synchronized (Libbox.class) {
            setupOptions = options;
        }
    }

    public static CommandServer newCommandServer(CommandServerHandler handler, PlatformInterface platform) throws Exception {
        synchronized (Libbox.class) {
            if (setupOptions == null) throw new Exception("libbox is not set up");
        }
        if (handler == null || platform == null) throw new Exception("command server needs a handler and a platform interface");
        return new CommandServer(handler, platform);
    }

    private static void requireDirectory(String name, String path) throws Exception {
        if (path == null || path.isEmpty() || !new File(path).isDirectory()) {
            throw new Exception("setup: " + name + " is not a directory: " + path);
        }
    }
}
