/*
 * Answers the console pages' questions about look and behavior by reading router settings through
 * the inherited context, and saves the language and news choices with saveConfig. The nonce is a
 * static value made once when the class loads. SidebarHelper, UpdateHandler and ReseedHandler
 * compare submitted nonces with it, so a form built before a JVM restart no longer matches.
 */
package net.i2p.router.web;

import net.i2p.util.RandomSource;

/**
 * Theme, language, refresh and news settings of the console pages, and the console nonce.
 */
public class CSSHelper extends HelperBase {
    /** One value for the life of the JVM; every sidebar form carries it. */
    private static final String _consoleNonce = Long.toString(RandomSource.getInstance().nextLong() & Long.MAX_VALUE);

    private String _refresh;

    public static String getNonce() {
        return _consoleNonce;
    }

    public String getTheme(String userAgent) {
        return "/themes/console/" + _context.getProperty("routerconsole.theme", "light") + "/";
    }

    public boolean useSoraDisplayFont() {
        return _context.getBooleanProperty("routerconsole.useSoraFont");
    }

    public boolean isAdvancedMode() {
        return _context.getBooleanProperty("routerconsole.advanced");
    }

    /** A language code such as "de" or "pt_BR" is saved; anything else changes nothing. */
    public void setLang(String lang) {
        // Accepts two or three letters, optionally followed by an underscore and two more letters,
        // e.g. "de", "eng" or "pt_BR"; "pt-BR" or "../x" is rejected.
        if (lang != null && lang.matches("[a-zA-Z]{2,3}(_[a-zA-Z]{2})?"))
            _context.saveConfig("routerconsole.lang", lang);
    }

    /** "0" hides the sidebar news, "1" shows it; anything else changes nothing. */
    public void setNews(String val) {
        if ("0".equals(val) || "1".equals(val))
            _context.saveConfig("routerconsole.showNews", Boolean.toString("1".equals(val)));
    }

    /** Mobile browsers get no iframes. */
    public boolean allowIFrame(String userAgent) {
        return userAgent == null || !(userAgent.contains("Mobi") || userAgent.contains("Android"));
    }

    /** Keeps N of the "?refresh=N" that the pages pass. */
    public void setDisableRefresh(String r) {
        // Everything after the first '=' is kept, e.g. "refresh=30" gives "30"; with no '='
        // indexOf gives -1, so the whole value is kept.
        _refresh = r.substring(r.indexOf('=') + 1);
    }

    public String getRefresh() {
        // A value set by setDisableRefresh wins over the routerconsole.summaryRefresh setting,
        // which defaults to "60".
        return _refresh != null ? _refresh : _context.getProperty("routerconsole.summaryRefresh", "60");
    }

    public String title(String name) {
        return "<title>Router Console - " + _t(name) + "</title>\n";
    }
}
