/* Stand-in for the maker's library ru.garmebex.api (no registry serves it), written from the client's callers. */
package ru.garmebex.api.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.garmebex.api.enumeration.ObjectType;

/**
 * A typed list: rows (OBJECT_ELEMENT), nested arrays (OBJECT_ARRAY) or plain values.
 */
public class ObjectArray implements Serializable {
    private final List<Object> values;
    private final ObjectType type;

    public ObjectArray() {
        this(List.of(), ObjectType.VALUE_ANY);
    }

    public ObjectArray(ObjectElement element) {
        this(List.of(element), ObjectType.OBJECT_ELEMENT);
    }

    public ObjectArray(List<?> values, ObjectType type) {
        this.values = new ArrayList<>(values);
        this.type = type;
    }

    public ObjectType getType() {
        return type;
    }

    public int size() {
        return values.size();
    }

    public Object get(int index) {
        return values.get(index);
    }

    public boolean isSimple() {
        return type != ObjectType.OBJECT_ELEMENT && type != ObjectType.OBJECT_ARRAY;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
