/*
 * Converts between JSON text and the ObjectArray, ObjectElement and ObjectField model using
 * org.json. toJson walks the model recursively: arrays by their element type, elements as JSON
 * objects field by field, and byte arrays as Base64 strings. fromJson parses the text and fixes
 * each array's element type from its first item. It also turns Base64-looking strings back into
 * byte arrays and reorders the keys of top-level objects to match the first object in the raw
 * text, since JSONObject keeps no key order.
 */
package ru.garmebex.client.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.garmebex.api.dto.ObjectArray;
import ru.garmebex.api.dto.ObjectElement;
import ru.garmebex.api.dto.ObjectField;
import ru.garmebex.api.enumeration.ObjectType;
import ru.garmebex.smc.utils.ModuleUtils;

public class JsonConverter {
    private static final Logger logger = LoggerFactory.getLogger(JsonConverter.class);

    /**
     * Matches text made only of four-character Base64 groups, with "=" or "==" padding allowed in
     * the last group; fromString uses it as one of several checks before decoding.
     */
    public static Pattern base64 = Pattern.compile(
            "^([A-Za-z0-9+\\/]{4})*([A-Za-z0-9+\\/]{4}|[A-Za-z0-9+\\/]{3}=|[A-Za-z0-9+\\/]{2}==)$");
    /**
     * Rank given to keys missing from the order map, so they sort after all known names and keep
     * their relative order, because List.sort is stable.
     */
    private static final int MAX_ID = Integer.MAX_VALUE - 1;

    public static String toJson(ObjectArray objectArray) {
        return toJson(objectArray, true).toString();
    }

    public static String toJsonPrettyPrint(ObjectArray objectArray) {
        // The cast holds because forceArray true always yields a JSONArray; 3 is the indent width.
        return ((JSONArray)toJson(objectArray, true)).toString(3);
    }

    /**
     * A null list gives an empty array. With forceArray false, a one-item result collapses to that
     * item, e.g. [5] becomes 5.
     */
    private static Object toJson(ObjectArray mainList, boolean forceArray) {
        JSONArray jsonArray = new JSONArray();
        if (mainList == null) return jsonArray;
        switch (mainList.getType()) {
            case OBJECT_ARRAY:
                for (int i = 0; i < mainList.size(); i++) {
                    jsonArray.put(toJson((ObjectArray) mainList.get(i), forceArray));
                }
                break;
            case OBJECT_ELEMENT:
                for (int i = 0; i < mainList.size(); i++) {
                    jsonArray.put(toJson((ObjectElement) mainList.get(i), forceArray));
                }
                break;
            case VALUE_ANY:
            case STRING:
            case BYTE:
            case SHORT:
            case INTEGER:
            case LONG:
            case FLOAT:
            case DOUBLE:
            case BIG_INTEGER:
            case BIG_DECIMAL:
            case BOOLEAN:
                for (int i = 0; i < mainList.size(); i++) {
                    // Scalars go in as they are, except a byte array, which can appear under
                    // VALUE_ANY and becomes a Base64 string.
                    jsonArray.put(mainList.get(i) instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) mainList.get(i)) : mainList.get(i));
                }
                break;
            case BYTES:
                for (int i = 0; i < mainList.size(); i++) {
                    jsonArray.put(Base64.getEncoder().encodeToString((byte[])mainList.get(i)));
                }
                break;
        }
        return forceArray ? jsonArray : jsonArray.length() == 1 ? jsonArray.get(0) : jsonArray;
    }

    private static JSONObject toJson(ObjectElement objectElement, boolean forceArray) {
        JSONObject jsonObject = new JSONObject();
        if(objectElement == null) return jsonObject;
        objectElement.getFields().forEach(objectField -> {
            String name = objectField.getName();
            // A missing value or type still writes the key, with JSON null as its value.
            if(objectField.getValue() == null || objectField.getType() == null)
                jsonObject.put(name, JSONObject.NULL);
            else
                switch(objectField.getType()) {
                    case OBJECT_ARRAY:
                        jsonObject.put(name, toJson((ObjectArray)objectField.getValue(), forceArray));
                        break;
                    case OBJECT_ELEMENT:
                        jsonObject.put(name, toJson((ObjectElement)objectField.getValue(), forceArray));
                        break;
                    case VALUE_ANY:
                    case STRING:
                    case BYTE:
                    case SHORT:
                    case INTEGER:
                    case LONG:
                    case FLOAT:
                    case DOUBLE:
                    case BIG_INTEGER:
                    case BIG_DECIMAL:
                    case BOOLEAN:
                        jsonObject.put(name, objectField.getValue());
                        break;
                    case BYTES:
                        jsonObject.put(name, Base64.getEncoder().encodeToString((byte[])objectField.getValue()));
                        break;
                }
        });
        return jsonObject;
    }

    public static ObjectArray fromJson(String json) {
        Map<String, Integer> map = null;
        // Field order comes from the raw text after the first "{" up to the next "{" or "}". For
        // [{"b":1,"a":2}] the pieces "b":1 and "a":2 give b=0 and a=1. Any failure is logged and
        // leaves the map null, so no reordering happens.
        if(json.contains("{") && json.contains("}")) {
            try {
                List<String> fieldNames = Arrays.stream(json.split("}", 2)[0].split("\\{")[1]
                                .split(","))
                        .filter(s -> s.contains(":"))
                        .map(s -> s.split(":")[0].replaceAll("\"", "").trim()).
                        collect(Collectors.toList());

                if(!fieldNames.isEmpty()) {
                    map = new HashMap<>(fieldNames.size() + 1);
                    for(int i = 0; i < fieldNames.size(); i++) {
                        map.put(fieldNames.get(i), i);
                    }
                }
            } catch(Exception e) {
                logger.warn("error", e);
            }
        }

        // A leading "[" means an array. Anything else is parsed as a single object and wrapped as
        // a one-item OBJECT_ELEMENT array, so a bare scalar makes JSONObject throw.
        if(json.trim().startsWith("[")) {
            return fromJSONString(new JSONArray(json), map);
        } else {
            return new ObjectArray(List.of(fromJSONString(new JSONObject(json), map)), ObjectType.OBJECT_ELEMENT);
        }
    }

    /**
     * The first item fixes the array's kind (object, array or scalar), and later items of another
     * kind are dropped, e.g. [1, {"a":2}, 3] keeps 1 and 3. Only objects directly in this array
     * receive the key order; nested arrays and objects get null.
     */
    private static ObjectArray fromJSONString(JSONArray jsonArray, Map<String, Integer> fieldNames) {
        ObjectArray objectArray = new ObjectArray();
        if(jsonArray.isEmpty()) return objectArray;

        ObjectType objectType = null;
        List<Object> list = new LinkedList<>();
        for(int i = 0; i < jsonArray.length(); i++) {
            Object obj = jsonArray.get(i);
            if (obj instanceof JSONObject) {
                if(objectType == null)
                    objectType = ObjectType.OBJECT_ELEMENT;
                else if(!ObjectType.OBJECT_ELEMENT.equals(objectType)) continue;

                ObjectElement objectElement = fromJSONString(jsonArray.getJSONObject(i), fieldNames);
                list.add(objectElement);
            } else if (obj instanceof JSONArray) {
                if(objectType == null)
                    objectType = ObjectType.OBJECT_ARRAY;
                else if(!ObjectType.OBJECT_ARRAY.equals(objectType)) continue;
                list.add(fromJSONString((JSONArray) obj, null));
            } else {
                if(objectType == null)
                    objectType = ObjectType.VALUE_ANY;
                else if(!ObjectType.VALUE_ANY.equals(objectType)) continue;
                // JSON null becomes null and numbers and booleans are kept. Strings pass through
                // fromString without number parsing, so Base64-looking text becomes a byte array.
                list.add(JSONObject.NULL.equals(obj) ? null : (obj instanceof Number) || (obj instanceof Boolean) ? obj : fromString(obj.toString(), false));
            }
        }
        if(objectType != null) {
            // A scalar list is narrowed to one simple type when every item shares it; otherwise it
            // stays VALUE_ANY.
            if(ObjectType.VALUE_ANY.equals(objectType))
                objectType = getSimpleType(list);
            objectArray = new ObjectArray(list, objectType);
        }
        return objectArray;
    }

    private static <Item> void sortBasedOnAnother(List<Item> list, Map<Item, Integer> mapWithOrder) {
        if(mapWithOrder == null || mapWithOrder.isEmpty() || list == null || list.size() < 2) return;
        list.sort(Comparator.comparingInt(left -> mapWithOrder.getOrDefault(left, MAX_ID)));
    }

    private static ObjectElement fromJSONString(JSONObject jsonObject, Map<String, Integer> fieldNames) {
        ObjectElement objectElement = new ObjectElement();
        // Keys are copied into a list so they can be sorted, and keys absent from the map go last.
        ArrayList<String> currentFieldNames = new ArrayList<>(jsonObject.keySet());
        sortBasedOnAnother(currentFieldNames, fieldNames);
        currentFieldNames.forEach(k -> {
            ObjectField objectField = new ObjectField(k);
            if(!jsonObject.has(k) || jsonObject.isNull(k)) {
                // The cast picks the String overload of setValue for a JSON null.
                objectField.setValue((String) null);
            } else {
                Object o = jsonObject.get(k);
                if (o instanceof JSONArray) {
                    objectField.setValue(fromJSONString((JSONArray) o, null));
                } else if (o instanceof JSONObject) {
                    objectField.setValue(fromJSONString((JSONObject) o, null));
                } else if (o != null) {
                    Object value = (o instanceof Number) || (o instanceof Boolean) ? o : fromString(o.toString(), false);
                    // The field type is derived from the value's runtime class through
                    // ModuleUtils.
                    objectField.setValue(ModuleUtils.convertTo(ModuleUtils.getValueTypeObject(value)), value);
                }
            }
            objectElement.getFields().add(objectField);
        });
        return objectElement;
    }

    /**
     * Stops at the first item whose type differs from those before it. A mixed list or an empty
     * list gives VALUE_ANY, e.g. types STRING, STRING, INTEGER stop at the third item. Type names
     * from ModuleUtils must exist in ObjectType, or valueOf throws IllegalArgumentException.
     */
    public static ObjectType getSimpleType(List<Object> objects) {
        ObjectType newType = null;
        for(int i = 0; i < objects.size(); i++) {
            Object o = objects.get(i);
            newType = checkType(newType, ObjectType.valueOf(ModuleUtils.getValueTypeObject(o).name()));
            if(newType == null) break;
        }
        return newType != null ? newType : ObjectType.VALUE_ANY;
    }

    /**
     * A null newType means no item has been checked yet, so typeForCheck is accepted; a different
     * type returns null to mark a mixed list.
     */
    public static ObjectType checkType(ObjectType newType, ObjectType typeForCheck) {
        return newType != null && !typeForCheck.equals(newType) ? null : typeForCheck;
    }

    /**
     * With toNumbers true, numeric text becomes a Number through NumberUtils. Otherwise text is
     * decoded as Base64 only if it has at least two characters, isn't blank, ends with "=" or is
     * longer than 50 characters, and matches the pattern. For example, "abcd" is short and
     * unpadded, so it stays text. A failed decode and all other input, including null, come back
     * unchanged.
     */
    public static Object fromString(String value, boolean toNumbers) {
        Object result;
        if(toNumbers && NumberUtils.isCreatable(value)) {
            result = NumberUtils.createNumber(value);
        } else if(StringUtils.length(value) >= 2 && !value.isBlank() && (value.endsWith("=") || value.length() > 50) && base64.matcher(value).find()) {
            try {
                result = Base64.getDecoder().decode(value);//byte[]
            } catch(Exception e) {
                logger.warn("error", e);
                result = value;
            }
        } else {
            result = value;
        }
        return result;
    }
}
