/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.tool;

/**
 * Dotted versions such as "1.2.10", optionally with an ext after a dash: "1.2.10-beta".
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    /**
     * Compares the dotted numbers part by part, a missing part counting as 0; &gt;0 when v1 is the
     * newer. Null is older than any version. Parts that are not numbers compare as text.
     */
    public static int versionCompare(String v1, String v2) {
        if (v1 == null || v2 == null) {
            return v1 == null ? (v2 == null ? 0 : -1) : 1;
        }
        String[] p1 = v1.split("-", 2)[0].trim().split("\\.");
        String[] p2 = v2.split("-", 2)[0].trim().split("\\.");
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            String a = i < p1.length ? p1[i] : "0";
            String b = i < p2.length ? p2[i] : "0";
            int r;
            try {
                r = Long.compare(Long.parseLong(a), Long.parseLong(b));
            } catch (NumberFormatException e) {
                r = a.compareTo(b);
            }
            if (r != 0) {
                return r;
            }
        }
        return 0;
    }

    /**
     * The text after the first dash, or "" when there is none.
     */
    public static String getExt(String version) {
        if (version == null || !version.contains("-")) {
            return "";
        }
        return version.substring(version.indexOf('-') + 1);
    }
}
