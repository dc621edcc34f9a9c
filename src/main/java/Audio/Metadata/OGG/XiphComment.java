/*
 * Reads and writes a Vorbis comment block. parse fills fieldListMap and pictures from the bytes,
 * and render writes them back as the vendor string, then the fields, then the pictures. Plain
 * fields live in fieldListMap under upper-case keys. METADATA_BLOCK_PICTURE entries are split off
 * into pictures, so the two collections never overlap. The Tag getters and setters map fixed field
 * names onto fieldListMap through addField, and the property methods expose the same map, with
 * pictures as the only complex property. Every parse clears both collections first, and destroy
 * and removeAllPictures destroy each Picture before dropping it.
 */
package Audio.Metadata.OGG;

import Audio.Metadata.FLAC.Picture;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;
import Audio.Utils.PictureType;
import Audio.Utils.PropertyMap;
import Audio.Utils.StringHelper;
import Audio.Utils.StringList;
import Audio.Utils.StringType;
import Audio.Utils.VariantMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Xiph 注释（Vorbis comment），用于 Ogg Vorbis、Speex、Opus、Ogg FLAC 与 FLAC 文件。
 * <p>数据布局：供应商字符串长度（32 位小端）与 UTF-8 字符串，字段数（32 位小端），
 * 然后每个字段为长度（32 位小端）与 UTF-8 的 "键=值"。键不区分大小写，这里统一为大写。
 * 图片保存在 METADATA_BLOCK_PICTURE 字段中，内容是 base64 编码的 FLAC 图片块。
 */
public class XiphComment extends Audio.Metadata.Tag {
    /**
     * Source tag passed to Debug.debug for every parse message.
     */
    private static final String TAG = "Audio.Metadata.OGG.XiphComment";

    /**
     * Field name under which pictures are stored. parse diverts it into pictures, and render
     * writes one such field per picture.
     */
    private static final String PICTURE_FIELD = "METADATA_BLOCK_PICTURE";

    /**
     * Keys stay upper case as long as every insertion goes through addField or parse, since both
     * upper-case them.
     */
    private FieldListMap fieldListMap = new FieldListMap();
    /**
     * Stays empty until parse reads one. render writes it back, so a parsed vendor survives a
     * round trip.
     */
    private String vendorID = "";
    /**
     * Parsed or set pictures, kept apart from fieldListMap so field properties never show the
     * base64 text.
     */
    private List<Picture> pictures = new ArrayList<>();

    public XiphComment() {
    }

    public XiphComment(ByteVector data) {
        parse(data);
    }

    @Override
    public void destroy() throws Exception {
        if (pictures != null) {
            for (Picture picture : pictures) {
                picture.destroy();
            }
            pictures.clear();
        }
        fieldListMap.clear();
    }

    /**
     * 返回所有字段。图片不在其中。
     */
    public FieldListMap fieldListMap() {
        return fieldListMap;
    }

    private String field(String key) {
        // An absent key gives "" rather than null. How several values are joined depends on
        // StringList.toString.
        StringList values = fieldListMap.get(key);
        return values == null ? "" : values.toString();
    }

    @Override
    public String title() {
        return field("TITLE");
    }

    @Override
    public String artist() {
        return field("ARTIST");
    }

    @Override
    public String album() {
        return field("ALBUM");
    }

    @Override
    public String albumArtist() {
        return field("ALBUMARTIST");
    }

    /**
     * 优先 DESCRIPTION，没有时取 COMMENT。
     */
    @Override
    public String comment() {
        // Presence alone decides, not content. A DESCRIPTION key hides COMMENT even when both
        // exist, and setComment picks the same key.
        if (fieldListMap.containsKey("DESCRIPTION")) {
            return field("DESCRIPTION");
        }
        return field("COMMENT");
    }

    @Override
    public String genre() {
        return field("GENRE");
    }

    /**
     * DATE 开头的年份，例如 "2019-05-01" 得 2019。
     */
    @Override
    public int year() {
        StringList values = fieldListMap.get("DATE");
        // A missing or empty list gives 0, the value setYear uses to mean no date.
        if (values == null || values.isEmpty()) {
            return 0;
        }
        return StringHelper.toInt(values.front());
    }

    /**
     * TRACKNUMBER 的序号部分，"3/12" 得 3。
     */
    @Override
    public int track() {
        StringList values = fieldListMap.get("TRACKNUMBER");
        if (values == null || values.isEmpty()) {
            return 0;
        }
        return StringHelper.toInt(values.front());
    }

    @Override
    public void setTitle(String value) {
        addField("TITLE", value, true);
    }

    @Override
    public void setArtist(String value) {
        addField("ARTIST", value, true);
    }

    @Override
    public void setAlbum(String value) {
        addField("ALBUM", value, true);
    }

    @Override
    public void setAlbumArtist(String value) {
        addField("ALBUMARTIST", value, true);
    }

    @Override
    public void setComment(String value) {
        // Follows the same choice as comment(), so a file that uses DESCRIPTION is updated there
        // instead of gaining a second COMMENT field.
        if (fieldListMap.containsKey("DESCRIPTION")) {
            addField("DESCRIPTION", value, true);
        } else {
            addField("COMMENT", value, true);
        }
    }

    @Override
    public void setGenre(String value) {
        addField("GENRE", value, true);
    }

    @Override
    public void setYear(int value) {
        // Zero becomes null, which makes addField delete DATE and add nothing. setYear(2019)
        // stores the single value "2019".
        addField("DATE", value == 0 ? null : String.valueOf(value), true);
    }

    @Override
    public void setTrack(int value) {
        // Same rule as setYear: setTrack(0) removes TRACKNUMBER, and any other number replaces it.
        addField("TRACKNUMBER", value == 0 ? null : String.valueOf(value), true);
    }

    @Override
    public boolean isEmpty() {
        // Pictures count, so a comment holding only cover art is not empty.
        return fieldListMap.isEmpty() && pictures.isEmpty();
    }

    /**
     * 加入一个字段值。replace 为 true 时先删除同名字段；空值只删除不加入。
     */
    public void addField(String key, String value, boolean replace) {
        // Upper-casing here keeps one list per field however callers spell the key; "Artist" and
        // "ARTIST" share one list.
        String realKey = key.toUpperCase();
        if (replace) {
            // Removal happens before the empty check, so replace with an empty or null value
            // clears the field.
            fieldListMap.remove(realKey);
        }
        if (value == null || value.isEmpty()) {
            return;
        }
        // Without replace, a repeated key gains another value. Adding ARTIST=A and then ARTIST=B
        // keeps both, and render writes them as two fields.
        StringList values = fieldListMap.get(realKey);
        if (values == null) {
            values = new StringList();
            fieldListMap.put(realKey, values);
        }
        values.append(value);
    }

    /**
     * 字段名须为 0x20 到 0x7D 之间、不含 '=' 的可打印 ASCII。
     */
    private static boolean checkKey(String key) {
        if (key.isEmpty()) {
            return false;
        }
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            // Any control character, '=', or char above 0x7D (which includes every non-ASCII char)
            // rejects the key.
            if (c < 0x20 || c > 0x7D || c == '=') {
                return false;
            }
        }
        return true;
    }

    @Override
    public PropertyMap properties() {
        PropertyMap properties = new PropertyMap();
        for (Map.Entry<String, StringList> entry : fieldListMap.entrySet()) {
            // Each entry gets a new StringList instead of the map's own list instance.
            properties.insert(entry.getKey(), new StringList(entry.getValue()));
        }
        return properties;
    }

    @Override
    public void removeUnsupportedProperties(StringList properties) {
        for (String key : properties) {
            // Keys are upper-cased to match the stored form.
            fieldListMap.remove(key.toUpperCase());
        }
    }

    /**
     * 字段内容改为与 properties 一致。返回无法作为字段名的键。
     */
    @Override
    public PropertyMap setProperties(PropertyMap properties) {
        List<String> toRemove = new ArrayList<>();
        // Keys are collected first and removed afterwards, because removing inside the keySet loop
        // would throw ConcurrentModificationException.
        for (String key : fieldListMap.keySet()) {
            StringList value = properties.value(key);
            // A stored field whose key has no values in properties is dropped.
            if (value == null || value.isEmpty()) {
                toRemove.add(key);
            }
        }
        for (String key : toRemove) {
            fieldListMap.remove(key);
        }

        PropertyMap invalid = new PropertyMap();
        for (Map.Entry<String, StringList> entry : properties.entrySet()) {
            String key = entry.getKey();
            // Rejected keys are collected and returned, and nothing is written for them.
            if (!checkKey(key)) {
                invalid.insert(key, entry.getValue());
                continue;
            }
            // Clearing first lets addField append without replace, so every value of a
            // multi-valued property is kept. addField skips empty values.
            fieldListMap.remove(key.toUpperCase());
            for (String value : entry.getValue()) {
                addField(key, value, false);
            }
        }
        return invalid;
    }

    @Override
    public StringList complexPropertyKeys() {
        StringList keys = new StringList();
        // PICTURE is the only complex key, and it is offered only while pictures exist.
        if (!pictures.isEmpty()) {
            keys.append("PICTURE");
        }
        return keys;
    }

    @Override
    public List<VariantMap> complexProperties(String key) {
        List<VariantMap> properties = new ArrayList<>();
        // The key is matched case-insensitively; any other key gives an empty list.
        if ("PICTURE".equals(key.toUpperCase())) {
            for (Picture picture : pictures) {
                properties.add(pictureToProperty(picture));
            }
        }
        return properties;
    }

    @Override
    public boolean setComplexProperties(String key, List<VariantMap> value) {
        // Any other key returns false and leaves the pictures untouched.
        if (!"PICTURE".equals(key.toUpperCase())) {
            return false;
        }
        // The given list replaces every current picture; an empty list just removes them all.
        removeAllPictures();
        for (VariantMap property : value) {
            pictures.add(pictureFromProperty(property));
        }
        return true;
    }

    /**
     * 一张 FLAC 图片块转为复杂属性：data、mimeType、description、pictureType、width、height、
     * colorDepth、numColors。
     */
    public static VariantMap pictureToProperty(Picture picture) {
        VariantMap property = new VariantMap();
        property.insert("data", picture.data());
        property.insert("mimeType", picture.mimeType());
        property.insert("description", picture.description());
        property.insert("pictureType", PictureType.pictureTypeToString(picture.type()));
        property.insert("width", picture.width());
        property.insert("height", picture.height());
        property.insert("colorDepth", picture.colorDepth());
        property.insert("numColors", picture.numColors());
        return property;
    }

    public static Picture pictureFromProperty(VariantMap property) {
        Picture picture = new Picture();
        // Each entry is optional, and a missing one leaves the Picture's default for that
        // attribute.
        if (property.value("data") != null) {
            picture.setData(property.value("data").toByteVector());
        }
        if (property.value("mimeType") != null) {
            picture.setMimeType(property.value("mimeType").toString());
        }
        if (property.value("description") != null) {
            picture.setDescription(property.value("description").toString());
        }
        if (property.value("pictureType") != null) {
            picture.setType(PictureType.pictureTypeFromString(property.value("pictureType").toString()));
        }
        if (property.value("width") != null) {
            picture.setWidth(property.value("width").toInt());
        }
        if (property.value("height") != null) {
            picture.setHeight(property.value("height").toInt());
        }
        if (property.value("colorDepth") != null) {
            picture.setColorDepth(property.value("colorDepth").toInt());
        }
        if (property.value("numColors") != null) {
            picture.setNumColors(property.value("numColors").toInt());
        }
        return picture;
    }

    public void removeAllPictures() {
        for (Picture picture : pictures) {
            picture.destroy();
        }
        pictures.clear();
    }

    public ByteVector render() {
        // Defaults to the Vorbis form, with the framing bit.
        return render(true);
    }

    /**
     * Vorbis 的注释头以一个值为 1 的成帧位结尾；Opus 与 FLAC 不需要。
     */
    public ByteVector render(boolean addFramingBit) {
        ByteVector data = new ByteVector();

        // The length written is the UTF-8 byte count, not the string length, so non-ASCII vendors
        // still line up.
        ByteVector vendor = ByteVector.fromString(vendorID, StringType.UTF8);
        data.append(ByteVector.fromInt(vendor.size(), false));
        data.append(vendor);

        // Fields go into a separate buffer because the count must be written before them and is
        // known only after the loop.
        ByteVector fields = new ByteVector();
        int count = 0;
        for (Map.Entry<String, StringList> entry : fieldListMap.entrySet()) {
            for (String value : entry.getValue()) {
                // One entry per value: a key with three values becomes three entries, each with a
                // little-endian byte-count prefix.
                ByteVector field = ByteVector.fromString(entry.getKey() + "=" + value, StringType.UTF8);
                fields.append(ByteVector.fromInt(field.size(), false));
                fields.append(field);
                count++;
            }
        }
        for (Picture picture : pictures) {
            // The picture block is rendered, base64 encoded and appended after the Latin-1 field
            // name.
            ByteVector field = ByteVector.fromString(PICTURE_FIELD + "=").append(picture.render().toBase64());
            fields.append(ByteVector.fromInt(field.size(), false));
            fields.append(field);
            count++;
        }

        // count includes the picture fields, so it matches the number of entries that follow.
        data.append(ByteVector.fromInt(count, false));
        data.append(fields);

        if (addFramingBit) {
            // Appends the single byte 1.
            data.append((char) 1);
        }
        return data;
    }

    private void parse(ByteVector data) {
        // Both collections are reset, so parsing replaces earlier content rather than merging with
        // it.
        fieldListMap.clear();
        removeAllPictures();

        int pos = 0;
        // Eight bytes are the minimum: the vendor length and the field count, 4 bytes each.
        if (data.size() < 8) {
            Debug.debug(TAG, "注释数据太短。");
            return;
        }
        // Read unsigned as a long, so a length such as 0xFFFFFFFF stays positive and fails the
        // next check instead of wrapping.
        long vendorLength = data.toUInt(pos, false);
        pos += 4;
        // The vendor string must leave 4 bytes for the field count. With 20 bytes, pos is 4 and
        // the largest accepted length is 12.
        if (vendorLength > data.size() - pos - 4) {
            Debug.debug(TAG, "供应商字符串长度无效。");
            return;
        }
        vendorID = data.mid(pos, (int) vendorLength).toString(StringType.UTF8);
        pos += (int) vendorLength;

        // The count itself is not checked. The loop stops once the data runs out, so a huge count
        // from bad data only ends the parse early.
        long count = data.toUInt(pos, false);
        pos += 4;

        for (long i = 0; i < count; i++) {
            // Each field needs its 4-byte length first. Returning here keeps the fields already
            // read.
            if (pos + 4 > data.size()) {
                Debug.debug(TAG, "字段数超出数据范围。");
                return;
            }
            long length = data.toUInt(pos, false);
            pos += 4;
            // With 30 bytes and pos at 20, a field may be at most 10 bytes long.
            if (length > data.size() - pos) {
                Debug.debug(TAG, "字段长度超出数据范围。");
                return;
            }
            ByteVector entry = data.mid(pos, (int) length);
            pos += (int) length;

            int separator = entry.find("=");
            // -1 means no '=' and 0 means an empty key. Both are skipped, but the following fields
            // are still read.
            if (separator < 1) {
                Debug.debug(TAG, "忽略没有键的字段。");
                continue;
            }
            // The key is decoded with the default toString (UTF-8) and upper-cased before
            // checkKey.
            String key = entry.mid(0, separator).toString().toUpperCase();
            if (!checkKey(key)) {
                continue;
            }
            ByteVector value = entry.mid(separator + 1);

            if (PICTURE_FIELD.equals(key)) {
                Picture picture = new Picture();
                // The value is base64 text holding a FLAC picture block. A block that fails to
                // parse is dropped and never reaches fieldListMap.
                if (picture.parse(ByteVector.fromBase64(value))) {
                    pictures.add(picture);
                } else {
                    Debug.debug(TAG, "无法解析 METADATA_BLOCK_PICTURE。");
                }
                continue;
            }
            // Other fields are appended without replace, so repeated keys keep every value in file
            // order.
            addField(key, value.toString(StringType.UTF8), false);
        }
    }
}
