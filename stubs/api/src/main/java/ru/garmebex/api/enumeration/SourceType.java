/* Stand-in for the maker's library ru.garmebex.api (no registry serves it), written from the client's callers. */
package ru.garmebex.api.enumeration;

public enum SourceType {
    MODULE_CONFIGURATION, EXECUTION_CONTEXT, STATIC_VALUE, MULTIPART, CALLER, CALLER_RELATIVE_NAME, OBJECT_ARRAY
}
