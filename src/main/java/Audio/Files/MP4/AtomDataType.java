/*
 * Gives named constants for the integer type codes of MP4 data atoms; fromInt scans values() in
 * order, so 13 yields TypeJPEG and an unlisted code such as 2 yields TypeUndefined.
 */
package Audio.Files.MP4;

/**
 * 原子 "data" 的类型标记（标志字段低 24 位）。数值与 MP4 元数据的公开类型表一致，
 * 并与 Metadata.MP4.CoverArt.Format.fromInt 的数值相同。
 */
public enum AtomDataType {
    TypeImplicit(0),
    TypeUTF8(1),
    TypeGIF(12),
    TypeJPEG(13),
    TypePNG(14),
    TypeInteger(21),
    TypeBMP(27),
    TypeUndefined(255);

    public final int value;

    AtomDataType(int value) {
        this.value = value;
    }

    /**
     * 未列出的数值返回 TypeUndefined。
     */
    public static AtomDataType fromInt(int value) {
        for (AtomDataType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return TypeUndefined;
    }
}
