/* Stand-in for the maker's library ru.garmebex.api (no registry serves it), written from the client's callers. */
package ru.garmebex.api.enumeration;

public enum MessageType {
    DATA, ACTION_ERROR, ERROR
}
