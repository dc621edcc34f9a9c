/*
 * Converts between Java objects and org.json trees by reflection. Writing starts at toJSON or
 * toJSONObject, which read each declared field and send it, by its declared type, to the scalar,
 * array, List, Map or nested-object helpers; the field's generic type arguments decide how each
 * element or map value is written. Reading starts at toEntity or JSON2Entity and mirrors the same
 * dispatch with the parse helpers, creating entities through a no-argument constructor. Both
 * directions share isPrimitive and unbox to treat String and boxed types as scalars, and
 * parseProperty to pick the JSON key. mapToJSON is a separate flat conversion of a String-keyed
 * map; all methods are static and keep no shared state.
 */
package Util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
    /**
     * Holds the Class constants that the converters compare field types against. Inside this
     * nested class the simple names List, Map and String in expressions resolve to these fields
     * rather than to the types, because in Java a variable obscures a type of the same name.
     */
    public static final class ClassType {
        public static final Class<JSONProperty> JSONProperty = JSONProperty.class;
        public static final Class<String> String = String.class;
        public static final Class<List> List = List.class;
        public static final Class<Map> Map = Map.class;

        /**
         * True for any List or Map implementation or subinterface, such as ArrayList or HashMap;
         * the list converters use it to decide whether a parameterized element type can be
         * recursed into.
         */
        public static boolean isListOrMap(final Class<?> clazz) {
            return List.isAssignableFrom(clazz) || Map.isAssignableFrom(clazz);
        }

        public static boolean isList(final Class<?> clazz) {
            return List.isAssignableFrom(clazz);
        }

        public static boolean isMap(final Class<?> clazz) {
            return Map.isAssignableFrom(clazz);
        }
    }

    /**
     * String and the boxed number and Boolean types count as primitive here because they map to
     * JSON scalars.
     */
    private static boolean isPrimitive(final Class<?> type) {
        // unbox maps the boxed number and Boolean classes to their primitives first, so
        // Integer.class passes this test the same way int.class does.
        return unbox(type).isPrimitive() || type == ClassType.String;
    }

    /**
     * Maps the seven boxed number and Boolean classes to their primitive classes; any other class,
     * Character included, comes back unchanged. The scalar helpers compare only against primitive
     * classes, so boxed types must pass through here before reaching them.
     */
    private static Class<?> unbox(final Class<?> type) {
        if (type == Integer.class) {
            return int.class;
        } else if (type == Long.class) {
            return long.class;
        } else if (type == Short.class) {
            return short.class;
        } else if (type == Byte.class) {
            return byte.class;
        } else if (type == Float.class) {
            return float.class;
        } else if (type == Double.class) {
            return double.class;
        } else if (type == Boolean.class) {
            return boolean.class;
        }
        return type;
    }

    /**
     * Reads one scalar member through a one-element array, so it is converted the same way as an
     * array element.
     */
    private static Object parseScalar(final JSONObject json, final String key, final Class<?> type) throws Exception {
        // For a member 42 read as Integer.class, unbox gives int.class, the one-element array [42]
        // is read at index 0 through the int branch, and the result is autoboxed back to the
        // Integer 42.
        return parsePrimitive(new JSONArray().put(json.get(key)), 0, unbox(type));
    }

    /**
     * Returns the JSON key for a field: the annotation's value when the field carries
     * JSONProperty, otherwise the Java field name. A field userName annotated with value user_name
     * is written and read under user_name, so both directions go through this method to stay
     * symmetric.
     */
    private static String parseProperty(final Field field, final String fieldName) throws Exception {
        if (field.isAnnotationPresent(ClassType.JSONProperty)) {
            final String name = field.getAnnotation(ClassType.JSONProperty).value();
            if (name != null) {
                return name;
            }
        }

        return fieldName;

    }

    /**
     * Serialises through mapToJSONObject and returns compact JSON text with no indentation.
     */
    public static String mapToJSON(final Map<String, Object> params) {
        return mapToJSONObject(params).toString();
    }

    /**
     * Builds a flat JSONObject from a String-keyed map, writing only maps, strings, the boxed
     * number types and Booleans; entries of any other type, including null values, lists and
     * arrays, are not written.
     */
    public static JSONObject mapToJSONObject(final Map<String, Object> params) {
        final JSONObject result = new JSONObject();

        for (final Map.Entry<String, Object> pair : params.entrySet()) {
            // The try sits inside the loop, so a JSONException from one entry, for example a NaN
            // or infinite double that org.json rejects, skips only that key and the rest of the
            // map is still written.
            try {
                final String key = pair.getKey();
                final Object value = pair.getValue();

                // Map, stored as its JSON text
                if (value instanceof Map) {
                    // The nested map passes through the same type filter before being turned into
                    // text, so its unsupported values are dropped as well.
                    result.put(key, mapToJSONObject((Map) value).toString());
                    continue;
                }

                // String
                if (value instanceof String) {
                    result.put(key, (String) value);
                    continue;
                }

                // int, short, byte
                if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                    // Short and Byte widen to int, so they are written as ordinary JSON integers.
                    result.put(key, ((Number) value).intValue());
                    continue;
                }

                // long
                if (value instanceof Long) {
                    result.put(key, (long) value);
                    continue;
                }

                // float, double
                if (value instanceof Float || value instanceof Double) {
                    // Float widens to double before being stored, so 0.1f is written with its
                    // double expansion 0.10000000149011612 rather than as 0.1.
                    result.put(key, ((Number) value).doubleValue());
                    continue;
                }

                // boolean
                if (value instanceof Boolean) {
                    result.put(key, (boolean) value);
                    continue;
                }

            } catch (final JSONException ignored) {
            }
        }

        return result;
    }

    public static String toJSON(final Object entity) throws Exception {
        return toJSON(entity, 0);
    }

    /**
     * An indent of 0 gives compact text; any other value pretty-prints with that many spaces per
     * nesting level. A null entity gives a null String, not the text null.
     */
    public static String toJSON(final Object entity, final int indentSpaces) throws Exception {
        if (entity == null) {
            return null;
        }

        final JSONObject json = toJSONObject(entity);
        return indentSpaces == 0 ? json.toString() : json.toString(indentSpaces);
    }

    /**
     * Reads only the fields declared on the entity's own class, so inherited fields are not
     * written. Nested objects are converted by recursion, so the object graph must not contain a
     * cycle.
     */
    public static JSONObject toJSONObject(final Object entity) throws Exception {
        if (entity == null) {
            return null;
        }

        final JSONObject json = new JSONObject();
        final Class<?> clazz = entity.getClass();
        final Field[] fields = clazz.getDeclaredFields();
        for (final Field field : fields) {
            // Lets private fields be read; without it field.get throws IllegalAccessException.
            field.setAccessible(true);

            String fieldName = field.getName();
            fieldName = parseProperty(field, fieldName);

            final Class<?> fieldType = field.getType();
            final Object object = field.get(entity);
            // Null fields are left out rather than written as JSON null, so JSON2Entity later
            // leaves such fields at their constructor defaults.
            if (object == null) {
                continue;
            }

            // Final fields, static final constants included, are never serialised.
            if (Modifier.isFinal(field.getModifiers())) {
                continue;
            }

            // Dispatch order matters: scalars first, then arrays, then any List or Map
            // implementation, and only what remains is treated as a nested entity converted field
            // by field.
            if (isPrimitive(fieldType)) {
                putPrimitive2JSONObject(json, field, fieldType, fieldName, entity);
            } else if (fieldType.isArray()) {
                json.put(fieldName, array2JSONArray(fieldType.getComponentType(), object));
            } else if (ClassType.List.isAssignableFrom(fieldType)) {
                // The declared generic type is passed rather than the runtime class because its
                // type argument decides how elements are written; a raw List makes list2JSONArray
                // return null, and org.json treats putting null as removing the key, so the field
                // is omitted.
                json.put(fieldName, list2JSONArray(field.getGenericType(), (List) object));
            } else if (ClassType.Map.isAssignableFrom(fieldType)) {
                json.put(fieldName, map2JSONObject(field.getGenericType(), (Map) object));
            } else {
                json.put(fieldName, toJSONObject(object));
            }

        }
        return json;
    }

    /**
     * Writes a scalar field with the typed Field getters so primitives are read without boxing.
     * fieldType is the raw declared type, not unboxed, so boxed fields such as Integer miss every
     * primitive comparison and reach the last branch, which stores the boxed object as it is.
     */
    private static void putPrimitive2JSONObject(final JSONObject json, final Field field, final Class<?> fieldType, final String fieldName, final Object entity) throws Exception {
        if (fieldType == ClassType.String) {
            json.put(fieldName, (String) field.get(entity));
        } else if (fieldType == int.class) {
            json.put(fieldName, field.getInt(entity));
        } else if (fieldType == short.class) {
            json.put(fieldName, field.getShort(entity));
        } else if (fieldType == byte.class) {
            json.put(fieldName, field.getByte(entity));
        } else if (fieldType == long.class) {
            json.put(fieldName, field.getLong(entity));
        } else if (fieldType == float.class) {
            json.put(fieldName, field.getFloat(entity));
        } else if (fieldType == double.class) {
            json.put(fieldName, Double.valueOf(field.getDouble(entity)));
        } else if (fieldType == boolean.class) {
            json.put(fieldName, field.getBoolean(entity));
        } else if (!fieldType.isPrimitive()) {
            json.put(fieldName, field.get(entity));
        }
    }

    /**
     * Expects type already unboxed by the caller and value as the boxed element; Short and Byte
     * widen to int and Float widens to double, matching how mapToJSONObject writes them.
     */
    private static void putPrimitive2JSONArray(final JSONArray json, final int index, final Class<?> type, final Object value) throws Exception {
        if (type == ClassType.String) {
            json.put(index, (String) value);
        } else if (type == int.class || type == short.class || type == byte.class) {
            json.put(index, ((Number) value).intValue());
        } else if (type == long.class) {
            json.put(index, (long) value);
        } else if (type == float.class || type == double.class) {
            json.put(index, ((Number) value).doubleValue());
        } else if (type == boolean.class) {
            json.put(index, (boolean) value);
        }
    }

    /**
     * Writes one element at its original index, choosing by the element's static type: scalar,
     * nested array or entity for a plain Class, List or Map for a parameterized type. Other
     * parameterized raw types and other Type kinds, such as wildcards or type variables, write
     * nothing at that index.
     */
    private static void putObject2JSONArray(final JSONArray json, final int index, final Type type, final Object value) throws Exception {
        if (type instanceof Class) {
            final Class<?> classType = (Class<?>) type;
            if (isPrimitive(classType)) {
                putPrimitive2JSONArray(json, index, unbox(classType), value);
            } else if (classType.isArray()) {
                // Arrays of arrays recurse with the inner component class, so int[][] becomes a
                // JSON array of JSON arrays.
                json.put(index, array2JSONArray(classType.getComponentType(), value));
            } else {
                json.put(index, toJSONObject(value));
            }
        } else if (type instanceof ParameterizedType) {
            final ParameterizedType parameterizedType = (ParameterizedType) type;
            final Type rawType = parameterizedType.getRawType();
            if (rawType instanceof Class) {
                final Class<?> classType = (Class) rawType;
                if (ClassType.List.isAssignableFrom(classType)) {
                    json.put(index, list2JSONArray(parameterizedType, (List) value));
                } else if (ClassType.Map.isAssignableFrom(classType)) {
                    json.put(index, map2JSONObject(parameterizedType, (Map) value));
                }
            }
        }
    }

    private static JSONArray array2JSONArray(final Type type, final Object array) throws Exception {
        final int length = Array.getLength(array);
        final JSONArray result = new JSONArray();

        // Null elements are skipped, yet later elements still go to their own index and org.json
        // pads the gap with null; trailing nulls add nothing, so an array of a, null, null becomes
        // a one-element JSON array.
        for (int i = 0; i < length; ++i) {
            final Object value = Array.get(array, i);
            if (value != null) {
                putObject2JSONArray(result, i, type, value);
            }
        }

        return result;
    }

    /**
     * Needs the List's parameterized type to read the element type from its first type argument; a
     * raw List gives null. For List<String> each non-null element goes through putObject2JSONArray
     * with String.class, and for List<List<Integer>> each element recurses with the inner
     * parameterized type.
     */
    private static JSONArray list2JSONArray(final Type type, final List list) throws Exception {
        if (type instanceof ParameterizedType) {
            final ParameterizedType parameterizedType = (ParameterizedType) type;
            final Type elementType = parameterizedType.getActualTypeArguments()[0];
            final int size = list.size();
            final JSONArray result = new JSONArray();

            if (elementType instanceof Class) {
                for (int i = 0; i < size; ++i) {
                    final Object value = list.get(i);
                    if (value != null) {
                        putObject2JSONArray(result, i, elementType, value);
                    }
                }
            } else if (elementType instanceof ParameterizedType) {
                final ParameterizedType elementParameterizedType = (ParameterizedType) elementType;
                final Type elementRawType = elementParameterizedType.getRawType();
                if (elementRawType instanceof Class) {
                    final Class<?> elementClassType = (Class) elementRawType;
                    // Only nested Lists and Maps are handled for parameterized element types; any
                    // other generic element type leaves the result an empty array.
                    if (ClassType.isListOrMap(elementClassType)) {
                        for (int i = 0; i < size; ++i) {
                            final Object value = list.get(i);
                            if (value != null) {
                                putObject2JSONArray(result, i, elementParameterizedType, value);
                            }
                        }
                    }
                }
            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * Takes the value type from the second type argument and treats keys as Strings; a raw Map
     * gives null. Scalar values are stored as they are, other Class values become nested objects
     * through toJSONObject, and List or Map values recurse with their own parameterized type.
     */
    private static JSONObject map2JSONObject(final Type type, final Map<String, Object> map) throws Exception {
        if (type instanceof ParameterizedType) {
            final ParameterizedType parameterizedType = (ParameterizedType) type;
            final Type valueType = parameterizedType.getActualTypeArguments()[1];
            final JSONObject result = new JSONObject();

            if (valueType instanceof Class) {
                for (final Map.Entry<String, Object> entry : map.entrySet()) {
                    final Object value = entry.getValue();
                    if (value != null) {
                        final String key = entry.getKey();
                        // For Map<String, Integer> the boxed value goes in unchanged; for a map of
                        // entity values each value is expanded field by field.
                        result.put(key, isPrimitive((Class<?>) valueType) ? value : toJSONObject(value));
                    }

                }
            } else if (valueType instanceof ParameterizedType) {
                final ParameterizedType valueParameterizedType = (ParameterizedType) valueType;
                final Type valueRawType = valueParameterizedType.getRawType();
                if (valueRawType instanceof Class) {
                    final Class<?> valueClassType = (Class) valueRawType;
                    if (ClassType.List.isAssignableFrom(valueClassType)) {
                        for (final Map.Entry<String, Object> entry : map.entrySet()) {
                            final Object value = entry.getValue();
                            if (value != null) {
                                final String key = entry.getKey();
                                result.put(key, list2JSONArray(valueParameterizedType, (List) value));
                            }
                        }
                    } else if (ClassType.Map.isAssignableFrom(valueClassType)) {
                        for (final Map.Entry<String, Object> entry : map.entrySet()) {
                            final Object value = entry.getValue();
                            if (value != null) {
                                final String key = entry.getKey();
                                result.put(key, map2JSONObject(valueParameterizedType, (Map) value));
                            }
                        }
                    }
                }
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Returns null without parsing for null or empty text or a null type. The result is cast
     * unchecked to the caller's T, so a mismatch shows up as a ClassCastException where the result
     * is assigned, not inside this method.
     */
    public static <T> T toEntity(final String text, final Class<?> entityType) throws Exception {
        if (text == null || text.isEmpty() || entityType == null) {
            return null;
        }

        // Throws JSONException when the text is not a JSON object, for example a top-level array.
        final JSONObject json = new JSONObject(text);
        return (T) JSON2Entity(json, entityType);
    }

    /**
     * Creates the instance through the no-argument constructor, so a type without one fails with
     * NoSuchMethodException, then fills each declared field whose key is present, following the
     * same dispatch order as toJSONObject.
     */
    public static Object JSON2Entity(final JSONObject json, final Class<?> entityType) throws Exception {
        if (json == null || entityType == null) {
            return null;
        }

        final Object entity = entityType.getDeclaredConstructor().newInstance();
        final Field[] fields = entityType.getDeclaredFields();
        for (final Field field : fields) {
            field.setAccessible(true);

            String fieldName = field.getName();
            fieldName = parseProperty(field, fieldName);

            // Absent keys and explicit JSON nulls both leave the field at whatever the constructor
            // set, which is how fields omitted by toJSONObject round-trip.
            if (!json.has(fieldName) || json.isNull(fieldName)) {
                continue;
            }

            final Class<?> fieldType = field.getType();

            if (isPrimitive(fieldType)) {
                parsePrimitive(json, entity, field, fieldType, fieldName);
            } else if (fieldType.isArray()) {
                // Each branch reads with the matching container getter, which throws JSONException
                // when the JSON holds a different kind, such as a string where an array is
                // expected.
                field.set(entity, parseArray(json.getJSONArray(fieldName), fieldType.getComponentType()));
            } else if (ClassType.List.isAssignableFrom(fieldType)) {
                field.set(entity, parseList(json.getJSONArray(fieldName), field.getGenericType()));
            } else if (ClassType.Map.isAssignableFrom(fieldType)) {
                field.set(entity, parseMap(json.getJSONObject(fieldName), field.getGenericType()));
            } else {
                field.set(entity, JSON2Entity(json.getJSONObject(fieldName), fieldType));
            }

        }
        return entity;
    }

    /**
     * Sets a scalar field from a JSON member. Primitive fields use the typed setters; fieldType is
     * not unboxed here, so boxed fields miss those branches and reach the last one, which converts
     * through parseScalar and sets the boxed result.
     */
    private static void parsePrimitive(final JSONObject json, final Object entity, final Field field, final Class<?> fieldType, final String fieldName) throws Exception {
        if (fieldType == ClassType.String) {
            field.set(entity, json.getString(fieldName));
        } else if (fieldType == int.class) {
            field.setInt(entity, json.getInt(fieldName));
        } else if (fieldType == long.class) {
            field.setLong(entity, json.getLong(fieldName));
        } else if (fieldType == short.class) {
            // Short and byte are read as int and narrowed by a cast, which wraps instead of
            // failing: 70000 stored into a short becomes 4464, and 300 into a byte becomes 44.
            field.setShort(entity, (short) json.getInt(fieldName));
        } else if (fieldType == byte.class) {
            field.setByte(entity, (byte) json.getInt(fieldName));
        } else if (fieldType == float.class) {
            // Read as double and narrowed, so digits beyond float precision are lost.
            field.setFloat(entity, (float) json.getDouble(fieldName));
        } else if (fieldType == double.class) {
            field.setDouble(entity, json.getDouble(fieldName));
        } else if (fieldType == boolean.class) {
            field.setBoolean(entity, json.getBoolean(fieldName));
        } else if (!fieldType.isPrimitive()) {
            field.set(entity, parseScalar(json, fieldName, fieldType));
        }
    }

    /**
     * Reads one element as the given primitive or String class and returns it boxed; type must
     * already be unboxed, since Integer.class matches no branch and yields null.
     */
    private static Object parsePrimitive(final JSONArray jsonArray, final int index, final Class<?> type) throws Exception {
        if (type == ClassType.String) {
            return jsonArray.getString(index);
        } else if (type == int.class) {
            return jsonArray.getInt(index);
        } else if (type == long.class) {
            return jsonArray.getLong(index);
        } else if (type == short.class) {
            return (short) jsonArray.getInt(index);
        } else if (type == byte.class) {
            return (byte) jsonArray.getInt(index);
        } else if (type == float.class) {
            return (float) jsonArray.getDouble(index);
        } else if (type == double.class) {
            return jsonArray.getDouble(index);
        } else if (type == boolean.class) {
            return jsonArray.getBoolean(index);
        } else {
            return null;
        }
    }

    /**
     * Reading counterpart of putObject2JSONArray: a plain Class gives a scalar, a nested array or
     * an entity, a parameterized List or Map type recurses, and anything else gives null.
     */
    private static Object parseObject(final JSONArray jsonArray, final int index, final Type type) throws Exception {
        if (type instanceof Class) {
            final Class<?> classType = (Class<?>) type;
            if (isPrimitive(classType)) {
                return parsePrimitive(jsonArray, index, unbox(classType));
            } else if (classType.isArray()) {
                return parseArray(jsonArray.getJSONArray(index), classType.getComponentType());
            } else {
                return JSON2Entity(jsonArray.getJSONObject(index), classType);
            }
        } else if (type instanceof ParameterizedType) {
            final ParameterizedType parameterizedType = (ParameterizedType) type;
            final Type rawType = parameterizedType.getRawType();
            if (rawType instanceof Class) {
                final Class<?> classType = (Class) rawType;
                if (ClassType.List.isAssignableFrom(classType)) {
                    return parseList(jsonArray.getJSONArray(index), parameterizedType);
                } else if (ClassType.Map.isAssignableFrom(classType)) {
                    return parseMap(jsonArray.getJSONObject(index), parameterizedType);
                }
            }
        }
        return null;
    }

    /**
     * Creates an array of the exact component class so the result can be assigned straight to the
     * field; JSON null elements are set as null.
     */
    private static Object parseArray(final JSONArray jsonArray, final Type type) throws Exception {
        if (type instanceof Class) {
            final Class<?> classType = (Class<?>) type;
            final int length = jsonArray.length();
            final Object array = Array.newInstance(classType, length);
            for (int i = 0; i < length; ++i) {
                Object value = null;
                if (!jsonArray.isNull(i)) {
                    value = parseObject(jsonArray, i, classType);
                }
                Array.set(array, i, value);
            }
            return array;
        } else {
            return null;
        }
    }

    /**
     * Builds an ArrayList whatever List subtype is declared, and keeps JSON nulls as null entries
     * so positions match the source array. A raw List type gives null, and a parameterized element
     * type other than List or Map gives an empty list.
     */
    private static Object parseList(final JSONArray jsonArray, final Type type) throws Exception {
        if (type instanceof ParameterizedType) {
            final ParameterizedType parameterizedType = (ParameterizedType) type;
            final Type elementType = parameterizedType.getActualTypeArguments()[0];
            final List<Object> list = new ArrayList<>();
            final int length = jsonArray.length();

            if (elementType instanceof Class) {
                final Class<?> classType = (Class<?>) elementType;
                for (int i = 0; i < length; ++i) {
                    Object value = null;
                    if (!jsonArray.isNull(i)) {
                        value = parseObject(jsonArray, i, classType);
                    }
                    list.add(value);
                }
            } else if (elementType instanceof ParameterizedType) {
                final ParameterizedType elementParameterizedType = (ParameterizedType) elementType;
                final Type elementRawType = elementParameterizedType.getRawType();
                if (elementRawType instanceof Class) {
                    final Class<?> elementClassType = (Class) elementRawType;
                    if (ClassType.isListOrMap(elementClassType)) {
                        for (int i = 0; i < length; ++i) {
                            Object value = null;
                            if (!jsonArray.isNull(i)) {
                                value = parseObject(jsonArray, i, elementParameterizedType);
                            }
                            list.add(value);
                        }
                    }
                }
            }

            return list;
        } else {
            return null;
        }
    }

    /**
     * Builds a HashMap, so key order from the JSON is not kept, and uses the JSON keys as String
     * keys whatever key type the declaration names. The value type from the second type argument
     * selects scalar, entity, nested List or nested Map reading, and JSON nulls are kept as null
     * entries.
     */
    private static Object parseMap(final JSONObject json, final Type type) throws Exception {
        if (type instanceof ParameterizedType) {
            final ParameterizedType parameterizedType = (ParameterizedType) type;
            final Type valueType = parameterizedType.getActualTypeArguments()[1];
            final Map<Object, Object> map = new HashMap<>();
            final Iterator<String> iterator = json.keys();
            String key;

            if (valueType instanceof Class) {
                final Class<?> classType = (Class<?>) valueType;
                while (iterator.hasNext() && (key = iterator.next()) != null) {
                    Object parsedKey = key;
                    Object parsedValue = null;
                    if (!json.isNull(key)) {
                        // For Map<String, Long> the value goes through parseScalar and comes back
                        // as a Long; for an entity value type the member must be a JSON object,
                        // otherwise getJSONObject throws JSONException.
                        parsedValue = isPrimitive(classType) ? parseScalar(json, key, classType) : JSON2Entity(json.getJSONObject(key), classType);
                    }
                    map.put(parsedKey, parsedValue);
                }
            } else if (valueType instanceof ParameterizedType) {
                final ParameterizedType valueParameterizedType = (ParameterizedType) valueType;
                final Type valueRawType = valueParameterizedType.getRawType();
                if (valueRawType instanceof Class) {
                    final Class<?> valueClassType = (Class) valueRawType;
                    if (ClassType.List.isAssignableFrom(valueClassType)) {
                        while (iterator.hasNext() && (key = iterator.next()) != null) {
                            Object parsedKey = key;
                            Object parsedValue = null;
                            if (!json.isNull(key)) {
                                // Each value must be a JSON array, read as a list using the inner
                                // parameterized type, so Map<String, List<Integer>> yields
                                // ArrayList values.
                                parsedValue = parseList(json.getJSONArray(key), valueParameterizedType);
                            }
                            map.put(parsedKey, parsedValue);
                        }
                    } else if (ClassType.Map.isAssignableFrom(valueClassType)) {
                        while (iterator.hasNext() && (key = iterator.next()) != null) {
                            Object parsedKey = key;
                            Object parsedValue = null;
                            if (!json.isNull(key)) {
                                // Each value must be a JSON object, recursed with the inner Map
                                // type, so nesting depth follows the declared generic type
                                // exactly.
                                parsedValue = parseMap(json.getJSONObject(key), valueParameterizedType);
                            }
                            map.put(parsedKey, parsedValue);
                        }
                    }
                }
            }

            return map;
        } else {
            return null;
        }
    }

}
