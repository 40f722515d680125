/*
 * Holds one JVM-wide context with the router's base folder, its router folder and the settings
 * loaded from router.config in the router folder. getGlobalContext creates it on first call. The
 * constructor resolves both folders from system properties and reads the file once, so later edits
 * on disk are not seen. Getters read the in-memory Properties. saveConfig changes that same object
 * and rewrites the whole file, so the file it writes also holds every setting loaded at startup.
 */
package net.i2p;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The application context: where the router's files are and the settings of router.config.
 */
public class I2PAppContext {
    /** The context of this JVM; a subclass such as the router's may take its place. */
    protected static I2PAppContext _globalAppContext;

    private final File _baseDir;
    private final File _routerDir;
    private final Properties _config = new Properties();

    /**
     * Synchronized so that callers arriving together on the first call share one instance instead
     * of each building their own.
     */
    public static synchronized I2PAppContext getGlobalContext() {
        if (_globalAppContext == null)
            _globalAppContext = new I2PAppContext();
        return _globalAppContext;
    }

    protected I2PAppContext() {
        // With no i2p.dir.base the working folder is the base, and with no i2p.dir.router the
        // router folder is the base folder itself.
        _baseDir = new File(System.getProperty("i2p.dir.base", System.getProperty("user.dir")));
        _routerDir = new File(System.getProperty("i2p.dir.router", _baseDir.getPath()));
        File cfg = new File(_routerDir, "router.config");
        if (cfg.exists()) {
            try (Reader in = Files.newBufferedReader(cfg.toPath(), StandardCharsets.UTF_8)) {
                _config.load(in);
            } catch (IOException ioe) {
                // A read failure is only logged and the context stays usable; getters then give
                // null or their default for any setting that was not loaded.
                System.err.println("Cannot read " + cfg + ": " + ioe);
            }
        }
    }

    public File getBaseDir() {
        return _baseDir;
    }

    public File getRouterDir() {
        return _routerDir;
    }

    public String getProperty(String name) {
        return _config.getProperty(name);
    }

    public String getProperty(String name, String defaultValue) {
        return _config.getProperty(name, defaultValue);
    }

    /**
     * Only "true", in any letter case, gives true; a missing setting gives false.
     */
    public boolean getBooleanProperty(String name) {
        return Boolean.parseBoolean(_config.getProperty(name));
    }

    /** Sets one setting and writes router.config. */
    public synchronized void saveConfig(String name, String value) {
        _config.setProperty(name, value);
        // The router folder may not exist yet when no router.config was found; creating it lets
        // the writer open the file.
        _routerDir.mkdirs();
        try (Writer out = Files.newBufferedWriter(new File(_routerDir, "router.config").toPath(),
                                                  StandardCharsets.UTF_8)) {
            _config.store(out, null);
        } catch (IOException ioe) {
            // The new value stays in memory even when the write fails, so getters return it until
            // the JVM stops.
            System.err.println("Cannot write router.config: " + ioe);
        }
    }
}
