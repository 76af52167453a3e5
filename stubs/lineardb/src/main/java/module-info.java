/**
 * Stand-in for the library ru.seits.projects.LinearDB (no registry serves it): a small
 * file-backed record store. Written from the client's callers.
 */
module ru.seits.projects.LinearDB {
    exports ru.seits.projects.lineardb;
}
