/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.enumeration;

/**
 * Who provides a module.
 */
public enum ProviderType {
    SYSTEM, DEVELOPER;

    /**
     * Reads a name or an ordinal; null or anything else gives null.
     */
    public static ProviderType parse2(String text) {
        if (text == null) {
            return null;
        }
        for (ProviderType t : values()) {
            if (t.name().equalsIgnoreCase(text.trim()) || String.valueOf(t.ordinal()).equals(text.trim())) {
                return t;
            }
        }
        return null;
    }
}
