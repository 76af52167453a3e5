/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.enumeration;

public enum TriggerType {
    SYSTEM
}
