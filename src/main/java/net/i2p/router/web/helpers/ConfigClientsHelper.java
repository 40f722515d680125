/*
 * Reads the router settings that switch plugin features on and off, and renders the
 * installed-plugins table from the files on disk. The static methods define the layout this class
 * and ConfigClientsHandler share: plugins/ in the router folder, one folder per plugin holding
 * plugin.config, and plugins.config beside it with a plugin.NAME.startOnLoad key per plugin. Every
 * call reads the disk afresh, so the table shows the latest install, update or delete.
 */
package net.i2p.router.web.helpers;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import net.i2p.I2PAppContext;
import net.i2p.data.DataHelper;
import net.i2p.router.web.HelperBase;

/**
 * The plugins page's switches and its table of installed plugins. Also the plugin folders
 * themselves, which ConfigClientsHandler shares: plugins/NAME/plugin.config and plugins.config.
 */
public class ConfigClientsHelper extends HelperBase {
    /** Set by the page; the plugin table has no edit mode. */
    public void setEdit(String edit) {}

    public boolean showPlugins() {
        return isEnabled(_context, "routerconsole.showPlugins");
    }

    public boolean isPluginInstallEnabled() {
        return isEnabled(_context, "routerconsole.enablePluginInstall");
    }

    public boolean isPluginUpdateEnabled() {
        return isEnabled(_context, "routerconsole.enablePluginUpdate");
    }

    /** A switch that is on unless set to false. */
    static boolean isEnabled(I2PAppContext ctx, String setting) {
        // A missing setting or any value other than exactly "false" counts as on; "no" or "FALSE"
        // still leave the feature enabled.
        return !"false".equals(ctx.getProperty(setting));
    }

    /** The table of installed plugins, with their run-at-startup boxes and Delete buttons. */
    public String getForm3() {
        StringBuilder buf = new StringBuilder(2048);
        buf.append("<table id=pluginconfig>\n<tr><th>").append(_t("Name")).append("</th><th>").append(_t("Version"))
           .append("</th><th>").append(_t("Description")).append("</th><th>").append(_t("Run at Startup?"))
           .append("</th><th>").append(_t("Control")).append("</th></tr>\n");
        List<String> names = listPlugins(_context);
        // One plugins.config read serves every row's startup box.
        Properties startup = readConfig(pluginsConfigFile(_context));
        for (String name : names) {
            Properties cfg = readConfig(pluginConfig(_context, name));
            String esc = DataHelper.escapeHTML(name);
            // Every value from the files is escaped, and a missing version or description becomes
            // "" through escapeHTML.
            buf.append("<tr><td>").append(esc).append("</td><td>").append(DataHelper.escapeHTML(cfg.getProperty("version")))
               .append("</td><td>").append(DataHelper.escapeHTML(cfg.getProperty("description")))
               .append("</td><td><input type=checkbox class=optbox name=\"").append(DataHelper.escapeHTML(startKey(name))).append('"')
               .append(startsOnLoad(startup, name) ? " checked" : "")
               .append("></td><td><button type=submit class=delete name=action value=\"Delete ").append(esc).append("\">")
               .append(_t("Delete")).append("</button></td></tr>\n");
        }
        if (names.isEmpty())
            buf.append("<tr><td colspan=5>").append(_t("No plugins are installed.")).append("</td></tr>\n");
        return buf.append("</table>\n").toString();
    }

    static File pluginsDir(I2PAppContext ctx) {
        return new File(ctx.getRouterDir(), "plugins");
    }

    static File pluginConfig(I2PAppContext ctx, String name) {
        return new File(new File(pluginsDir(ctx), name), "plugin.config");
    }

    static File pluginsConfigFile(I2PAppContext ctx) {
        return new File(ctx.getRouterDir(), "plugins.config");
    }

    /** The installed plugins by name: the folders under plugins/ that hold a plugin.config. */
    static List<String> listPlugins(I2PAppContext ctx) {
        List<String> names = new ArrayList<>();
        // listFiles gives null when plugins/ is missing or unreadable, which yields an empty list;
        // plain files are skipped because they hold no plugin.config.
        File[] dirs = pluginsDir(ctx).listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (new File(dir, "plugin.config").isFile())
                    names.add(dir.getName());
            }
        }
        // String order, so names in capitals sort before names in lower case.
        Collections.sort(names);
        return names;
    }

    /** The settings of a plugin.config or of plugins.config; none when there is no file. */
    static Properties readConfig(File file) {
        Properties props = new Properties();
        if (file.exists()) {
            try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                props.load(in);
            } catch (IOException | IllegalArgumentException e) {
                System.err.println("Cannot read " + file + ": " + e);
            }
        }
        return props;
    }

    static void writePluginsConfig(I2PAppContext ctx, Properties props) throws IOException {
        // Unlike saveConfig, this creates no folder and passes the IOException to the caller,
        // which turns it into a form error.
        try (Writer out = Files.newBufferedWriter(pluginsConfigFile(ctx).toPath(), StandardCharsets.UTF_8)) {
            props.store(out, null);
        }
    }

    static String startKey(String name) {
        // One key both names the form checkbox and the entry in plugins.config.
        return "plugin." + name + ".startOnLoad";
    }

    /** A plugin runs at startup unless plugins.config says otherwise. */
    static boolean startsOnLoad(Properties pluginsConfig, String name) {
        // E.g. an entry of "no" still counts as run at startup.
        return !"false".equals(pluginsConfig.getProperty(startKey(name)));
    }
}
