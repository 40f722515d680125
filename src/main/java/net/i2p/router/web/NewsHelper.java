/*
 * Reads the news file named by the page and returns its first lines; SidebarHelper calls
 * getContent while drawing the sidebar.
 */
package net.i2p.router.web;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;

/**
 * The news shown in the sidebar: the first lines of the news file.
 */
public class NewsHelper extends HelperBase {
    private String _page;
    private int _maxLines;

    public void setPage(String page) {
        _page = page;
    }

    public void setMaxLines(int lines) {
        _maxLines = lines;
    }

    /** The first maxLines lines of the news file; "" when there is none. */
    public String getContent() {
        StringBuilder buf = new StringBuilder();
        // _page is a file path, resolved against the working folder when relative.
        try (BufferedReader in = Files.newBufferedReader(Paths.get(_page), StandardCharsets.UTF_8)) {
            String line;
            // The count is tested before each read, so a maxLines of 0 or less reads nothing; e.g.
            // 3 on a five-line file gives three lines, each ending in a newline.
            for (int i = 0; i < _maxLines && (line = in.readLine()) != null; i++)
                buf.append(line).append('\n');
        } catch (NoSuchFileException nsfe) {
            return "";
        } catch (IOException ioe) {
            // Other read errors are only logged, and the lines read before the failure are still
            // returned.
            System.err.println("Cannot read " + _page + ": " + ioe);
        }
        return buf.toString();
    }
}
