/* Stand-in for the maker's library ru.garmebex.api (no registry serves it), written from the client's callers. */
package ru.garmebex.api.enumeration;

public enum ObjectType {
    OBJECT_ARRAY, OBJECT_ELEMENT, VALUE_ANY, STRING, BYTE, SHORT, INTEGER, LONG, FLOAT, DOUBLE, BIG_INTEGER, BIG_DECIMAL, BOOLEAN, BYTES
}
