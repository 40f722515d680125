/*
 * Writes tunnels.txt in the router dir, loads the tunnel page in a fresh session and checks the
 * peer table, which the router rebuilds from that file on every load.
 */
package net.i2p.router.web;

import static net.i2p.router.web.ConsoleTestServer.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** The tunnel page counts the stand-in router's tunnels.txt by peer, anew on each load. */
public class TunnelPeerCountTest {
    private static final File TUNNELS = new File(DIR, "tunnels.txt");

    private static String table(String tunnels) throws Exception {
        if (tunnels == null)
            TUNNELS.delete();
        else
            Files.write(TUNNELS.toPath(), tunnels.getBytes(StandardCharsets.UTF_8));
        String html = new Browser().get("/tunnelpeercount");
        String table = find("(?s)(<table id=tunnelPeerCount>.*?</table>)", html);
        // Newlines are stripped so the expected rows match as one string; without a table, the
        // whole page is returned for the assertion message.
        return table != null ? table.replaceAll("\n", "") : html;
    }

    @Test
    public void countsTunnelsByPeer() throws Exception {
        // The comment line and the blank line are skipped, leaving 4 tunnels. AAA is in three of
        // them, twice in the last, and counts 3, so 3/4 gives 75.0%. Rows with equal counts are
        // sorted by name.
        String t = table("# local tunnels\nCCC AAA BBB\n\nAAA DDD\nBBB AAA EEE AAA\nDDD\n");
        assertTrue(t, t.contains("<tbody><tr><td>AAA</td><td>3</td><td>75.0%</td></tr>" +
                                 "<tr><td>BBB</td><td>2</td><td>50.0%</td></tr>" +
                                 "<tr><td>DDD</td><td>2</td><td>50.0%</td></tr>" +
                                 "<tr><td>CCC</td><td>1</td><td>25.0%</td></tr>" +
                                 "<tr><td>EEE</td><td>1</td><td>25.0%</td></tr></tbody>"));
        assertTrue(t, t.contains("<td><b>Tunnels</b></td><td>4</td>"));
        t = table("FFF\n");
        assertTrue(t, t.contains("<tr><td>FFF</td><td>1</td><td>100.0%</td></tr></tbody>"));
        assertTrue(table(null).contains("No local tunnels"));
    }
}
