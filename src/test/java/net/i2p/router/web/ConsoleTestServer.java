/*
 * In its static initializer, once per JVM, this starts the webapp in an embedded Jetty and a small
 * JDK HttpServer, both on loopback with ports the OS picks. Tests put bodies in SERVED for the
 * file server to answer and drive the console through Browser, whose cookies give each instance
 * its own session. The find helpers pull nonces and the status out of the returned HTML with
 * regexes.
 */
package net.i2p.router.web;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

import org.apache.jasper.runtime.JspFactoryImpl;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The webapp in an embedded Jetty on loopback with a temporary router dir, shared by all tests of
 * the JVM, and a loopback server for the files that a test serves by URL.
 */
public final class ConsoleTestServer {
    public static final File DIR;
    /** What the file server answers, by path; any other path gets 404. */
    public static final Map<String, byte[]> SERVED = new ConcurrentHashMap<>();
    private static final String _console;
    private static final String _files;

    static {
        try {
            DIR = Files.createTempDirectory("router").toFile();
            // Set before the webapp starts, so the router dir that the pages use is DIR. The tests
            // rely on this to plant news.xml, tunnels.txt and plugins there.
            System.setProperty("i2p.dir.base", DIR.getPath());
            // what Jetty's JSP initializer does under jetty:run, before the pages load
            javax.servlet.jsp.JspFactory.setDefaultFactory(new JspFactoryImpl());
            // Port 0 lets the OS choose a free port, which is read back from the connector after
            // start.
            Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
            WebAppContext app = new WebAppContext("src/main/webapp", "/");
            // Parent-first loading makes the webapp use the classes on the test classpath. Statics
            // such as I2PAppContext's global context are therefore the same objects that the tests
            // change.
            app.setParentLoaderPriority(true);
            server.setHandler(app);
            server.start();
            _console = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            files.createContext("/", ex -> {
                // Only the path is looked up; any query string is ignored.
                byte[] body = SERVED.get(ex.getRequestURI().getPath());
                // A length of -1 tells HttpServer there is no body, and a 404 here sends none.
                ex.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
                try (OutputStream out = ex.getResponseBody()) {
                    if (body != null)
                        out.write(body);
                }
            });
            files.start();
            _files = "http://127.0.0.1:" + files.getAddress().getPort();
        } catch (Exception e) {
            // Any failure aborts class initialisation, so every test that uses this class fails
            // rather than running against a half-started server.
            throw new ExceptionInInitializerError(e);
        }
    }

    public static String fileURL(String path) {
        return _files + path;
    }

    public static String find(String regex, String html) {
        Matcher m = Pattern.compile(regex).matcher(html);
        // Returns the first match's group 1, or null when nothing matches, so the regex must have
        // a capture group.
        return m.find() ? m.group(1) : null;
    }

    public static String consoleNonce(String html) {
        return find("name=consoleNonce value=(\\d+)", html);
    }

    public static String status(String html) {
        return find("id=sb_status>([^<]*)<", html);
    }

    /** A browser with its own session. */
    public static class Browser {
        /**
         * The CookieManager keeps the session cookie, so nonces and per-session choices carry over
         * between calls on one Browser.
         */
        private final HttpClient _client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

        private HttpResponse<String> send(HttpRequest.Builder req) throws IOException, InterruptedException {
            return _client.send(req.build(), HttpResponse.BodyHandlers.ofString());
        }

        public HttpResponse<String> response(String pathAndQuery) throws Exception {
            return send(HttpRequest.newBuilder(URI.create(_console + pathAndQuery)));
        }

        public String get(String pathAndQuery) throws Exception {
            return response(pathAndQuery).body();
        }

        /** Posts the name, value pairs as a form. */
        public String post(String path, String... pairs) throws Exception {
            StringBuilder form = new StringBuilder();
            // pairs must alternate name and value; an odd count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < pairs.length; i += 2) {
                form.append(i > 0 ? "&" : "").append(URLEncoder.encode(pairs[i], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
            }
            return send(HttpRequest.newBuilder(URI.create(_console + path))
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .POST(HttpRequest.BodyPublishers.ofString(form.toString()))).body();
        }

        /** Posts the pairs and a file, empty name when file is null, as a multipart form. */
        public String postFile(String path, String field, byte[] file, String... pairs) throws Exception {
            String b = "----boundary7";
            StringBuilder head = new StringBuilder();
            for (int i = 0; i < pairs.length; i += 2) {
                // Names and values go in as they are, so they must not contain quotes or the
                // boundary.
                head.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(pairs[i])
                    .append("\"\r\n\r\n").append(pairs[i + 1]).append("\r\n");
            }
            head.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(field)
                .append("\"; filename=\"").append(file != null ? "plugin.su3" : "")
                .append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            // The parts are joined as bytes, so the file's binary content never passes through a
            // String.
            byte[] h = head.toString().getBytes(StandardCharsets.UTF_8);
            byte[] f = file != null ? file : new byte[0];
            // The closing delimiter adds -- after the boundary.
            byte[] t = ("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8);
            byte[] body = new byte[h.length + f.length + t.length];
            System.arraycopy(h, 0, body, 0, h.length);
            System.arraycopy(f, 0, body, h.length, f.length);
            System.arraycopy(t, 0, body, h.length + f.length, t.length);
            return send(HttpRequest.newBuilder(URI.create(_console + path))
                        .header("Content-Type", "multipart/form-data; boundary=" + b)
                        .POST(HttpRequest.BodyPublishers.ofByteArray(body))).body();
        }
    }
}
