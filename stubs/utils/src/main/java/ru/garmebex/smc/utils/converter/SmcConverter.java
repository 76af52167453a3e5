/* Stand-in for the maker's library ru.garmebex.utils (no registry serves it), written from the client's callers. */
package ru.garmebex.smc.utils.converter;

/**
 * Turns a value of an ObjectField into the type of a Java field.
 */
public interface SmcConverter {

    Object convert(Object value, Class<?> target);
}
