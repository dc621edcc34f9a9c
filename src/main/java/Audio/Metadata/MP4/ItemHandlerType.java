/*
 * Lists the handler kinds that NameHandlerMap associates with item names.
 */
package Audio.Metadata.MP4;

public enum ItemHandlerType
{
    Unknown,
    FreeForm,
    IntPair,
    IntPairNoTrailing,
    Bool,
    Int,
    TextOrInt,
    UInt,
    Long,
    Byte,
    Gnre,
    Covr,
    TextImplicit,
    Text
}
