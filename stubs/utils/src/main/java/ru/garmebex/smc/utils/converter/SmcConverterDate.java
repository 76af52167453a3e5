/* Stand-in for the maker's library ru.garmebex.utils (no registry serves it), written from the client's callers. */
package ru.garmebex.smc.utils.converter;

import java.util.Date;

/**
 * A date (a Date, a number of epoch milliseconds, or such a number as text) to epoch milliseconds.
 */
public class SmcConverterDate implements SmcConverter {

    @Override
    public Object convert(Object value, Class<?> target) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }
}
