/*
 * Carries a FLAC metadata block whose body is kept as raw bytes. The constructor stores the block
 * type and the bytes, and render() hands back that same ByteVector, so later changes to it show up
 * in later renders.
 */
package Audio.Metadata.FLAC;

import Audio.Utils.ByteVector;

public class UnknownMetadataBlock extends MetadataBlock {
    /**
     * fromInt(0) gives StreamInfo, and the only constructor replaces it.
     */
    private BlockType code = BlockType.fromInt(0);
    private ByteVector data = new ByteVector();

    public UnknownMetadataBlock(BlockType code, ByteVector data) {
        this.code = code;
        this.data = data;
    }

    @Override
    public BlockType code() {
        return code;
    }

    public void setCode(BlockType code) {
        this.code = code;
    }

    public ByteVector data() {
        return data;
    }

    public void setData(ByteVector data) {
        this.data = data;
    }

    @Override
    public ByteVector render() {
        return data;
    }

    @Override
    public void destroy() {
        data = null;
    }
}
