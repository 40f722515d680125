/*
 * Runs the sidebar's update check and holds the shared HTTP download routine. setUpdateNonce,
 * given the submitted nonce, fetches the URL in routerconsole.newsURL and writes the body to
 * docs/news.xml under the router folder. It leaves a message in the static status, which
 * SidebarHelper shows. ConfigClientsHandler also uses download to fetch plugin files.
 */
package net.i2p.router.web;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import net.i2p.I2PAppContext;

/**
 * The sidebar's update check: fetches the news into docs/news.xml.
 */
public class UpdateHandler extends HelperBase {
    /**
     * Static and volatile because the handler that sets it and the sidebar that reads it are
     * separate objects, possibly on different request threads; it holds the last outcome for the
     * whole JVM.
     */
    private static volatile String _status = "";

    /** Checks for updates when the nonce is the console's. */
    public void setUpdateNonce(String nonce) {
        // A null or foreign nonce never equals the console's, so an ordinary page load starts no
        // fetch.
        if (!CSSHelper.getNonce().equals(nonce))
            return;
        // the page sets the context id only after this, so the global context is asked
        I2PAppContext ctx = I2PAppContext.getGlobalContext();
        String url = ctx.getProperty("routerconsole.newsURL");
        if (url == null || url.trim().isEmpty()) {
            _status = "No news URL is configured";
            return;
        }
        try {
            byte[] news = download(url.trim());
            File dir = new File(ctx.getRouterDir(), "docs");
            dir.mkdirs();
            // The whole body is downloaded before the file is opened, so a failed fetch leaves any
            // existing news.xml untouched.
            Files.write(new File(dir, "news.xml").toPath(), news);
            _status = "News updated";
        } catch (IOException ioe) {
            _status = "News fetch failed: " + ioe.getMessage();
        }
    }

    public static String getStatus() {
        return _status;
    }

    /** The body that the URL answers with; serves news, plugin installs and plugin updates. */
    public static byte[] download(String url) throws IOException {
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
        } catch (IllegalArgumentException | ClassCastException e) {
            throw new IOException("not an HTTP URL: " + url);
        }
        // Thirty seconds to connect and sixty for each read; a slow server that keeps sending can
        // still take longer in total.
        conn.setConnectTimeout(30 * 1000);
        conn.setReadTimeout(60 * 1000);
        try {
            int code = conn.getResponseCode();
            // Any status other than 200, including 204, is an error.
            if (code != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + code + " from " + url);
            try (InputStream in = conn.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            // Runs on every path, after the body has been read or the error thrown.
            conn.disconnect();
        }
    }
}
