/*
 * Makes arbitrary text fit for HTML element content or quoted attribute values by replacing the
 * five markup characters with entities and copying every other character as it is.
 */
package net.i2p.data;

public class DataHelper {
    /** The text with {@code & < > " '} as entities, ready for HTML; null gives "". */
    public static String escapeHTML(String unescaped) {
        if (unescaped == null)
            return "";
        // Sixteen spare chars leave room for a few entities before the builder grows; e.g. "a<b"
        // becomes "a&lt;b", six chars.
        StringBuilder buf = new StringBuilder(unescaped.length() + 16);
        for (int i = 0; i < unescaped.length(); i++) {
            char c = unescaped.charAt(i);
            switch (c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }
}
