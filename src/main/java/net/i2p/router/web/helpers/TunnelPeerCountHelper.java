/*
 * Counts how many of the router's local tunnels pass through each peer, taking each tunnel as a
 * list of peer names from the router context. It writes a table sorted by that count, with each
 * count also given as a share of all tunnels. The table goes straight to the page writer. The
 * method returns "" so the page expression that calls it prints nothing more.
 */
package net.i2p.router.web.helpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.i2p.data.DataHelper;
import net.i2p.router.web.HelperBase;

/**
 * The router's local tunnels counted by peer.
 */
public class TunnelPeerCountHelper extends HelperBase {
    /** Writes the table to the page; returns "". */
    public String getTunnelPeerCount() throws IOException {
        List<List<String>> tunnels = _context.getTunnels();
        if (tunnels.isEmpty()) {
            _out.write("<p class=infohelp>" + _t("No local tunnels") + "</p>\n");
            return "";
        }
        // E.g. tunnels [A, B] and [A, A, C] give A 2, B 1 and C 1, because the set drops the
        // repeated A.
        Map<String, Integer> counts = new HashMap<>();
        for (List<String> tunnel : tunnels) {
            // a peer counts once per tunnel
            for (String peer : new HashSet<>(tunnel))
                counts.merge(peer, 1, Integer::sum);
        }
        List<Map.Entry<String, Integer>> rows = new ArrayList<>(counts.entrySet());
        // Highest count first, ties by peer name; subtracting counts cannot overflow, since
        // neither exceeds the number of tunnels.
        rows.sort((a, b) -> a.getValue().equals(b.getValue()) ? a.getKey().compareTo(b.getKey())
                                                              : b.getValue() - a.getValue());
        StringBuilder buf = new StringBuilder(4096);
        buf.append("<table id=tunnelPeerCount>\n<thead><tr><th>").append(_t("Peer")).append("</th><th>")
           .append(_t("Tunnels")).append("</th><th>").append(_t("% of all tunnels")).append("</th></tr></thead>\n<tbody>\n");
        for (Map.Entry<String, Integer> e : rows) {
            // The share divides by the number of tunnels, not the sum of counts, so shares can
            // total over 100%; e.g. a peer in 2 of 2 tunnels shows 100.0%, and Locale.US keeps the
            // decimal point a dot.
            buf.append("<tr><td>").append(DataHelper.escapeHTML(e.getKey())).append("</td><td>").append(e.getValue())
               .append("</td><td>").append(String.format(Locale.US, "%.1f%%", 100.0 * e.getValue() / tunnels.size()))
               .append("</td></tr>\n");
        }
        buf.append("</tbody>\n<tfoot><tr class=tablefooter><td><b>").append(_t("Tunnels")).append("</b></td><td>")
           .append(tunnels.size()).append("</td><td></td></tr></tfoot>\n</table>\n");
        _out.write(buf.toString());
        return "";
    }
}
