/**
 * Stand-in for the maker's library ru.garmebex.utils (no registry serves it): helpers for the
 * values that module configurations exchange. Written from the client's callers.
 */
module ru.garmebex.utils {
    requires transitive ru.garmebex.remote.api;

    exports ru.garmebex.smc.utils;
    exports ru.garmebex.smc.utils.converter;
}
