/*
 * Builds a tree describing an object type by reflection. For a plain class each declared field's
 * type is parsed in turn; for a List or Map the element or value type is parsed into the nested
 * objectInfo. Names come from the Property annotation on the class, otherwise its simple name. The
 * declaring field is passed down because only its generic signature carries a List's or Map's type
 * arguments.
 */
package Database.Info;

import Database.Util.ClassType;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;

public class ObjectInfo {

    public Field field;
    public String name;
    public Class<?> clazz;
    public boolean isListOrMap;
    public ObjectInfo objectInfo;

    public ObjectInfo() { }

    public ObjectInfo(String name, Class<?> clazz) {
        this(name, clazz, null);
    }

    private ObjectInfo(String name, Class<?> clazz, Field declaringField) {
        this.name = name;
        this.clazz = clazz;
        this.field = declaringField;
        // Any List or Map implementation counts, checked by assignability in ClassType.
        if (!ClassType.isListOrMap(clazz)) {
            Field[] fields = clazz.getDeclaredFields();
            ObjectInfo[] objectInfos = new ObjectInfo[fields.length];
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                fields[i] = null;
                field.setAccessible(true);
                ObjectInfo objectInfo = parse(field.getType(), field);
                objectInfos[i] = objectInfo;
            }
        } else {
            isListOrMap = true;
            // A Class object alone holds no type arguments, so they are read from the declaring
            // field, e.g. a field Map<String, Music> gives argument 1, Music.
            ParameterizedType type = (ParameterizedType) this.field.getGenericType();
            // A List's element type is argument 0, a Map's value type is argument 1
            this.objectInfo = parse((Class) type.getActualTypeArguments()[ClassType.isList(clazz) ? 0 : 1]);
        }
    }

    public static ObjectInfo parse(Class<?> clazz) {
        return parse(clazz, null);
    }

    /**
     * Looks up Property on the type, not on the field; an empty value falls back to the simple
     * class name.
     */
    private static ObjectInfo parse(Class<?> clazz, Field field) {
        String name = null;
        if (clazz.isAnnotationPresent(ClassType.Property)) {
            try {
                name = clazz.getAnnotation(ClassType.Property).value();
                if (name.isEmpty())
                    name = clazz.getSimpleName();
            } catch (Exception E) { }
        }
        return new ObjectInfo(name == null ? clazz.getSimpleName() : name, clazz, field);
    }

    /**
     * Recycles the nested element description recursively; field and isListOrMap are not reset.
     */
    public void recycle() {
        this.name = null;
        this.clazz = null;
        if (objectInfo != null) {
            objectInfo.recycle();
            objectInfo = null;
        }
    }

}
