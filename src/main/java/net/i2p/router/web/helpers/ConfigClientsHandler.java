/*
 * Handles the plugins page's submissions once FormHandler has checked the method and the nonce;
 * processForm picks the operation by matching the submitted action against the button labels.
 * Installs and updates read a whole plugin file into memory and extract its zip into a temporary
 * folder inside the router folder. They check its plugin.config and only then move the folder to
 * plugins/NAME. Startup choices live in plugins.config. ConfigClientsHelper lists the plugins and
 * names every path, so both classes share one folder layout.
 */
package net.i2p.router.web.helpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.i2p.router.web.FormHandler;
import net.i2p.router.web.UpdateHandler;

/**
 * The plugins page's forms: install from a URL or a file, update all, run at startup, delete.
 */
public class ConfigClientsHandler extends FormHandler {
    /**
     * Delete buttons send "Delete NAME" as their action, so this prefix marks them and the rest is
     * the plugin name.
     */
    private static final String DELETE = "Delete ";

    @Override
    protected void processForm() {
        // Each branch reports through addFormError or addFormNotice; an unknown action is echoed
        // back as an error, which getAllMessages escapes.
        if (_action.equals(_t("Install Plugin"))) {
            String url = getSetting("pluginURL");
            // A missing or blank URL is reported before the install switch is consulted.
            if (url == null || url.trim().isEmpty())
                addFormError(_t("No plugin URL was given"));
            else if (checkInstallEnabled())
                installFrom(url.trim());
        } else if (_action.equals(_t("Install Plugin from File"))) {
            installFromFile();
        } else if (_action.equals(_t("Update All Installed Plugins"))) {
            updateAll();
        } else if (_action.equals(_t("Save Plugin Configuration"))) {
            saveStartup();
        } else if (_action.startsWith(DELETE)) {
            delete(_action.substring(DELETE.length()));
        } else {
            addFormError(_t("Unsupported action: {0}", _action));
        }
    }

    /** The first value of a field of the form. */
    private String getSetting(String name) {
        String[] vals = _settings != null ? _settings.get(name) : null;
        // Only the first value of a repeated field is used; a missing field or an empty array
        // gives null, which saveStartup takes as an unchecked box.
        return vals != null && vals.length > 0 ? vals[0] : null;
    }

    private boolean checkInstallEnabled() {
        if (ConfigClientsHelper.isEnabled(_context, "routerconsole.enablePluginInstall"))
            return true;
        addFormError(_t("Plugin installation is disabled"));
        return false;
    }

    private void installFrom(String url) {
        try {
            // No skip version is passed, so the plugin is installed again even when that same
            // version is already present.
            report(install(UpdateHandler.download(url), null));
        } catch (IOException ioe) {
            addFormError(_t("Cannot install the plugin from {0}: ", url) + ioe.getMessage());
        }
    }

    private void installFromFile() {
        try {
            // Without a request wrapper or an uploaded part, the same "no file" error is given.
            InputStream in = _requestWrapper != null ? _requestWrapper.getInputStream("pluginFile") : null;
            if (in == null) {
                addFormError(_t("No plugin file was chosen"));
                return;
            }
            // The install switch is checked only after an upload is found, so a missing file is
            // reported first.
            if (!checkInstallEnabled())
                return;
            try (InputStream file = in) {
                // The whole upload is read into memory, because zipOf needs the bytes at fixed
                // offsets to find the embedded zip.
                report(install(file.readAllBytes(), null));
            }
        } catch (IOException ioe) {
            addFormError(_t("Cannot install the plugin file: ") + ioe.getMessage());
        }
    }

    private void report(Properties cfg) {
        // A plugin.config lacking a name or a version never gets here, because install throws
        // first.
        addFormNotice(_t("Installed {0}", cfg.getProperty("name") + ' ' + cfg.getProperty("version")));
    }

    private void updateAll() {
        if (!ConfigClientsHelper.isEnabled(_context, "routerconsole.enablePluginUpdate")) {
            addFormError(_t("Plugin updates are disabled"));
            return;
        }
        // Plugins are updated one at a time in name order; a failure is recorded and the loop goes
        // on to the next plugin.
        for (String name : ConfigClientsHelper.listPlugins(_context)) {
            Properties old = ConfigClientsHelper.readConfig(ConfigClientsHelper.pluginConfig(_context, name));
            String url = old.getProperty("updateURL");
            // A plugin with no updateURL in its plugin.config is skipped without a message.
            if (url == null || url.trim().isEmpty())
                continue;
            String version = old.getProperty("version");
            try {
                // Passing the installed version makes install leave the folder alone when the
                // download has that same version, which is then reported as current; got always
                // has a version, or install would have thrown.
                Properties got = install(UpdateHandler.download(url.trim()), version);
                if (got.getProperty("version").equals(version))
                    addFormNotice(_t("{0} is current", name + ' ' + version));
                else
                    addFormNotice(_t("Updated {0}", name + " to " + got.getProperty("version")));
            } catch (IOException ioe) {
                addFormError(_t("Cannot update {0}: ", name) + ioe.getMessage());
            }
        }
    }

    private void saveStartup() {
        Properties startup = ConfigClientsHelper.readConfig(ConfigClientsHelper.pluginsConfigFile(_context));
        for (String name : ConfigClientsHelper.listPlugins(_context)) {
            String key = ConfigClientsHelper.startKey(name);
            // Every listed plugin gets an explicit "true" or "false": a checkbox sends its field
            // only when checked, so an absent field means off. Keys of plugins that are no longer
            // installed stay as they were.
            startup.setProperty(key, Boolean.toString(getSetting(key) != null));
        }
        try {
            // plugins.config is rewritten whole from the merged settings.
            ConfigClientsHelper.writePluginsConfig(_context, startup);
            addFormNotice(_t("Plugin configuration saved"));
        } catch (IOException ioe) {
            addFormError(_t("Cannot save the plugin configuration: ") + ioe.getMessage());
        }
    }

    private void delete(String name) {
        // only a listed plugin, so that no other folder can be named
        if (!ConfigClientsHelper.listPlugins(_context).contains(name)) {
            addFormError(_t("No plugin {0} is installed", name));
            return;
        }
        Properties startup = ConfigClientsHelper.readConfig(ConfigClientsHelper.pluginsConfigFile(_context));
        try {
            // The folder is removed first; only if that succeeds is the startup key dropped, and
            // plugins.config is rewritten only when it held that key.
            deleteAll(new File(ConfigClientsHelper.pluginsDir(_context), name).toPath());
            if (startup.remove(ConfigClientsHelper.startKey(name)) != null)
                ConfigClientsHelper.writePluginsConfig(_context, startup);
            addFormNotice(_t("Deleted {0}", name));
        } catch (IOException ioe) {
            addFormError(_t("Cannot delete {0}: ", name) + ioe.getMessage());
        }
    }

    /**
     * Unpacks an su3 or xpi2p plugin file into plugins/NAME, replacing an older install, unless
     * its version is skipVersion; returns its plugin.config. On any error nothing is installed.
     * Signatures are not checked: the project holds no signer keys.
     */
    private Properties install(byte[] data, String skipVersion) throws IOException {
        File pluginsDir = ConfigClientsHelper.pluginsDir(_context);
        // mkdirs also creates a missing router folder, which createTempDirectory below needs, and
        // plugins/ must exist for the final move.
        pluginsDir.mkdirs();
        // unpacked beside plugins/, so that a half-done install is never listed
        Path tmp = Files.createTempDirectory(_context.getRouterDir().toPath(), "plugin");
        try {
            unzip(zipOf(data), tmp);
            // A zip without plugin.config gives empty settings, which the name check below
            // rejects.
            Properties cfg = ConfigClientsHelper.readConfig(tmp.resolve("plugin.config").toFile());
            String name = cfg.getProperty("name");
            String version = cfg.getProperty("version");
            if (name == null || version == null)
                throw new IOException(_t("its plugin.config lacks a name or a version"));
            // The name must be one path element: "foo" passes, while "" or ".." is rejected, and
            // so is "a/b", whose getName is "b", since it would place or replace a folder outside
            // plugins/.
            if (name.isEmpty() || name.equals(".") || name.equals("..") || !new File(name).getName().equals(name))
                throw new IOException(_t("bad plugin name {0}", name));
            // With a matching skipVersion nothing is moved and the finally clause deletes the
            // extracted copy; the returned config still describes the downloaded file.
            if (!version.equals(skipVersion)) {
                Path dest = new File(pluginsDir, name).toPath();
                // The old install is removed first because Files.move fails when the target
                // already exists.
                deleteAll(dest);
                // Files.move can move a non-empty folder only by renaming it, so the temporary
                // folder is kept in the router folder, beside plugins/.
                Files.move(tmp, dest);
            }
            return cfg;
        } finally {
            // After a successful move tmp no longer exists and deleteAll returns at once;
            // otherwise it removes everything extracted.
            deleteAll(tmp);
        }
    }

    /** The zip inside an su3 or xpi2p file. */
    private InputStream zipOf(byte[] d) throws IOException {
        // An su3 file is recognised by its six-byte ASCII magic and must be at least 40 bytes
        // long, since the zip never starts before offset 40.
        if (d.length >= 40 && new String(d, 0, 6, StandardCharsets.US_ASCII).equals("I2Psu3")) {
            if (d[25] != 0)
                throw new IOException(_t("the su3 file holds no zip"));
            // Masking with 0xff reads the two bytes as unsigned 0 to 255, so start lies between 40
            // and 550; e.g. bytes of 16 and 40 give 96.
            int start = 40 + (d[13] & 0xff) + (d[15] & 0xff);
            // ByteBuffer reads big-endian by default, so len is the eight bytes at offsets 16 to
            // 23, most significant first.
            long len = ByteBuffer.wrap(d, 16, 8).getLong();
            // start + len is computed as a long, so it cannot overflow, and the bounds are tested
            // before the cast to int, so the stream never reaches past the array.
            if (len < 0 || start + len > d.length)
                throw new IOException(_t("the su3 file is cut short"));
            return new ByteArrayInputStream(d, start, (int) len);
        }
        // xpi2p: a 40-byte signature and a 16-byte version, then the zip
        if (d.length > 60 && d[56] == 'P' && d[57] == 'K')
            return new ByteArrayInputStream(d, 56, d.length - 56);
        throw new IOException(_t("it is not an su3 or xpi2p plugin file"));
    }

    private void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // normalize folds an entry such as "a/../../x" to a path outside dir, which
                // startsWith then catches; an absolute entry name resolves to itself and fails the
                // same test.
                Path to = dir.resolve(e.getName()).normalize();
                if (!to.startsWith(dir))
                    throw new IOException(_t("entry {0} lies outside the plugin folder", e.getName()));
                if (e.isDirectory()) {
                    Files.createDirectories(to);
                } else {
                    // Parent folders are created here because a zip may list a file without
                    // entries for its folders.
                    Files.createDirectories(to.getParent());
                    // REPLACE_EXISTING lets a later entry with the same name overwrite an earlier
                    // one; the copy reads only up to the end of the current entry.
                    Files.copy(zip, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void deleteAll(Path path) throws IOException {
        if (!Files.exists(path))
            return;
        try (Stream<Path> all = Files.walk(path)) {
            // Sorting in reverse puts every path before its parent, e.g. x/lib/a.jar before x/lib,
            // so each folder is already empty when it is deleted.
            for (Path p : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator)
                Files.delete(p);
        }
    }
}
