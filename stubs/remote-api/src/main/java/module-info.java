/**
 * Stand-in for the maker's library ru.garmebex.remote.api (no registry serves it): the SMC
 * server's facade, its DTOs and the socket transport that carries the facade's calls. Written from
 * the client's callers.
 */
module ru.garmebex.remote.api {
    requires transitive ru.garmebex.api;
    requires transitive java.desktop;

    exports ru.garmebex.remote.api.dto;
    exports ru.garmebex.remote.api.dto.app;
    exports ru.garmebex.remote.api.dto.cfg;
    exports ru.garmebex.remote.api.dto.execution;
    exports ru.garmebex.remote.api.dto.graphics;
    exports ru.garmebex.remote.api.dto.module;
    exports ru.garmebex.remote.api.dto.utils;
    exports ru.garmebex.remote.api.enumeration;
    exports ru.garmebex.remote.api.facade;
    exports ru.garmebex.remote.api.myrmi;
    exports ru.garmebex.remote.api.tool;
}
