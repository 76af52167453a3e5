/* Stand-in for the maker's library ru.garmebex.utils (no registry serves it), written from the client's callers. */
package ru.garmebex.smc.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import ru.garmebex.api.dto.ObjectArray;
import ru.garmebex.api.dto.ObjectElement;
import ru.garmebex.api.dto.ObjectField;
import ru.garmebex.api.enumeration.ObjectType;
import ru.garmebex.api.enumeration.ValueType;
import ru.garmebex.remote.api.dto.execution.ProcessActionMessageDTO;
import ru.garmebex.smc.utils.converter.SmcConverter;

/**
 * Helpers for the values that module configurations exchange.
 */
public final class ModuleUtils {

    private ModuleUtils() {
    }

    public static boolean isObjectArray(ProcessActionMessageDTO message) {
        return message.getValue() instanceof ObjectArray;
    }

    public static ObjectArray getObjectArray(ProcessActionMessageDTO message) {
        return (ObjectArray) message.getValue();
    }

    public static boolean isArrayContainObjectElements(ObjectArray array) {
        return array.getType() == ObjectType.OBJECT_ELEMENT;
    }

    /**
     * For each path, the fields of every row that it names; "a.b" goes into the row held by the
     * field "a". Names match ignoring case.
     */
    public static List<List<ObjectField>> findFields(ObjectArray array, List<String> paths) {
        final List<List<ObjectField>> result = new ArrayList<>();
        for (String path : paths) {
            final List<ObjectField> found = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                findField((ObjectElement) array.get(i), path).ifPresent(found::add);
            }
            result.add(found);
        }
        return result;
    }

    private static Optional<ObjectField> findField(ObjectElement element, String path) {
        final String[] parts = path.split("\\.", 2);
        final Optional<ObjectField> field = element.findFieldIgnoreCase(parts[0].trim());
        if (parts.length == 1 || field.isEmpty()) {
            return field;
        }
        final Object value = field.get().getValue();
        if (value instanceof ObjectElement) {
            return findField((ObjectElement) value, parts[1]);
        }
        if (value instanceof ObjectArray && isArrayContainObjectElements((ObjectArray) value) && ((ObjectArray) value).size() > 0) {
            return findField((ObjectElement) ((ObjectArray) value).get(0), parts[1]);
        }
        return Optional.empty();
    }

    /**
     * The text of a message's value.
     */
    public static String toString(ProcessActionMessageDTO message) {
        return valueToString(message.getValue());
    }

    public static String toString(ObjectField field) {
        return valueToString(field.getValue());
    }

    private static String valueToString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        if (value instanceof Throwable) {
            return getStackTraceAsString((Throwable) value);
        }
        return value.toString();
    }

    /**
     * Makes one T (through its constructor without arguments) of each row, filling its @SmcField
     * fields from the row's fields of the same name. A List field takes the rows of a nested array
     * when convertNested is set. A required field that the row lacks throws
     * IllegalArgumentException.
     */
    public static <T> List<T> convertFromObjectArray(ObjectArray array, Class<T> type, boolean ignoreCase, boolean convertNested) {
        final List<T> result = new ArrayList<>();
        if (array == null || !isArrayContainObjectElements(array)) {
            return result;
        }
        for (int i = 0; i < array.size(); i++) {
            result.add(convertFromObjectElement((ObjectElement) array.get(i), type, ignoreCase, convertNested));
        }
        return result;
    }

    private static <T> T convertFromObjectElement(ObjectElement element, Class<T> type, boolean ignoreCase, boolean convertNested) {
        try {
            final var constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            final T object = constructor.newInstance();
            for (Field field : type.getDeclaredFields()) {
                final SmcField smcField = field.getAnnotation(SmcField.class);
                if (smcField == null) {
                    continue;
                }
                final String name = smcField.name().isBlank() ? field.getName() : smcField.name();
                final Object value = element.getFields().stream()
                        .filter(f -> ignoreCase ? f.getName().equalsIgnoreCase(name) : f.getName().equals(name))
                        .map(ObjectField::getValue)
                        .filter(v -> v != null)
                        .findFirst().orElse(null);
                if (value == null) {
                    if (smcField.required()) {
                        throw new IllegalArgumentException("no value of " + name);
                    }
                    continue;
                }
                field.setAccessible(true);
                field.set(object, convertValue(value, field, smcField, ignoreCase, convertNested));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object convertValue(Object value, Field field, SmcField smcField, boolean ignoreCase, boolean convertNested)
            throws ReflectiveOperationException {
        final Class<?> target = field.getType();
        if (smcField.converter() != SmcConverter.class) {
            return smcField.converter().getDeclaredConstructor().newInstance().convert(value, target);
        }
        if (value instanceof ObjectArray && List.class.isAssignableFrom(target) && convertNested) {
            final Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            return convertFromObjectArray((ObjectArray) value, itemType, ignoreCase, true);
        }
        if (value instanceof Number) {
            final Number number = (Number) value;
            if (target == Long.class || target == long.class) {
                return number.longValue();
            } else if (target == Integer.class || target == int.class) {
                return number.intValue();
            } else if (target == Double.class || target == double.class) {
                return number.doubleValue();
            }
        }
        if (target == String.class) {
            return valueToString(value);
        }
        return value;
    }

    public static ValueType convertTo(ObjectType type) {
        return ValueType.valueOf(type.name());
    }

    public static ObjectType convertTo(ValueType type) {
        return ObjectType.valueOf(type.name());
    }

    /**
     * The type of a Java value; anything else than the known kinds counts as a string.
     */
    public static ValueType getValueTypeObject(Object value) {
        if (value instanceof Byte) {
            return ValueType.BYTE;
        } else if (value instanceof Short) {
            return ValueType.SHORT;
        } else if (value instanceof Integer) {
            return ValueType.INTEGER;
        } else if (value instanceof Long) {
            return ValueType.LONG;
        } else if (value instanceof BigInteger) {
            return ValueType.BIG_INTEGER;
        } else if (value instanceof Float) {
            return ValueType.FLOAT;
        } else if (value instanceof Double) {
            return ValueType.DOUBLE;
        } else if (value instanceof BigDecimal) {
            return ValueType.BIG_DECIMAL;
        } else if (value instanceof Boolean) {
            return ValueType.BOOLEAN;
        } else if (value instanceof byte[]) {
            return ValueType.BYTES;
        } else if (value instanceof ObjectArray) {
            return ValueType.OBJECT_ARRAY;
        }
        return ValueType.STRING;
    }

    public static String getStackTraceAsString(Throwable throwable) {
        final StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
