/* Stand-in for the maker's library ru.garmebex.api (no registry serves it), written from the client's callers. */
package ru.garmebex.api.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * One row: an ordered list of named fields.
 */
public class ObjectElement implements Serializable {
    private final List<ObjectField> fields = new ArrayList<>();

    public List<ObjectField> getFields() {
        return fields;
    }

    public Optional<ObjectField> findFieldIgnoreCase(String name) {
        return fields.stream().filter(f -> f.getName().equalsIgnoreCase(name)).findFirst();
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
