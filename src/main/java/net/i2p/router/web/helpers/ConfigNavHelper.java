/*
 * Writes the config pages' tab bar, with the current page's tab as plain text and the others as
 * links.
 */
package net.i2p.router.web.helpers;

import java.io.IOException;

import net.i2p.router.web.HelperBase;

/**
 * The tabs of the config pages.
 */
public class ConfigNavHelper extends HelperBase {
    /**
     * PATHS and TITLES are parallel arrays; an entry added to one needs its partner at the same
     * index in the other.
     */
    private static final String[] PATHS = { "/configclients", "/configplugins", "/configwebapps" };
    private static final String[] TITLES = { "Clients", "Plugins", "WebApps" };

    public void renderNavBar(String requestURI, boolean allowIFrame) throws IOException {
        StringBuilder buf = new StringBuilder(512);
        for (int i = 0; i < PATHS.length; i++) {
            // The request URI is matched by its ending; a URI that ends with none of the paths
            // shows all three tabs as links.
            if (requestURI.endsWith(PATHS[i]))
                buf.append("<span class=tab2>").append(_t(TITLES[i])).append("</span>\n");
            else
                buf.append("<span class=tab><a href=").append(PATHS[i]).append('>').append(_t(TITLES[i])).append("</a></span>\n");
        }
        _out.write(buf.toString());
    }
}
