/*
 * Models one APE tag item: a key, read-only and type flags, and either a list of text values or a
 * raw byte value. parse decodes the serialized layout (value length, flags, a NUL-terminated
 * Latin-1 key, then the value bytes), render produces the same layout, and size() predicts its
 * length. The text setters switch the type to Text and drop the byte value, while setBinaryData
 * switches to Binary and empties the text list.
 */
package Audio.Metadata.APE;

import Audio.Utils.ByteUtils;
import Audio.Utils.ByteVector;
import Audio.Utils.ByteVectorList;
import Audio.Utils.Debug;
import Audio.Utils.StringList;
import Audio.Utils.StringType;

public class Item {
    private static final String TAG = "Audio.Metadata.APE.Item";

    public static enum ItemTypes {
        Text(0),
        Binary(1),
        Locator(2);

        public final int value;

        ItemTypes(int value) {
            this.value = value;
        }

        /**
         * Only 1 and 2 map to their own types; 0 and any other value, including 3 from the two-bit
         * flag field, fall back to Text.
         */
        public static ItemTypes createfromInt(int value) {
            switch (value) {
                case 1:
                    return Binary;
                case 2:
                    return Locator;

                default:
                    return Text;
            }//0 text(default)
        }
    }

    private ItemTypes type = ItemTypes.Text;
    private String key = "";
    private boolean readOnly = false;
    private ByteVector value;

    private StringList text;

    public Item() {
    }

    public Item(String key, ByteVector value, boolean binary) {
        this.key = key;
        if (binary) {
            type = ItemTypes.Binary;
            this.value = value;
        } else {
            // Non-binary data becomes a single text value, and the type keeps its Text default.
            text = new StringList();
            text.append(value);
        }
    }

    public Item(String key, StringList values) {
        this.key = key;
        text = values;
    }

    public void destroy() throws Exception {
        key = null;
        value = null;
        if (text != null) {
            text.clear();
            text = null;
        }
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setType(ItemTypes type) {
        this.type = type;
    }

    public Item.ItemTypes type() {
        return type;
    }

    public String key() {
        return key;
    }

    public ByteVector binaryData() {
        return value;
    }

    public void setBinaryData(ByteVector value) {
        type = ItemTypes.Binary;
        this.value = value;
        if (text != null)
            text.clear();
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        type = ItemTypes.Text;
        text = new StringList(value);
        this.value = null;
    }

    public void setValues(StringList values) {
        type = ItemTypes.Text;
        text = values;
        value = null;
    }

    public void appendValue(String value) {
        type = ItemTypes.Text;
        if (text == null)
            text = new StringList();
        text.append(value);
        this.value = null;
    }

    public void appendValues(StringList values) {
        type = ItemTypes.Text;
        if (text == null)
            text = new StringList();
        text.append(values);
        value = null;
    }

    public int size() {
        // The fixed part is the 4-byte length, the 4-byte flags and the key's terminating NUL. The
        // key is counted in characters, which equals its byte count in Latin-1.
        int result = key.length() + 8 + 1;

        switch (type) {
            case Text: {
                if (!text.isEmpty()) {
                    for (final String t : text)
                        result += 1 + ByteUtils.createBytes(t).length;
                    // Each value adds its bytes plus one separator, then one is taken back because
                    // n values need only n-1 NULs; key "Title" with values "ab" and "c" gives 14 +
                    // 3 + 2 - 1 = 18.
                    result--;
                }
            }
            break;

            case Binary:
            case Locator:
                result += value != null ? value.size() : 0;
                break;
        }

        return result;
    }

    public StringList values() {
        return text;
    }

    @Override
    public String toString() {
        if (type == ItemTypes.Text && !isEmpty())
            return text.front();
        else
            return "";
    }

    public boolean isEmpty() {
        switch (type) {
            case Text: {
                if (text == null || text.isEmpty())
                    return true;

                // A text list holding a single empty string also counts as empty, so render writes
                // nothing for it.
                return text.size() == 1 && text.front().isEmpty();
            }
            case Binary:
            case Locator: {
                return value == null || value.isEmpty();
            }

            default:
                return false;
        }
    }

    public void parse(ByteVector data) {
        if (data.size() < 11) {
            Debug.debug(TAG, "parse() -- 项目中没有数据");
            return;
        }

        // The first two 32-bit words are the value length and the flags; the key follows at offset
        // 8 up to its NUL, and the value starts right after that NUL.
        int valueLength = data.toInt(0, false);
        int flags = data.toInt(4, false);

        key = ByteVector.fromCString(data, 8).toString(StringType.Latin1);
        ByteVector value = data.mid(key.length() + 8 + 1, valueLength);

        readOnly = (flags & 1) != 0;
        // Bit 0 is the read-only flag, and bits 1-2 hold the item type.
        type = ItemTypes.createfromInt((flags >> 1) & 3);

        // Text values are stored NUL-separated in UTF-8 and are split back into a list; other
        // types keep the raw bytes.
        if (ItemTypes.Text == type)
            text = new StringList(ByteVectorList.split(value, '\0'), StringType.UTF8);
        else
            this.value = value;
    }

    public ByteVector render() {
        ByteVector data = new ByteVector();
        int flags = (readOnly ? 1 : 0) | (type.value << 1);
        ByteVector value = new ByteVector();

        // Empty items render to zero bytes rather than to a header with no value.
        if (isEmpty())
            return data;

        // Text values are joined with NUL separators, the inverse of the split in parse, and the
        // joined bytes are also kept in the value field.
        if (type == ItemTypes.Text) {
            String it = text.begin();
            value.append(ByteVector.fromString(it, StringType.UTF8));

            for (int i = 1; i < text.size(); i++) {
                value.append('\0');
                value.append(ByteVector.fromString(text.get(i), StringType.UTF8));
            }

            this.value = value;
        } else
            value.append(this.value);

        data.append(ByteVector.fromInt(value.size(), false));
        data.append(ByteVector.fromInt(flags, false));
        data.append(ByteVector.fromString(key, StringType.Latin1));
        data.append('\0');
        data.append(value);

        return data;
    }
}
