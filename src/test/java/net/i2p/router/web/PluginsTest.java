/*
 * Exercises the plugin section of /configplugins the way a browser would. Each test starts with no
 * plugins and no plugins.config. It builds plugin files in memory as su3 or xpi2p wrappers around
 * a zip, serves them through SERVED, and posts the page's forms with the form nonce of the last
 * page seen. Results are read back from the returned HTML and from files under DIR.
 */
package net.i2p.router.web;

import static net.i2p.router.web.ConsoleTestServer.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;

import net.i2p.I2PAppContext;

/** The plugin jobs of the config page, driven through its forms. */
public class PluginsTest {
    private static final File PLUGINS = new File(DIR, "plugins");
    private static final File STARTUP = new File(DIR, "plugins.config");
    private final Browser _browser = new Browser();
    /**
     * The last page the console returned; submit takes its form nonce from here and then replaces
     * it with the response.
     */
    private String _html;

    @Before
    public void noPlugins() throws Exception {
        if (PLUGINS.exists()) {
            try (var all = Files.walk(PLUGINS.toPath())) {
                // Reverse order visits children before their folders, so each folder is empty by
                // the time it is deleted.
                all.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        STARTUP.delete();
        _html = _browser.get("/configplugins");
    }

    /** A zip holding plugin.config with these lines, and the extra entry when given. */
    private static byte[] zip(String config, String extraEntry) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buf)) {
            zip.putNextEntry(new ZipEntry("plugin.config"));
            zip.write(config.getBytes(StandardCharsets.UTF_8));
            // Without an extra entry the zip holds lib/plugin.jar, which
            // installsSu3AndXpi2pFromAURL looks for after install.
            zip.putNextEntry(new ZipEntry(extraEntry != null ? extraEntry : "lib/plugin.jar"));
            zip.write(1);
        }
        return buf.toByteArray();
    }

    private static byte[] su3(byte[] zip) {
        byte[] version = "1".getBytes(StandardCharsets.US_ASCII), signer = "test".getBytes(StandardCharsets.US_ASCII);
        // Sized for a 40-byte header, the version, the signer, the zip and 64 trailing zero bytes;
        // a 200-byte zip gives 40 + 1 + 4 + 200 + 64 = 309 bytes.
        ByteBuffer b = ByteBuffer.allocate(40 + version.length + signer.length + zip.length + 64);
        // After the I2Psu3 prefix, byte 13 holds the version length, byte 15 the signer length,
        // bytes 16 to 23 the zip length, and byte 25 is zero. These absolute puts leave the
        // position alone until position(40).
        b.put("I2Psu3".getBytes(StandardCharsets.US_ASCII)).put(13, (byte) version.length).put(15, (byte) signer.length);
        b.putLong(16, zip.length).put(25, (byte) 0).position(40);
        return b.put(version).put(signer).put(zip).array();
    }

    private static byte[] xpi2p(byte[] zip) {
        // The zip is placed after 56 zero bytes.
        return ByteBuffer.allocate(56 + zip.length).position(56).put(zip).array();
    }

    /**
     * updateURL is written only when given, and the description reads "The <name> plugin", which
     * the listing test expects.
     */
    private static byte[] plugin(String name, String version, String updateURL) throws Exception {
        return su3(zip("name=" + name + "\nversion=" + version + "\ndescription=The " + name + " plugin\n" +
                       (updateURL != null ? "updateURL=" + updateURL + "\n" : ""), null));
    }

    /** Posts a form of the page with the nonce the last page carried. */
    private String submit(String... pairs) throws Exception {
        String[] all = new String[pairs.length + 2];
        all[0] = "nonce";
        // If the last page had no nonce field, find returns null and URL-encoding it throws.
        all[1] = find("name=nonce value=\"(\\d+)\"", _html);
        System.arraycopy(pairs, 0, all, 2, pairs.length);
        // The response becomes _html, so the next submit uses its nonce.
        return _html = _browser.post("/configplugins", all);
    }

    private String installFromURL(String path, byte[] file) throws Exception {
        SERVED.put(path, file);
        return submit("action", "Install Plugin", "pluginURL", fileURL(path));
    }

    private static String version(String name, String html) {
        return find("<tr><td>" + name + "</td><td>([^<]*)</td>", html);
    }

    @Test
    public void listsPluginsAndHonoursTheSwitches() throws Exception {
        assertTrue(_html.contains("No plugins are installed."));
        installFromURL("/listed.su3", plugin("listed", "1.2", null));
        assertTrue(_html.contains("<tr><td>listed</td><td>1.2</td><td>The listed plugin</td>"));
        assertTrue(_html.contains("name=\"plugin.listed.startOnLoad\" checked"));
        assertTrue(_html.contains("value=\"Delete listed\""));
        I2PAppContext ctx = I2PAppContext.getGlobalContext();
        // The switches are saved in the JVM-wide context, so the finally block restores them for
        // the other tests.
        try {
            ctx.saveConfig("routerconsole.enablePluginInstall", "false");
            assertTrue(installFromURL("/other.su3", plugin("other", "1", null)).contains("Plugin installation is disabled"));
            // With installs switched off, the URL field is gone from the page.
            assertFalse(_html.contains("name=\"pluginURL\""));
            ctx.saveConfig("routerconsole.enablePluginUpdate", "false");
            assertTrue(submit("action", "Update All Installed Plugins").contains("Plugin updates are disabled"));
            assertFalse(_html.contains("id=pluginconfig"));
            ctx.saveConfig("routerconsole.showPlugins", "false");
            assertFalse(_browser.get("/configplugins").contains("Plugin Installation"));
        } finally {
            ctx.saveConfig("routerconsole.enablePluginInstall", "true");
            ctx.saveConfig("routerconsole.enablePluginUpdate", "true");
            ctx.saveConfig("routerconsole.showPlugins", "true");
        }
        assertFalse(new File(PLUGINS, "other").exists());
    }

    @Test
    public void installsSu3AndXpi2pFromAURL() throws Exception {
        assertTrue(installFromURL("/alpha.su3", plugin("alpha", "1.0", null)).contains("Installed alpha 1.0"));
        // beta carries console/index.html in place of lib/plugin.jar, which is checked below.
        byte[] beta = zip("name=beta\nversion=0.5\n", "console/index.html");
        assertTrue(installFromURL("/beta.xpi2p", xpi2p(beta)).contains("Installed beta 0.5"));
        assertTrue(new File(PLUGINS, "alpha/lib/plugin.jar").isFile());
        assertTrue(new File(PLUGINS, "beta/console/index.html").isFile());
        assertEquals("0.5", version("beta", _html));
    }

    @Test
    public void refusesWhatIsNoPlugin() throws Exception {
        // A URL of a single space counts as no URL given.
        assertTrue(submit("action", "Install Plugin", "pluginURL", " ").contains("No plugin URL was given"));
        int closedPort;
        // Binding port 0 and then closing the socket gives a port that nothing should be listening
        // on, so the download fails.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        assertTrue(submit("action", "Install Plugin", "pluginURL", "http://127.0.0.1:" + closedPort + "/p.su3")
                   .contains("Cannot install the plugin from"));
        // 100 zero bytes match neither wrapper.
        assertTrue(installFromURL("/text.su3", new byte[100]).contains("not an su3 or xpi2p plugin file"));
        assertTrue(installFromURL("/noversion.su3", su3(zip("name=nov\n", null))).contains("lacks a name or a version"));
        // A name containing .. is refused.
        assertTrue(installFromURL("/badname.su3", su3(zip("name=../up\nversion=1\n", null))).contains("bad plugin name"));
        // An entry path that climbs out of the plugin folder is refused.
        assertTrue(installFromURL("/slip.su3", su3(zip("name=slip\nversion=1\n", "../../escaped.txt")))
                   .contains("lies outside the plugin folder"));
        assertFalse(new File(DIR.getParentFile(), "escaped.txt").exists());
        // None of the refused files left a plugin in the listing.
        assertTrue(_html.contains("No plugins are installed."));
    }

    @Test
    public void installsFromAFile() throws Exception {
        // One nonce serves both posts. The second still passes because the nonce of the page one
        // load earlier counts, as checksTheFormNonce shows.
        String nonce = find("name=nonce value=\"(\\d+)\"", _html);
        // A null file posts an empty filename, which the console reads as no file chosen.
        assertTrue(_browser.postFile("/configplugins", "pluginFile", null, "nonce", nonce, "action", "Install Plugin from File")
                   .contains("No plugin file was chosen"));
        _html = _browser.postFile("/configplugins", "pluginFile", plugin("upload", "3", null),
                                  "nonce", nonce, "action", "Install Plugin from File");
        assertTrue(_html.contains("Installed upload 3"));
        assertEquals("3", version("upload", _html));
    }

    @Test
    public void updatesPluginsWhoseURLServesAnotherVersion() throws Exception {
        // old-1 names old-2.su3 as its update URL, which serves 2.0, while same's URL serves the
        // same 1.0 that it was installed from.
        SERVED.put("/old-2.su3", plugin("old", "2.0", fileURL("/old-2.su3")));
        installFromURL("/old-1.su3", plugin("old", "1.0", fileURL("/old-2.su3")));
        installFromURL("/same.su3", plugin("same", "1.0", fileURL("/same.su3")));
        submit("action", "Update All Installed Plugins");
        assertTrue(_html.contains("Updated old to 2.0"));
        assertTrue(_html.contains("same 1.0 is current"));
        assertEquals("2.0", version("old", _html));
    }

    @Test
    public void savesWhichPluginsRunAtStartup() throws Exception {
        installFromURL("/a.su3", plugin("a", "1", null));
        installFromURL("/b.su3", plugin("b", "1", null));
        // Only b's box is sent, as a browser sends no field for an unticked box, so a is saved as
        // false.
        submit("action", "Save Plugin Configuration", "plugin.b.startOnLoad", "on");
        String saved = Files.readString(STARTUP.toPath());
        assertTrue(saved.contains("plugin.a.startOnLoad=false") && saved.contains("plugin.b.startOnLoad=true"));
        // The tag closes right after the name, with no checked.
        assertTrue(_html.contains("name=\"plugin.a.startOnLoad\">"));
        submit("action", "Save Plugin Configuration", "plugin.a.startOnLoad", "on", "plugin.b.startOnLoad", "on");
        assertTrue(Files.readString(STARTUP.toPath()).contains("plugin.a.startOnLoad=true"));
        assertTrue(_html.contains("name=\"plugin.a.startOnLoad\" checked"));
    }

    @Test
    public void deletesAPluginAndItsStartupLine() throws Exception {
        installFromURL("/gone.su3", plugin("gone", "1", null));
        installFromURL("/kept.su3", plugin("kept", "1", null));
        // Saving first writes lines for both plugins to plugins.config, so the delete can be seen
        // removing gone's lines.
        submit("action", "Save Plugin Configuration");
        assertTrue(submit("action", "Delete gone").contains("Deleted gone"));
        assertFalse(new File(PLUGINS, "gone").exists());
        assertFalse(Files.readString(STARTUP.toPath()).contains("plugin.gone."));
        // A name of .. must not touch the plugins folder itself; the folder and kept both survive.
        assertTrue(submit("action", "Delete ..").contains("No plugin .. is installed"));
        assertTrue(PLUGINS.isDirectory() && new File(PLUGINS, "kept").isDirectory());
    }

    @Test
    public void checksTheFormNonce() throws Exception {
        // The nonce of the page loaded in noPlugins; the get below makes it one load old.
        String previous = find("name=nonce value=\"(\\d+)\"", _html);
        _html = _browser.get("/configplugins");
        SERVED.put("/n.su3", plugin("n", "1", null));
        // A nonce of 1 is refused and nothing is installed.
        String wrong = _browser.post("/configplugins", "nonce", "1", "action", "Install Plugin", "pluginURL", fileURL("/n.su3"));
        assertTrue(wrong.contains("Invalid form submission"));
        assertFalse(new File(PLUGINS, "n").exists());
        // A post whose only field besides the nonce has the value Cancel brings no form response.
        String cancel = _browser.post("/configplugins", "nonce", previous, "foo", "Cancel");
        assertFalse(cancel.contains("formresponse"));
        // The same action, sent as query parameters of a GET with that earlier nonce, is refused.
        String got = _browser.get("/configplugins?nonce=" + previous + "&action=Delete+n");
        assertTrue(got.contains("Invalid form submission"));
        _html = _browser.get("/configplugins");
        // the nonce of the page shown one load earlier still counts
        String older = find("name=nonce value=\"(\\d+)\"", _html);
        _browser.get("/configplugins");
        assertTrue(_browser.post("/configplugins", "nonce", older, "action", "Install Plugin", "pluginURL", fileURL("/n.su3"))
                   .contains("Installed n 1"));
    }
}
