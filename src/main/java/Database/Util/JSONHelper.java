/*
 * Converts plain Java objects to and from org.json trees by reflection over the fields each class
 * declares. Serialization starts in toJSONObject and hands each field to helpers for scalars,
 * arrays, lists and maps, calling toJSONObject again for nested objects. Deserialization mirrors
 * this from JSON2Entity through parsePrimitive, parseArray, parseList and parseMap. Element and
 * value types for lists and maps come from the field's ParameterizedType, so only fields with
 * declared type arguments get their contents converted. A Property annotation renames a field's
 * JSON key on both sides, and every method is static with no shared state.
 */
package Database.Util;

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
import org.json.JSONObject;

/**
 *      Support Json Serialization And Deserialization.
 */
public class JSONHelper {
    /**
     * Check TypeField Is Primitive
     * @param type TypeField
     * @return isPrimitive
     */
    private static boolean isPrimitive(Class<?> type) {
        // Primitives, String and the number and Boolean wrapper types such as Integer count here.
        return type.isPrimitive() ||    //  Judge Primitive
                type == ClassType.String ||   //  Judge String
                type == Integer.class || type == Long.class || type == Short.class || type == Byte.class ||
                type == Float.class || type == Double.class || type == Boolean.class;   //  Judge Boxed
    }

    /**
     * Parse Property from Annotation
     * @param field Field
     * @param fieldName FieldName
     * @return Property
     * @throws Exception Throws
     */
    private static String parseProperty(Field field, String fieldName) throws Exception {
        // The annotation's value becomes the JSON key; for example, a field count annotated with
        // value total is written and read under "total". Both toJSONObject and JSON2Entity call
        // this, so the two directions agree on names.
        if (field.isAnnotationPresent(ClassType.Property)) {
            String name = field.getAnnotation(ClassType.Property).value();
            if (name != null) return name;
        }

        //  If No Property
        return fieldName;
    }

    /**
     * JSON Serialization, Without Indent Space
     * @param entity Object
     * @return JSON TextContent
     */
    public static String toJSON(Object entity) throws Exception {
        // Passing 0 selects the compact single-line branch of the overload below.
        return toJSON(entity, 0);
    }

    /**
     * JSON Serialization, With Indent Space
     * @param entity Object
     * @param indentSpaces indentSpaces, If Non, Set To 0
     * @return JSON TextContent
     */
    public static String toJSON(Object entity, int indentSpaces) throws Exception {
        // A null entity yields null, not the text "null".
        if (entity == null) return null;

        JSONObject jsonObject = toJSONObject(entity);
        // With indentSpaces 2, each nesting level is indented by two spaces across several lines;
        // 0 gives one line with no spaces added.
        return indentSpaces == 0 ?
                jsonObject.toString() : jsonObject.toString(indentSpaces);
    }

    /**
     * Entity Serialization to JSONObject
     * @param entity Object
     * @return JSONObject
     * @throws Exception Error
     */
    public static JSONObject toJSONObject(Object entity) throws Exception {
        if (entity == null) return null;

        JSONObject json = new JSONObject();

        Class<?> clazz = entity.getClass();
        // Only fields declared on the entity's own class are read; inherited fields are not
        // serialized.
        Field[] fields = clazz.getDeclaredFields();

        //  Traverse All Fields
        for (Field field : fields) {
            // Lets private fields be read without getters.
            field.setAccessible(true);
            String fieldName = field.getName();
            fieldName = parseProperty(field, fieldName);

            Class<?> fieldType = field.getType();
            Object object = field.get(entity);
            // Null fields are left out entirely, so the key is absent rather than holding a JSON
            // null.
            if (object == null) continue;

            // Final fields are never written to the output.
            if (Modifier.isFinal(field.getModifiers())) continue;

            // String and the wrapper classes count as primitive here and are checked first. For
            // example, a List<Integer> field fails this test and the array test, and reaches
            // list2JSONArray with element type Integer.
            if (isPrimitive(fieldType)) { //     Primitive Type
                putPrimitive2JSONObject(json, field, fieldType, fieldName, entity);
            } else if (fieldType.isArray()) {   //   Array Type
                // Passes the component type, so int[] is converted element by element along the
                // int path of putPrimitive2JSONArray.
                json.put(fieldName, array2JSONArray(fieldType.getComponentType(), object));
            } else if (ClassType.List.isAssignableFrom(fieldType)) {  //  List Interface Type
                // getGenericType supplies the element type, for example String for List<String>.
                // For a raw List it is a plain Class, and list2JSONArray returns null.
                json.put(fieldName, list2JSONArray(field.getGenericType(), (List<?>) object));
            } else if (ClassType.Map.isAssignableFrom(fieldType)) {   // Map Interface Type
                json.put(fieldName, map2JSONObject(field.getGenericType(), (Map) object));
            } else {
                //     Others   Obj
                json.put(fieldName, toJSONObject(object));
            }
        }

        return json;
    }

    /**
     * Put Primitive to JSONObject
     * @param json JSONObject
     * @param field Field
     * @param fieldType FieldType
     * @param fieldName FieldName
     * @param entity Object
     * @throws Exception Throws
     */
    private static void putPrimitive2JSONObject(JSONObject json, Field field,
                                                Class<?> fieldType, String fieldName, Object entity) throws Exception {
        // Each primitive is read with its typed getter. Wrapper fields such as Integer or Boolean
        // are not primitive, so they fall through to the last branch and are written as the object
        // they hold.
        if (fieldType == ClassType.String) {    //    String
            json.put(fieldName, (String) field.get(entity));
        } else if (fieldType == int.class) {   //      int
            json.put(fieldName, field.getInt(entity));
        } else if (fieldType == short.class) { //   short
            json.put(fieldName, field.getShort(entity));
        } else if (fieldType == byte.class) {  //    byte
            json.put(fieldName, field.getByte(entity));
        } else if (fieldType == long.class) {   //     long
            json.put(fieldName, field.getLong(entity));
        } else if (fieldType == float.class) { //   float
            json.put(fieldName, field.getFloat(entity));
        } else if (fieldType == double.class) {    //  double
            json.put(fieldName, Double.valueOf(field.getDouble(entity)));
        } else if (fieldType == boolean.class) {   //    boolean
            json.put(fieldName, field.getBoolean(entity));
        } else if (!fieldType.isPrimitive()) {   //    Boxed
            json.put(fieldName, field.get(entity));
        }
    }

    /**
     * Put Primitive to JSONArray
     * @param json JSONArray
     * @param index index
     * @param type ClassType
     * @param value Object
     * @throws Exception Throws
     */
    private static void putPrimitive2JSONArray(JSONArray json, int index,
                                               Class<?> type, Object value) throws Exception {
        // Values arrive boxed from Array.get or List.get. Short and byte are widened to int
        // through Number, and float to double; for example, 1.5f is written as 1.5.
        if (type == ClassType.String) {
            json.put(index, (String) value);
        } else if (type == int.class ||
                type == short.class || type == byte.class) {
            json.put(index, ((Number) value).intValue());
        } else if (type == long.class) {
            // The cast unboxes, so the value must be a Long here.
            json.put(index, (long) value);
        } else if (type == float.class || type == double.class) {
            json.put(index, ((Number) value).doubleValue());
        } else if (type == boolean.class) {
            json.put(index, (boolean) value);
        } else if (!type.isPrimitive()) {
            json.put(index, value);
        }
    }

    /**
     * Dispatches one element by its declared Type. Plain classes go to scalar, array or object
     * conversion, and parameterized List or Map types go to the list and map helpers. Any other
     * Type, or a parameterized type that is neither a List nor a Map, writes nothing at this
     * index.
     */
    private static void putObject2JSONArray(JSONArray json, int index,
                                            Type type, Object value) throws Exception {
        if (type instanceof Class) {
            Class<?> classType = (Class<?>) type;
            if (isPrimitive(classType)) { //   Primitive Type
                putPrimitive2JSONArray(json, index, classType, value);
            } else if (classType.isArray()) {   //   Array Type
                // Nested arrays recurse one level per call; for an int[][] the element type int[]
                // leads to component int.
                json.put(index, array2JSONArray(classType.getComponentType(), value));
            } else {     //     Others   Object
                json.put(index, toJSONObject(value));
            }
        } else if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;

            Type rawType = parameterizedType.getRawType();
            if (rawType instanceof Class) {
                Class<?> classType = (Class<?>) rawType;
                if (ClassType.List.isAssignableFrom(classType)) { //    List Interface Type
                    json.put(index, list2JSONArray(parameterizedType, (List<?>) value));
                } else if (ClassType.Map.isAssignableFrom(classType)) {  //    Map Interface Type
                    json.put(index, map2JSONObject(parameterizedType, (Map) value));
                }
            }
        }
    }

    private static JSONArray array2JSONArray(Type type, Object array) throws Exception {
        // Array.getLength and Array.get work the same for primitive and object arrays.
        int length = Array.getLength(array);

        JSONArray result = new JSONArray();
        for (int i = 0; i < length; i++) {
            Object value = Array.get(array, i);
            if (value == null) continue;
            // Null elements are skipped, but the original index i is kept. org.json pads any gap
            // with JSON null, so [a, null, b] becomes ["a",null,"b"], while a trailing null leaves
            // no slot: [a, null] becomes ["a"].
            putObject2JSONArray(result, i, type, value);
        }

        return result;
    }

    /**
     * Wraps the list under the given key: name "items" gives {"items":[...]}. The type must be a
     * ParameterizedType, such as a field's generic type, or the value under the key is null.
     */
    public static String list2JSON(Object entity, String name, Type type) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(name, list2JSONArray(type, (List<?>) entity));
        return jsonObject.toString();
    }

    /**
     * List To JSONArray
     * @param type ParameterizedType
     * @param list List Object
     * @return JSONArray
     * @throws Exception Throws
     */
    private static JSONArray list2JSONArray(Type type, List list) throws Exception {
        // Only a parameterized type carries the element type; a raw List type returns null.
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            // Argument 0 is the element type, for example String for List<String>.
            Type elementType = parameterizedType.getActualTypeArguments()[0];
            int size = list.size();

            JSONArray result = new JSONArray();

            if (elementType instanceof Class) {
                //    Class    List
                for (int i = 0; i < size; i++) {
                    Object value = list.get(i);
                    if (value == null) continue;
                    // Same index-keeping rule as array2JSONArray: skipped nulls become padding
                    // only when a later element is written.
                    putObject2JSONArray(result, i, elementType, value);
                }

                return result;
            } else if (elementType instanceof ParameterizedType) {
                ParameterizedType elementParameterizedType = (ParameterizedType) elementType;
                Type elementRawType = elementParameterizedType.getRawType();
                if (elementRawType instanceof Class) {
                    Class<?> elementClassType = (Class<?>) elementRawType;
                    // Nested parameterized elements are converted only when their raw type is a
                    // List or Map; a List<Set<String>> falls through and gives an empty array.
                    if (ClassType.isListOrMap(elementClassType)) {
                        //   NestedList && NestedMap
                        for (int i = 0; i < size; i++) {
                            Object value = list.get(i);
                            if (value == null) continue;
                            putObject2JSONArray(result, i, elementParameterizedType, value);
                        }

                        return result;
                    }
                }
            }

            // Element types that are neither a Class nor a parameterized type, such as wildcards
            // or type variables, give an empty array.
            return result;
        }
        return null;
    }

    /**
     * Same wrapping as list2JSON, applied to a map with String keys.
     */
    public static String map2JSON(Object entity, String name, Type type) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(name, map2JSONObject(type, (Map<String, Object>) entity));
        return jsonObject.toString();
    }

    /**
     *  Map To Serialization
     * @param type    ParameterizedType
     * @param map    Map Object
     * @return JSONObject
     * @throws Exception Throws
     */
    private static JSONObject map2JSONObject(Type type, Map<String, Object> map) throws Exception {
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            // Argument 1 is the value type; the keys are written as the map's own String keys.
            Type valueType = parameterizedType.getActualTypeArguments()[1];
            JSONObject result = new JSONObject();

            if (valueType instanceof Class) {
                //    Class    Map
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    Object value = entry.getValue();
                    if (value == null) continue;
                    String key = entry.getKey();
                    // String and boxed values are written as they are; other plain-class values go
                    // through toJSONObject and are written as nested objects.
                    result.put(key, isPrimitive((Class<?>) valueType) ? value : toJSONObject(value));
                }

                return result;
            } else if (valueType instanceof ParameterizedType) {
                ParameterizedType valueParameterizedType = (ParameterizedType) valueType;
                Type valueRawType = valueParameterizedType.getRawType();
                if (valueRawType instanceof Class) {
                    Class<?> valueClassType = (Class<?>) valueRawType;
                    if (ClassType.List.isAssignableFrom(valueClassType)) {
                        //   NestedList
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            Object value = entry.getValue();
                            if (value == null) continue;
                            String key = entry.getKey();
                            // For Map<String, List<Integer>> each value becomes a JSON array
                            // converted with element type Integer.
                            result.put(key, list2JSONArray(valueParameterizedType, (List<?>) value));
                        }

                        return result;
                    } else if (ClassType.Map.isAssignableFrom(valueClassType)) {
                        //   NestedMap
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            Object value = entry.getValue();
                            if (value == null) continue;
                            String key = entry.getKey();
                            result.put(key, map2JSONObject(valueParameterizedType, (Map) value));
                        }

                        return result;
                    }
                }
            }

            // Value types that are neither a Class nor a parameterized type give an empty object.
            return result;
        }
        return null;
    }

    /**
     * Entity Deserialization
     * @param JSONTextContent JSONTextContent
     * @param entityType EntityType
     * @return Entity
     * @throws Exception Throws
     */
    public static <T> T toEntity(String JSONTextContent, Class<?> entityType) throws Exception {
        // Null or empty text, or a null type, returns null without parsing; text that is not valid
        // JSON makes the JSONObject constructor throw.
        if (JSONTextContent == null || JSONTextContent.isEmpty() || entityType == null) return null;

        JSONObject jsonObject = new JSONObject(JSONTextContent);
        // The cast to T is unchecked, so a mismatch only shows up as a ClassCastException where
        // the caller assigns the result.
        return (T) JSON2Entity(jsonObject, entityType);
    }

    /**
     * Entity From JSONObject
     * @param jsonObject JSONObject
     * @param entityType EntityType
     * @return Entity
     * @throws Exception Throws
     */
    public static Object JSON2Entity(JSONObject jsonObject, Class<?> entityType) throws Exception {
        if (jsonObject == null || entityType == null) return null;

        // The entity type needs a no-argument constructor; if there is none,
        // getDeclaredConstructor throws.
        Object entity = entityType.getDeclaredConstructor().newInstance();
        Field[] fields = entityType.getDeclaredFields();

        //  Traverse All Fields
        for (Field field : fields) {
            field.setAccessible(true);
            String fieldName = field.getName();
            fieldName = parseProperty(field, fieldName);

            // Keys that are missing or hold JSON null leave the field at whatever value the
            // constructor set.
            if (!jsonObject.has(fieldName) || jsonObject.isNull(fieldName)) continue;

            Class<?> fieldType = field.getType();
            if (isPrimitive(fieldType)) {
                //    Primitive Type
                parsePrimitive(jsonObject, entity, field, fieldType, fieldName);
            } else if (fieldType.isArray()) {    //    Array Field
                // getJSONArray and getJSONObject throw if the JSON value is not of the expected
                // kind, which ends the whole parse.
                field.set(entity, parseArray(jsonObject.getJSONArray(fieldName), fieldType.getComponentType()));
            } else if (ClassType.List.isAssignableFrom(fieldType)) {    //     List Interface Type
                field.set(entity, parseList(jsonObject.getJSONArray(fieldName), field.getGenericType()));
            } else if (ClassType.Map.isAssignableFrom(fieldType)) {  //   Map Interface Type
                field.set(entity, parseMap(jsonObject.getJSONObject(fieldName), field.getGenericType()));
            } else {
                //      Others Type
                field.set(entity, JSON2Entity(jsonObject.getJSONObject(fieldName), fieldType));
            }
        }

        return entity;
    }

    /**
     * Parse Primitive
     * @param jsonObject jsonObject
     * @param entity Object
     * @param field Field
     * @param fieldType FieldType
     * @param fieldName FieldName
     * @throws Exception Throws
     */
    private static void parsePrimitive(JSONObject jsonObject, Object entity,
                                       Field field, Class<?> fieldType, String fieldName) throws Exception {
        // Narrow types are read through wider getters and cast. A JSON 300 stored in a byte
        // becomes 44, and a float loses precision from the double it is read as.
        if (fieldType == ClassType.String) {   //     String
            field.set(entity, jsonObject.getString(fieldName));
        } else if (fieldType == int.class) {   //     int
            field.setInt(entity, jsonObject.getInt(fieldName));
        } else if (fieldType == long.class) {  //    long
            field.setLong(entity, jsonObject.getLong(fieldName));
        } else if (fieldType == short.class) {     //     short
            field.setShort(entity, (short) jsonObject.getInt(fieldName));
        } else if (fieldType == byte.class) {      //     byte
            field.setByte(entity, (byte) jsonObject.getInt(fieldName));
        } else if (fieldType == float.class) {
            field.setFloat(entity, (float) jsonObject.getDouble(fieldName));
        } else if (fieldType == double.class) {  //  double
            field.setDouble(entity, jsonObject.getDouble(fieldName));
        } else if (fieldType == boolean.class) {   //     boolean
            field.setBoolean(entity, jsonObject.getBoolean(fieldName));
        } else if (!fieldType.isPrimitive()) {   //     Boxed
            // For a wrapper type, toJSONArray with a one-name array returns an array holding just
            // this field's value, so the array parser can pick the wrapper branch. For an Integer
            // field "age" in {"age":5}, this gives [5], and getInt(0) yields 5.
            field.set(entity, parsePrimitive(jsonObject.toJSONArray(new JSONArray().put(fieldName)), 0, fieldType));
        }
    }

    /**
     * Parse Primitive
     * @param jsonArray JSONArray
     * @param index index
     * @param type ClassType
     * @throws Exception Throws
     */
    private static Object parsePrimitive(JSONArray jsonArray, int index,
                                       Class<?> type) throws Exception {
        // Covers both primitive and wrapper classes and returns boxed values; any unlisted type
        // returns null.
        if (type == ClassType.String) {   //     String
            return jsonArray.getString(index);
        } else if (type == int.class || type == Integer.class) {   //     int
            return jsonArray.getInt(index);
        } else if (type == long.class || type == Long.class) {  //    long
            return jsonArray.getLong(index);
        } else if (type == short.class || type == Short.class) {     //     short
            return (short) jsonArray.getInt(index);
        } else if (type == byte.class || type == Byte.class) {      //     byte
            return (byte) jsonArray.getInt(index);
        } else if (type == float.class || type == Float.class) {
            return (float) jsonArray.getDouble(index);
        } else if (type == double.class || type == Double.class) {  //  double
            return jsonArray.getDouble(index);
        } else if (type == boolean.class || type == Boolean.class) {   //     boolean
            return jsonArray.getBoolean(index);
        }
        return null;
    }

    /**
     * Mirror of putObject2JSONArray for reading. Returns null for types it does not handle, such
     * as wildcards or parameterized types that are neither a List nor a Map.
     */
    private static Object parseObject(JSONArray jsonArray, int index, Type type) throws Exception {
        if (type instanceof Class) {
            Class<?> classType = (Class<?>) type;
            if (isPrimitive(classType)) {    //     Primitive Type
                return parsePrimitive(jsonArray, index, classType);
            } else if (classType.isArray()) { //   Array Field
                return parseArray(jsonArray.getJSONArray(index), classType.getComponentType());
            } else {    //  Others Type
                return JSON2Entity(jsonArray.getJSONObject(index), classType);
            }
        } else if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            Type rawType = parameterizedType.getRawType();
            if (rawType instanceof Class) {
                Class<?> classType = (Class<?>) rawType;
                if (ClassType.List.isAssignableFrom(classType)) {    //   List Interface Type
                    return parseList(jsonArray.getJSONArray(index), parameterizedType);
                } else if (ClassType.Map.isAssignableFrom(classType)) {    //   Map Interface Type
                    return parseMap(jsonArray.getJSONObject(index), parameterizedType);
                }
            }
        }
        return null;
    }

    /**
     * Parse to Array
     * @param jsonArray JSONArray
     * @param type TypeField
     * @return Array
     * @throws Exception Throws
     */
    private static Object parseArray(JSONArray jsonArray, Type type) throws Exception {
        // The component must be a plain Class; otherwise null is returned. The array is created
        // with that exact component type, so int.class gives an int[] of the JSON length.
        if (type instanceof Class) {
            Class<?> classType = (Class<?>) type;

            int length = jsonArray.length();
            Object array = Array.newInstance(classType, length);

            for (int i = 0; i < length; i++) {
                Object value = null;
                // JSON null elements are stored as null in their own slot, keeping indices aligned
                // with the JSON array.
                if (!jsonArray.isNull(i)) {
                    value = parseObject(jsonArray, i, classType);
                }

                Array.set(array, i, value);
            }

            return array;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T parseList(String JSONTextContent, String name, Type type) throws Exception {
        // Reads the array stored under name, which reverses list2JSON.
        return (T) parseList(new JSONObject(JSONTextContent).getJSONArray(name), type);
    }

    /**
     * Parse to List
     * @param jsonArray JSONArray
     * @param type  ParameterizedType
     * @return List Object
     * @throws Exception Throws
     */
    private static Object parseList(JSONArray jsonArray, Type type) throws Exception {
        // A raw List type returns null, because no element type is known.
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            Type elementType = parameterizedType.getActualTypeArguments()[0];
            // Always built as an ArrayList, whatever List type was declared.
            List<Object> list = new ArrayList<>();

            int length = jsonArray.length();

            if (elementType instanceof Class) {
                Class<?> classType = (Class<?>) elementType;
                for (int i = 0; i < length; i++) {
                    Object value = null;
                    if (!jsonArray.isNull(i)) {
                        value = parseObject(jsonArray, i, classType);
                    }

                    // Null entries are added too, so the list keeps the JSON array's length and
                    // positions.
                    list.add(value);
                }

                return list;
            } else if (elementType instanceof ParameterizedType) {
                ParameterizedType elementParameterizedType = (ParameterizedType) elementType;
                Type elementRawType = elementParameterizedType.getRawType();
                if (elementRawType instanceof Class) {
                    Class<?> elementClassType = (Class<?>) elementRawType;
                    // As in serialization, nested parameterized elements are read only when their
                    // raw type is a List or Map.
                    if (ClassType.isListOrMap(elementClassType)) {
                        for (int i = 0; i < length; i++) {
                            Object value = null;
                            if (!jsonArray.isNull(i)) {
                                value = parseObject(jsonArray, i, elementParameterizedType);
                            }

                            list.add(value);
                        }

                        return list;
                    }
                }
            }

            // Unsupported element types give an empty list.
            return list;
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T parseMap(String JSONTextContent, String name, Type type) throws Exception {
        // Reads the object stored under name, which reverses map2JSON.
        return (T) parseMap(new JSONObject(JSONTextContent).getJSONObject(name), type);
    }

    /**
     * Parse to Map
     * @param jsonObject JSONObject
     * @param type  ParameterizedType
     * @return Map Object
     * @throws Exception Throws
     */
    private static Object parseMap(JSONObject jsonObject, Type type) throws Exception {
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;

            // Argument 1 is the value type; keys are kept as the JSON key strings, whatever key
            // type was declared.
            Type valueType = parameterizedType.getActualTypeArguments()[1];
            // A HashMap, so the order of keys in the JSON text is not kept.
            Map<Object, Object> map = new HashMap<>();

            // Only one of the branches below consumes this iterator.
            Iterator<String> iterator = jsonObject.keys();
            String key;
            if (valueType instanceof Class) {
                Class<?> classType = (Class<?>) valueType;
                while (iterator.hasNext() && (key = iterator.next()) != null) {
                    Object parsedKey = key;
                    Object parsedValue = null;
                    // String and boxed values are read as scalars; other plain-class values are read
                    // as nested objects through JSON2Entity. Unlike serialization, which drops null
                    // values, a JSON null is kept here as a null map value.
                    if (!jsonObject.isNull(key))
                        parsedValue = isPrimitive(classType)
                                ? parsePrimitive(jsonObject.toJSONArray(new JSONArray().put(key)), 0, classType)
                                : JSON2Entity(jsonObject.getJSONObject(key), classType);

                    map.put(parsedKey, parsedValue);
                }

                return map;
            } else if (valueType instanceof ParameterizedType) {
                ParameterizedType valueParameterizedType = (ParameterizedType) valueType;
                Type valueRawType = valueParameterizedType.getRawType();
                if (valueRawType instanceof Class) {
                    Class<?> valueClassType = (Class<?>) valueRawType;
                    if (ClassType.List.isAssignableFrom(valueClassType)) {
                        while (iterator.hasNext() && (key = iterator.next()) != null) {
                            Object parsedKey = key;
                            Object parsedValue = null;
                            if (!jsonObject.isNull(key))
                                parsedValue = parseList(jsonObject.getJSONArray(key), valueParameterizedType);

                            // A JSON null value is stored as a null entry rather than skipped.
                            map.put(parsedKey, parsedValue);
                        }

                        return map;
                    } else if (ClassType.Map.isAssignableFrom(valueClassType)) {
                        while (iterator.hasNext() && (key = iterator.next()) != null) {
                            Object parsedKey = key;
                            Object parsedValue = null;
                            if (!jsonObject.isNull(key))
                                parsedValue = parseMap(jsonObject.getJSONObject(key), valueParameterizedType);

                            map.put(parsedKey, parsedValue);
                        }

                        return map;
                    }
                }
            }

            // Value types that are neither a Class nor a parameterized type give an empty map.
            return map;
        }

        return null;
    }
}
