/**
 * Stand-in for the maker's library ru.garmebex.api (no registry serves it): the value types that
 * module configurations exchange. Written from the client's callers.
 */
module ru.garmebex.api {
    exports ru.garmebex.api.dto;
    exports ru.garmebex.api.enumeration;
}
