/*
 * STAND-IN: the router that the console runs inside is a host program that this project does not
 * rebuild. This plain stand-in gives the pages what they ask of it: a version, an uptime, the local
 * tunnels as listed in tunnels.txt in the router dir, and a status that records a reseed, restart
 * or shutdown request. It neither reseeds, restarts nor stops, and builds no tunnels.
 */
package net.i2p.router;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.i2p.I2PAppContext;

public class RouterContext extends I2PAppContext {
    public static final String VERSION = "2.10.0";

    private static RouterContext _router;

    private final long _started = System.currentTimeMillis();
    private volatile String _status = "Running";

    /** The one router of this JVM, whatever the id; made on the first call, and then global. */
    public static RouterContext getContext(String contextId) {
        synchronized (I2PAppContext.class) {
            if (_router == null) {
                _router = new RouterContext();
                _globalAppContext = _router;
            }
            return _router;
        }
    }

    private RouterContext() {}

    public long getUptime() {
        return System.currentTimeMillis() - _started;
    }

    /** The local tunnels, each the peer hashes of its hops, read anew from tunnels.txt. */
    public List<List<String>> getTunnels() {
        List<List<String>> tunnels = new ArrayList<>();
        File f = new File(getRouterDir(), "tunnels.txt");
        if (!f.exists())
            return tunnels;
        try {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#"))
                    tunnels.add(Arrays.asList(line.split("\\s+")));
            }
        } catch (IOException ioe) {
            System.err.println("Cannot read " + f + ": " + ioe);
        }
        return tunnels;
    }

    public String getStatus() {
        return _status;
    }

    public void reseed() {
        _status = "Reseeding";
    }

    public void shutdown(boolean restart) {
        _status = restart ? "Restart in progress" : "Shutdown in progress";
    }
}
