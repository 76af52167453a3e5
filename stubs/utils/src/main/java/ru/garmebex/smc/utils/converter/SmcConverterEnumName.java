/* Stand-in for the maker's library ru.garmebex.utils (no registry serves it), written from the client's callers. */
package ru.garmebex.smc.utils.converter;

/**
 * An enum constant's name to the constant of the field's enum type.
 */
public class SmcConverterEnumName implements SmcConverter {

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object convert(Object value, Class<?> target) {
        return Enum.valueOf((Class<Enum>) target, value.toString().trim());
    }
}
