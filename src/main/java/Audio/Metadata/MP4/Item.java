/*
 * Wraps one MP4 metadata value in a tagged holder. Each constructor sets the Type tag and boxes
 * the value, and the toX accessors cast it back, so calling an accessor that does not match type()
 * throws ClassCastException. The copy constructor, copyFrom() and swap() pass holders by reference
 * rather than copying them, so items made from one another share type, value and atom data type.
 * equals() checks validity, type and atom data type first, then compares the value by kind.
 */
package Audio.Metadata.MP4;

import Audio.Files.MP4.AtomDataType;
import Audio.Utils.ByteVectorList;
import Audio.Utils.StringList;

public class Item {
    private ItemPrivate _private = new ItemPrivate();

    /**
     * Only this constructor marks the item invalid; all the others keep the holder's default of
     * valid = true.
     */
    public Item() {
        _private.type = Type.Void;
        _private.valid = false;
    }

    public Item(byte value) {
        _private.type = Type.Byte;
        // Masking stores the byte as unsigned, so (byte)-1 is kept as 255 and toByte() returns a
        // value from 0 to 255.
        _private.value = value & 0xff;
    }

    public Item(int value) {
        _private.type = Type.Int;
        _private.value = value;
    }

    public Item(int value1, int value2) {
        _private.type = Type.IntPair;
        IntPair intPair = new IntPair();
        intPair.first = value1;
        intPair.second = value2;
        _private.value = intPair;
    }

    public Item(long value) {
        _private.type = Type.Long;
        _private.value = value;
    }

    public Item(CoverArtList value) {
        _private.type = Type.CoverArtList;
        _private.value = value;
    }

    /**
     * Shares the other item's holder, so a later setAtomDataType() on either item is seen by both.
     */
    public Item(Item item) {
        _private = item._private;
    }

    public Item(ByteVectorList value) {
        _private.type = Type.ByteVectorList;
        _private.value = value;
    }

    public Item(StringList value) {
        _private.type = Type.StringList;
        _private.value = value;
    }

    public Item(boolean value) {
        _private.type = Type.Bool;
        _private.value = value;
    }

    public static Item copyFrom(Item other) {
        Item item = new Item();
        item._private = other._private;
        return item;
    }

    public void swap(Item other) {
        ItemPrivate itemPrivate = other._private;
        other._private = _private;
        _private = itemPrivate;
    }

    public void setAtomDataType(AtomDataType type) {
        _private.atomDataType = type;
    }

    public AtomDataType atomDataType() {
        return _private.atomDataType;
    }

    public boolean toBool() {
        return (boolean) _private.value;
    }

    public int toInt() {
        return (int) _private.value;
    }

    public int toByte() {
        return (int)_private.value;
    }

    public long toLong() {
        return (long) _private.value;
    }

    public IntPair toIntPair() {
        return (IntPair) _private.value;
    }

    public StringList toStringList() {
        return (StringList) _private.value;
    }

    public ByteVectorList toByteVectorList() {
        return (ByteVectorList) _private.value;
    }

    public CoverArtList toCoverArtList() {
        return (CoverArtList) _private.value;
    }

    public boolean isValid() {
        return _private.valid;
    }

    public Type type() {
        return _private.type;
    }

    @Override
    public boolean equals(Object object) {
        if(object != null && object instanceof Item) {
            Item other = (Item) object;
            // Both items must be valid, so an item from the no-arg constructor never compares
            // equal here.
            if (isValid() && other.isValid() && type() == other.type() && atomDataType() == other.atomDataType()) {
                switch (type()) {
                    case Void:
                        return true;
                    case Bool:
                        return toBool() == other.toBool();
                    case Int:
                        return toInt() == other.toInt();
                    case IntPair:
                        IntPair pair1 = toIntPair();
                        IntPair pair2 = other.toIntPair();
                        return pair1.first == pair2.first && pair1.second == pair2.second;
                    case Byte:
                        return toByte() == other.toByte();
                    case Long:
                        return toLong() == other.toLong();
                    case StringList:
                        return toStringList().equals(other.toStringList());
                    case ByteVectorList:
                        return toByteVectorList().equals(other.toByteVectorList());
                    case CoverArtList:
                        // CoverArtList is an ArrayList, so this compares element by element with
                        // CoverArt.equals.
                        return toCoverArtList().equals(other.toCoverArtList());
                }
                // Reached for a type with no case above, such as UInt, which gives false.
                return false;
            }
            return false;
        }
        return this == object;
    }

    public enum Type {
        Void,
        Bool,
        Int,
        IntPair,
        Byte,
        UInt,
        Long,
        StringList,
        ByteVectorList,
        CoverArtList
    }

    private static class ItemPrivate {
        Object value;
        Type type;
        boolean valid = true;
        /**
         * New items start as TypeUndefined until setAtomDataType() is called.
         */
        AtomDataType atomDataType = AtomDataType.TypeUndefined;
    }
}
