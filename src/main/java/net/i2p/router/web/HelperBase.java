/*
 * Shared state for console helpers: the page sets the context id, which looks up the router
 * context, and hands over its writer, and subclasses use both while rendering.
 */
package net.i2p.router.web;

import java.io.Writer;
import java.text.MessageFormat;

import net.i2p.router.RouterContext;

/**
 * Base of the console's page helpers: the router context and the page's writer.
 */
public class HelperBase {
    protected RouterContext _context;
    protected Writer _out;

    public void setContextId(String contextId) {
        _context = RouterContext.getContext(contextId);
    }

    public void storeWriter(Writer out) {
        _out = out;
    }

    /** The text as it is: the project has no translation catalogs. */
    public String _t(String s) {
        return s;
    }

    /** The text with {0} filled in. */
    public String _t(String s, Object o) {
        // Goes through MessageFormat, so a single quote in the pattern starts quoted text and must
        // be doubled, and a number given as {0} is formatted with grouping separators.
        return MessageFormat.format(s, o);
    }
}
