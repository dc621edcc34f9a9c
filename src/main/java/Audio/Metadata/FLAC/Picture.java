/*
 * Holds a FLAC picture block and converts it to and from bytes. parse() reads the fields in a
 * fixed order, moving a position forward by 4 for each integer and by the stated length for each
 * string or payload. render() writes the same fields back in the same order. Both work on one
 * private holder whose defaults are zero integers, empty strings and an empty payload, and
 * destroy() clears and releases that holder.
 */
package Audio.Metadata.FLAC;

import Audio.Models.Lifecycle;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;
import Audio.Utils.StringType;

public class Picture extends MetadataBlock {
    private final static String TAG = "Audio.Metadata.FLAC.Picture";
    private PicturePrivate _private = new PicturePrivate();

    public Picture() {
    }

    /**
     * The boolean from parse() is discarded, so a bad block leaves default or partly filled fields
     * rather than throwing.
     */
    public Picture(ByteVector data) {
        parse(data);
    }

    public int type() {
        return _private.type;
    }

    public void setType(int type) {
        _private.type = type;
    }

    public String mimeType() {
        return _private.mimeType;
    }

    public void setMimeType(String mimeType) {
        _private.mimeType = mimeType;
    }

    public String description() {
        return _private.description;
    }

    public void setDescription(String description) {
        _private.description = description;
    }

    public int width() {
        return _private.width;
    }

    public void setWidth(int width) {
        _private.width = width;
    }

    public int height() {
        return _private.height;
    }

    public void setHeight(int height) {
        _private.height = height;
    }

    public int colorDepth() {
        return _private.colorDepth;
    }

    public void setColorDepth(int colorDepth) {
        _private.colorDepth = colorDepth;
    }

    public int numColors() {
        return _private.numColors;
    }

    public void setNumColors(int numColors) {
        _private.numColors = numColors;
    }

    public ByteVector data() {
        return _private.data;
    }

    public void setData(ByteVector data) {
        _private.data = data;
    }

    @Override
    public BlockType code() {
        return BlockType.Picture;
    }

    @Override
    public ByteVector render() {
        // Layout: type, mime length, mime bytes, description length, description bytes, width,
        // height, colour depth, colour count, payload length, payload. A fresh Picture renders
        // eight integers around empty strings and an empty payload, which is 32 bytes at the four
        // bytes per integer that parse() reads.
        ByteVector result = new ByteVector();
        result.append(ByteVector.fromInt(_private.type));

        ByteVector mimeTypeData = ByteVector.fromString(_private.mimeType, StringType.UTF8);
        result.append(ByteVector.fromInt(mimeTypeData.size()));
        result.append(mimeTypeData);

        ByteVector descriptionData = ByteVector.fromString(_private.description, StringType.UTF8);
        result.append(ByteVector.fromInt(descriptionData.size()));
        result.append(descriptionData);
        result.append(ByteVector.fromInt(_private.width));
        result.append(ByteVector.fromInt(_private.height));
        result.append(ByteVector.fromInt(_private.colorDepth));
        result.append(ByteVector.fromInt(_private.numColors));
        result.append(ByteVector.fromInt(_private.data.size()));
        result.append(_private.data);
        return result;
    }

    public boolean parse(ByteVector data){
        // Eight four-byte integers with empty strings and an empty payload add up to 32 bytes, the
        // smallest block accepted.
        if(data.size() < 32){
            Debug.debug(TAG, "图片块必须至少包含 5 个字节。");
            return false;
        }

        int position = 0;
        // Fields are stored as they are read, so a later failed check leaves type, and possibly
        // the strings, already overwritten.
        _private.type = data.toInt(position);
        position += 4;
        int mimeTypeLength = data.toInt(position);
        position += 4;
        // 24 covers the six integers still to come: description length, width, height, colour
        // depth, colour count and payload length. With mimeTypeLength 10 and size 50, 8 + 10 + 24
        // = 42 fits.
        if(position + mimeTypeLength + 24 > data.size()){
            Debug.debug(TAG, "无效的图片块。");
            return false;
        }
        _private.mimeType = data.mid(position, mimeTypeLength).toString(StringType.UTF8);
        position += mimeTypeLength;
        int descriptionLength = data.toInt(position);
        position += 4;
        // 20 covers the five integers after the description: width, height, colour depth, colour
        // count and payload length.
        if(position + descriptionLength + 20 > data.size()){
            Debug.debug(TAG, "无效的图片块。");
            return false;
        }
        _private.description = data.mid(position, descriptionLength).toString(StringType.UTF8);
        position += descriptionLength;
        _private.width = data.toInt(position);
        position += 4;
        _private.height = data.toInt(position);
        position += 4;
        _private.colorDepth = data.toInt(position);
        position += 4;
        _private.numColors = data.toInt(position);
        position += 4;
        int dataLength = data.toInt(position);
        position += 4;
        // The payload only has to fit in the remaining bytes, so any trailing bytes after it are
        // accepted and ignored.
        if(position + dataLength > data.size()){
            Debug.debug(TAG, "无效的图片块。");
            return false;
        }
        _private.data = data.mid(position, dataLength);
        return true;
    }

    @Override
    public void destroy() {
        // Repeated destroy() calls are harmless, but any getter or setter afterwards throws
        // NullPointerException because _private is null.
        if(_private != null){
            _private.destroy();
            _private = null;
        }
    }

    private static class PicturePrivate implements Lifecycle {
        public int type = 0;
        public String mimeType = "";
        public String description = "";
        public int width;
        public int height;
        public int colorDepth;
        public int numColors;
        public ByteVector data = new ByteVector();

        @Override
        public void destroy() {
            mimeType = null;
            description = null;
            data = null;
        }
    }
}
