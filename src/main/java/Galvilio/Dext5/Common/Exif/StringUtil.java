package Galvilio.Dext5.Common.Exif;

/**
 * Static string helpers; none of them throw on null input.
 */
public final class StringUtil {
    private static final String UTF8_BOM = "\uFEFF";
    
    public static boolean isNullOrEmtpy(final String source) {
        if (source == null || source.isEmpty()) {
            return true;
        }
        return false;
    }
    
    public static boolean isNullOrWhiteSpace(final String source) {
        // <editor-fold defaultstate="collapsed" desc="code">
        if (source == null || source.trim().isEmpty()) {
            return true;
        }
        return false;
        // </editor-fold>
    }

    public static String join(final String[] source, final String delimeter) {
        // Null yields null and an empty array yields "". One element is returned as-is, and null
        // elements are appended as "null".
        if (source == null) {
            return null;
        } else if (source.length == 1) {
            return source[0];
        }

        boolean first = true;

        StringBuilder builder = new StringBuilder();
        for (String next : source) {
            if (!first) {
                builder.append(delimeter);
            } else {
                first = false;
            }
            builder.append(next);
        }
        return builder.toString();
    }

    /**
     * Discard the Byte Order Mark from your UTF 8 string
     * @param source text that may start with a BOM
     * @return the text without a leading BOM
     */
    public static String dicardUtf8Bom(final String source) {
        if (source == null) {
            return null;
        } else if (source.startsWith(UTF8_BOM)) {
            // A string holding only the BOM becomes "".
            return 1 < source.length() ? source.substring(1) : "";
        } else {
            return source;
        }
    }
}
