/* Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it), written from the client's callers. */
package ru.garmebex.remote.api.myrmi;

/**
 * A connection to a server that serves the interface T.
 */
public interface RmiClientService<T> {

    /**
     * A proxy of T whose calls run on the server.
     */
    T getInterface();

    /**
     * Logs out and closes the connection.
     */
    void shutdown();
}
