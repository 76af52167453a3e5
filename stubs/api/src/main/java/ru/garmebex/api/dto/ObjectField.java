/* Stand-in for the maker's library ru.garmebex.api (no registry serves it), written from the client's callers. */
package ru.garmebex.api.dto;

import java.io.Serializable;

import ru.garmebex.api.enumeration.ObjectType;

/**
 * A named, typed value of a row.
 */
public class ObjectField implements Serializable {
    private final String name;
    private ObjectType type;
    private Object value;

    public ObjectField(String name) {
        this.name = name;
    }

    public ObjectField(String name, String value) {
        this(name, ObjectType.STRING, value);
    }

    public ObjectField(String name, ObjectType type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public ObjectType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(String value) {
        setValue(ObjectType.STRING, value);
    }

    public void setValue(ObjectArray value) {
        setValue(ObjectType.OBJECT_ARRAY, value);
    }

    public void setValue(ObjectElement value) {
        setValue(ObjectType.OBJECT_ELEMENT, value);
    }

    public void setValue(ObjectType type, Object value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
