/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.enumeration;

/**
 * The processor architecture a module build runs on. The ordinal is stored and sent to the store.
 */
public enum ArchType {
    ANY, X86_64, AARCH64;

    public boolean isCompatible(ArchType requested) {
        return this == ANY || requested == ANY || this == requested;
    }
}
