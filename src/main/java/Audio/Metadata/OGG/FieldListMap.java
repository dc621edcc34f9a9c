/*
 * A LinkedHashMap, so fields iterate, and XiphComment renders them, in the order their keys were
 * first inserted.
 */
package Audio.Metadata.OGG;

import Audio.Utils.StringList;

import java.util.LinkedHashMap;

/**
 * Xiph 注释的字段，键为大写字段名，值为该字段的全部取值（按出现顺序）。
 */
public class FieldListMap extends LinkedHashMap<String, StringList> {
    /**
     * 返回字段的取值，字段不存在时返回 null。
     */
    public StringList value(String key) {
        return get(key);
    }
}
