/*
 * Drives the two console pages through the shared test server. It checks the headers, the sidebar,
 * the nav bar, and the actions that a session may trigger only with its console nonce, which is
 * scraped from one page and posted back. Settings saved through I2PAppContext and files under DIR
 * outlive a test in this JVM, so news.xml is rewritten before each test.
 */
package net.i2p.router.web;

import static net.i2p.router.web.ConsoleTestServer.*;
import static org.junit.Assert.*;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import net.i2p.I2PAppContext;

/** The header and the sidebar that both pages carry, and the config page's nav bar. */
public class ConsolePagesTest {
    /**
     * Lives in the router dir, where the pages find the news that the sidebar shows.
     */
    private static final File NEWS = new File(DIR, "docs/news.xml");
    private final Browser _browser = new Browser();

    @Before
    public void writeNews() throws Exception {
        NEWS.getParentFile().mkdirs();
        Files.write(NEWS.toPath(), "<p>Old news</p>\n".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void pagesOpenWithHeaderSidebarAndNavBar() throws Exception {
        for (String page : new String[] { "/configplugins", "/tunnelpeercount" }) {
            HttpResponse<String> resp = _browser.response(page);
            assertEquals(200, resp.statusCode());
            String csp = resp.headers().firstValue("Content-Security-Policy").orElse("");
            // The nonce on the page's script tag must also be listed in the
            // Content-Security-Policy header, or a browser would block that script.
            assertTrue(csp, csp.contains("'nonce-" + find("<script nonce=([0-9a-f]+)", resp.body()) + "'"));
            assertEquals("private, no-cache, max-age=2628000", resp.headers().firstValue("Cache-Control").orElse(null));
            for (String row : new String[] { "Version</td><td>2.10.0", "Uptime</td><td>", "Tunnels</td><td>", "Status</td>" })
                assertTrue(page + " lacks " + row, resp.body().contains(row));
            assertTrue(resp.body().contains("<p>Old news</p>"));
            // The Plugins tab marker appears on the config page only.
            assertEquals(page.equals("/configplugins"), resp.body().contains("<span class=tab2>Plugins</span>"));
        }
    }

    @Test
    public void restartAndShutdownNeedTheConsoleNonce() throws Exception {
        String html = _browser.get("/tunnelpeercount");
        String before = status(html);
        // A wrong console nonce, or none at all, leaves the sidebar status as it was.
        assertEquals(before, status(_browser.post("/configplugins", "action", "Restart", "consoleNonce", "1")));
        assertEquals(before, status(_browser.post("/configplugins", "action", "Shutdown")));
        String nonce = consoleNonce(html);
        assertEquals("Restart in progress", status(_browser.post("/configplugins", "action", "Restart", "consoleNonce", nonce)));
        // The nonce read from one page works on both pages, so it belongs to the session, not to
        // the page.
        assertEquals("Shutdown in progress", status(_browser.post("/tunnelpeercount", "action", "Shutdown", "consoleNonce", nonce)));
    }

    @Test
    public void reseedNeedsTheConsoleNonce() throws Exception {
        String html = _browser.get("/configplugins");
        assertEquals(status(html), status(_browser.post("/configplugins", "reseedNonce", "1")));
        assertEquals("Reseeding", status(_browser.post("/configplugins", "reseedNonce", consoleNonce(html))));
    }

    @Test
    public void checkForUpdatesFetchesTheNews() throws Exception {
        I2PAppContext ctx = I2PAppContext.getGlobalContext();
        String nonce = consoleNonce(_browser.get("/configplugins"));
        // These settings outlive the test, because the context is global to the JVM.
        ctx.saveConfig("routerconsole.newsURL", "");
        assertTrue(_browser.post("/configplugins", "updateNonce", nonce).contains("No news URL is configured"));
        ctx.saveConfig("routerconsole.newsURL", fileURL("/missing.xml"));
        String failed = _browser.post("/tunnelpeercount", "updateNonce", nonce);
        // The file server answers 404 for paths not in SERVED, and the news already on disk stays
        // shown.
        assertTrue(failed.contains("News fetch failed: HTTP 404"));
        assertTrue(failed.contains("<p>Old news</p>"));
        SERVED.put("/news.xml", "<p>Fresh news</p>\n".getBytes(StandardCharsets.UTF_8));
        ctx.saveConfig("routerconsole.newsURL", fileURL("/news.xml"));
        String updated = _browser.post("/configplugins", "updateNonce", nonce);
        assertTrue(updated.contains("News updated"));
        assertTrue(updated.contains("<p>Fresh news</p>"));
        // A wrong nonce fetches nothing.
        assertFalse(_browser.post("/configplugins", "updateNonce", "1").contains("News updated"));
    }

    @Test
    public void languageAndNewsChangeOnlyWithTheConsoleNonce() throws Exception {
        String nonce = consoleNonce(_browser.get("/configplugins"));
        assertTrue(_browser.get("/configplugins?consoleNonce=" + nonce + "&lang=de").contains("<html lang=\"de\""));
        // With a wrong nonce, the language chosen before (de) is kept.
        assertTrue(_browser.get("/tunnelpeercount?consoleNonce=1&lang=fr").contains("<html lang=\"de\""));
        assertTrue(_browser.get("/tunnelpeercount?consoleNonce=" + nonce + "&lang=en").contains("<html lang=\"en\""));
        assertFalse(_browser.get("/configplugins?consoleNonce=" + nonce + "&news=0").contains("Old news"));
        // news=0 stays in force when a wrong nonce asks to show the news again.
        assertFalse(_browser.get("/tunnelpeercount?consoleNonce=1&news=1").contains("Old news"));
        assertTrue(_browser.get("/configplugins?consoleNonce=" + nonce + "&news=1").contains("Old news"));
    }

    @Test
    public void refreshComesFromTheRequestElseTheSetting() throws Exception {
        assertTrue(_browser.get("/configplugins?refresh=15").contains("parseInt(15, 10)"));
        // Each new Browser is a fresh session, so here the value can only come from the request.
        assertTrue(new Browser().get("/tunnelpeercount?refresh=15").contains("parseInt(15, 10)"));
        // With no refresh parameter and a fresh session, the page falls back to 60.
        assertTrue(new Browser().get("/configplugins").contains("parseInt(60, 10)"));
    }
}
