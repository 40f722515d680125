/*
 * Renders the sidebar in one pass once the page has stored the submitted action, the console and
 * update nonces, the request URI and a NewsHelper. A Restart or Shutdown request carrying the
 * console nonce is acted on first. Then come the router's version, uptime, tunnel count and
 * status, and three POST forms that post back to the current page. Each form carries the static
 * console nonce under a different field name, which tells the restart, reseed and update handlers
 * apart.
 */
package net.i2p.router.web.helpers;

import java.io.IOException;

import net.i2p.data.DataHelper;
import net.i2p.router.RouterContext;
import net.i2p.router.web.CSSHelper;
import net.i2p.router.web.HelperBase;
import net.i2p.router.web.NewsHelper;
import net.i2p.router.web.UpdateHandler;

/**
 * The sidebar: the router's state, its control forms and the news.
 */
public class SidebarHelper extends HelperBase {
    private String _action;
    private String _updateNonce;
    private String _consoleNonce;
    private String _requestURI;
    private NewsHelper _newsHelper;

    public void setAction(String action) {
        _action = action;
    }

    public void setUpdateNonce(String nonce) {
        _updateNonce = nonce;
    }

    public void setConsoleNonce(String nonce) {
        _consoleNonce = nonce;
    }

    public void setRequestURI(String uri) {
        _requestURI = uri;
    }

    public void storeNewsHelper(NewsHelper helper) {
        _newsHelper = helper;
    }

    public void renderSummaryBar() throws IOException {
        String nonce = CSSHelper.getNonce();
        // Only the console nonce together with one of the two exact action values reaches
        // shutdown, which gets true for Restart and false for Shutdown; rendering then goes on.
        if (nonce.equals(_consoleNonce) && ("Restart".equals(_action) || "Shutdown".equals(_action)))
            _context.shutdown("Restart".equals(_action));
        // Divided by 1000 into whole seconds; e.g. 3725 is shown as 1:02:05, and hours keep
        // counting past 24.
        long up = _context.getUptime() / 1000;
        // Posting to the current URI keeps the user on the same page; the URI is escaped because
        // it sits in a quoted attribute.
        String form = "<form action=\"" + (_requestURI != null ? DataHelper.escapeHTML(_requestURI) : "/") +
                      "\" method=POST>";
        StringBuilder buf = new StringBuilder(2048);
        buf.append("<h3>").append(_t("Router")).append("</h3>\n<table id=sb_router>\n")
           .append("<tr><td>").append(_t("Version")).append("</td><td>").append(RouterContext.VERSION).append("</td></tr>\n")
           .append("<tr><td>").append(_t("Uptime")).append("</td><td>")
           .append(String.format("%d:%02d:%02d", up / 3600, up / 60 % 60, up % 60)).append("</td></tr>\n")
           .append("<tr><td>").append(_t("Tunnels")).append("</td><td>").append(_context.getTunnels().size()).append("</td></tr>\n")
           .append("<tr><td>").append(_t("Status")).append("</td><td id=sb_status>").append(_t(_context.getStatus()))
           .append("</td></tr>\n</table>\n");
        // The nonce holds digits only, so it can go into the unquoted value attribute unescaped.
        buf.append(form).append("<input type=hidden name=consoleNonce value=").append(nonce).append('>')
           .append("<button type=submit name=action value=Restart>").append(_t("Restart")).append("</button>")
           .append("<button type=submit name=action value=Shutdown>").append(_t("Shutdown")).append("</button></form>\n");
        buf.append(form).append("<input type=hidden name=reseedNonce value=").append(nonce).append('>')
           .append("<button type=submit>").append(_t("Reseed")).append("</button></form>\n");
        // When this request carried the console nonce as updateNonce, UpdateHandler's status is
        // shown in place of the button.
        if (nonce.equals(_updateNonce)) {
            buf.append("<p id=sb_update>").append(DataHelper.escapeHTML(UpdateHandler.getStatus())).append("</p>\n");
        } else {
            buf.append(form).append("<input type=hidden name=updateNonce value=").append(nonce).append('>')
               .append("<button type=submit>").append(_t("Check for updates")).append("</button></form>\n");
        }
        // The news shows unless routerconsole.showNews is exactly "false", the value setNews
        // stores for "0"; storeNewsHelper must have been called first.
        if (!"false".equals(_context.getProperty("routerconsole.showNews")))
            buf.append("<div id=sb_news>\n").append(_newsHelper.getContent()).append("</div>\n");
        _out.write(buf.toString());
    }
}
