/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.enumeration;

/**
 * The operating system a module build runs on. The ordinal is stored and sent to the store.
 */
public enum OsType {
    ANY, LINUX, WINDOWS, MAC_OS;

    public boolean isCompatible(OsType requested) {
        return this == ANY || requested == ANY || this == requested;
    }
}
