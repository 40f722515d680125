/*
 * Reads form fields and uploaded files the same way for plain and multipart requests. Plain
 * requests go to the container's getParameter. A multipart body is parsed once with Commons
 * FileUpload into a map by field name, and getParameter, getFilename and getInputStream all read
 * from that map.
 */
package net.i2p.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * A request whose fields can be read whether or not its body is multipart.
 */
public class RequestWrapper {
    private final HttpServletRequest _request;
    /**
     * Null until getItems first runs; after that it is never replaced, so later reads all see the
     * same parts.
     */
    private Map<String, FileItem> _items;

    public RequestWrapper(HttpServletRequest request) {
        _request = request;
    }

    /** The multipart body's parts by field name, parsed on the first call. */
    private synchronized Map<String, FileItem> getItems() {
        if (_items == null) {
            _items = new HashMap<>();
            if (ServletFileUpload.isMultipartContent(_request)) {
                try {
                    List<FileItem> items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(_request);
                    for (FileItem item : items)
                        _items.putIfAbsent(item.getFieldName(), item);
                } catch (FileUploadException fue) {
                    // A body that fails to parse leaves the map empty, so every field then reads
                    // as absent.
                    System.err.println("Bad multipart request: " + fue);
                }
            }
        }
        return _items;
    }

    public String getParameter(String name) {
        if (!ServletFileUpload.isMultipartContent(_request))
            return _request.getParameter(name);
        FileItem item = getItems().get(name);
        // Asking for a file part by name gives null here rather than its bytes.
        if (item == null || !item.isFormField())
            return null;
        try {
            return item.getString("UTF-8");
        } catch (UnsupportedEncodingException uee) {
            throw new IllegalStateException(uee);
        }
    }

    /** The name of the file sent in that field; null when none was chosen. */
    public String getFilename(String name) {
        FileItem item = getItems().get(name);
        // A browser sends an empty filename for a file input left blank, which counts as no file.
        // A non-multipart request also gives null, because its map stays empty.
        if (item == null || item.isFormField() || item.getName() == null || item.getName().isEmpty())
            return null;
        return item.getName();
    }

    /** The file sent in that field; null when none was chosen. */
    public InputStream getInputStream(String name) throws IOException {
        return getFilename(name) == null ? null : getItems().get(name).getInputStream();
    }
}
