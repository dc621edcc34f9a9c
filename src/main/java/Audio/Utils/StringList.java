package Audio.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A list of {@code String}.
 */

public class StringList extends ArrayList<String> {

    public StringList() {
        super();
    }

    public StringList(int capacity) { super(capacity); }

    /**
     * Holds exactly one item. A null Text is stored as a null element.
     */
    public StringList(String Text) {
        super(1);
        super.add(Text);
    }

    public StringList(String[] strings) {
        super(Arrays.asList(strings));
    }

    public StringList(List<String> c) {
        super(c);
    }

    /**
     * One item per byte array, decoded with stringType, in list order.
     */
    public StringList(ByteArrayList stringList, StringType stringType) {

        for (byte[] string: stringList)
            this.append(ByteUtils.createString(string, stringType));
    }

    public StringList(ByteVectorList list, StringType type) {
        for (ByteVector v: list) {
            this.append(v.toString(type));
        }
    }


    /**
     * @return The number of {@code String} items in this string list.
     */
    @Override
    public int size() {
        return super.size();
    }

    /**
     * @return If we have no list items.
     */
    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }

    /**
     * Removes all items in the list.
     */
    @Override
    public void clear() {
        super.clear();
    }

    /**
     * @return The first item equal to {@code str},
     * or {@code null} if there is no such item.
     */
    public String find(String str) {
        Iterator<String> It = this.iterator();
        String value;
        while (It.hasNext()) {
            if ((value = It.next()).equals(str)) {
                return value;
            }
        }
        return null;
    }


    /**
     * @return The {@code String} of the first item.
     */
    public String begin() {
        // begin, front and back throw IndexOutOfBoundsException on an empty list.
        return super.get(0);
    }

    /**
     * @return The {@code String} of the first item.
     */
    public String front() {
        return super.get(0);
    }

    /**
     * @return The {@code String} of the last item.
     */
    public String back() {
        return super.get(super.size() - 1);
    }

    @Override
    public String get(int index) {
        return super.get(index);
    }

    @Override
    public String set(int index, String element) {
        return super.set(index, element);
    }

    /**
     * Determine if this list contains {@code string}.
     *
     * @return {@code true} if this list contains the element described by {@code string}.
     */
    public boolean contains(String string) {
        return super.contains(string);
    }

    /**
     * remove an item from the list. 
     * 
     */
    public String erase(String it) {
        if (it != null) {
            super.remove(it);
        }
        return it;
    }

    /**
     * Add a {@code string} to the {@code StringList}.
     */
    public void stringList(String string) {
        super.add(string);
    }

    /**
     * Add {@code string} with {@code charsetName} to this StringList.
     */
    public void stringList(List<byte[]> list, String charsetName) throws UnsupportedEncodingException {
        for (byte[] value: list) {
            super.add(new String(value, charsetName));
        }
    }

    public StringList append(ByteVector byteVector) {
        super.add(byteVector.toString());
        return this;
    }

    public StringList append(String value) {
        super.add(value);
        return this;
    }

    /**
     * Append {@code list} to this StringList.
     */
    public StringList append(StringList list) {
        super.addAll(list);
        return this;
    }

    /**
     * Append all strings of the array {@code list} to this StringList.
     */
    public StringList append(String[] list) {
        super.addAll(Arrays.asList(list));
        return this;
    }

    /**
     * An empty list gives "", and a single item has no separator. ["a","b","c"] with ", " gives
     * "a, b, c". Null items print as "null".
     */
    public String toString(String separator) {
        StringBuilder result;
        if (!super.isEmpty()) {
            result = new StringBuilder(super.get(0));
            String value;
            for (int i = 1, length = super.size(); i < length; i++) {
                value = super.get(i);
                result.append(separator).append(value);
            }
            return result.toString();
        }
        return "";
    }

    /**
     * Joins with a single space instead of ArrayList's bracketed format.
     */
    @Override
    public String toString() {
        return toString(" ");
    }

    /**
     * Regex is a regular expression, and trailing empty strings are dropped. Splitting "a,b,," on
     * "," gives [a, b].
     */
    public static StringList split(String Text, String Regex) {
        return new StringList(Arrays.asList(Text.split(Regex)));
    }
}
