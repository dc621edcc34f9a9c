/*
 * Holds one "data" atom's type code and payload bytes in public, mutable fields.
 */
package Audio.Files.MP4;

import Audio.Utils.ByteVector;

/**
 * 一个 "data" 原子的类型与内容。
 */
public class AtomData {
    public AtomDataType type;
    public ByteVector data;

    public AtomData(AtomDataType type, ByteVector data) {
        this.type = type;
        this.data = data;
    }
}
