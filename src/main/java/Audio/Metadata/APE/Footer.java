/*
 * Reads and writes the fixed 32-byte APE tag footer or header block. parse pulls the version, tag
 * size, item count and flag bits from a buffer, and the setters let a tag writer update the size
 * and item count. render rebuilds the same layout as a footer, or as a header when one is flagged
 * present. tagSize() adds the extra 32 header bytes when headerPresent is set.
 */
package Audio.Metadata.APE;

import Audio.Utils.ByteVector;

public class Footer {
    public static int size() {
        return 32;
    }

    public static ByteVector fileIdentifier() {
        return ByteVector.fromString("APETAGEX");
    }

    private int version = 0;
    private boolean footerPresent = true;
    private boolean headerPresent = false;
    private boolean isHeader = false;
    private int itemCount = 0;
    private int tagSize = 0;

    public Footer() {
    }

    public Footer(ByteVector data) {
        parse(data);
    }

    public int version() {
        return version;
    }

    public boolean headerPresent() {
        return headerPresent;
    }

    public boolean footerPresent() {
        return footerPresent;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeaderPresent(boolean headerPresent) {
        this.headerPresent = headerPresent;
    }

    public int itemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * For example, a stored size of 500 with headerPresent set gives 532, and without a header it
     * stays 500.
     */
    public int tagSize() {
        if (headerPresent)
            return tagSize + size();
        else
            return tagSize;
    }

    public int completeTagSize() {
        return tagSize();
    }

    public void setTagSize(int size) {
        tagSize = size;
    }

    public ByteVector renderFooter() {
        return render(false);
    }

    public ByteVector renderHeader() {
        if (!headerPresent)
            return ByteVector.EMPTY();
        else
            return render(true);
    }

    public void setData(ByteVector data) {
        parse(data);
    }

    protected void parse(ByteVector data) {
        // Buffers under 32 bytes are ignored, which leaves the previous or default field values in
        // place.
        if (data.size() < size())
            return;

        // Fields sit at fixed offsets after the 8-byte identifier, and each is read as a 32-bit
        // value with the same byte-order flag that render writes them with.
        version = data.toInt(8, false);
        tagSize = data.toInt(12, false);
        itemCount = data.toInt(16, false);

        int flags = data.toInt(20, false);
        headerPresent = (((flags >> 31) & 1) != 0);
        // The footer bit is inverted: it is set when no footer exists, so a clear bit means a
        // footer is present.
        footerPresent = (((flags >> 30) & 1) == 0);
        isHeader = (((flags >> 29) & 1) != 0);
    }

    protected ByteVector render(boolean isHeader) {
        ByteVector result = new ByteVector(size());
        result.append(fileIdentifier());
        // The version field is always written as 2000, whatever version parse read.
        result.append(ByteVector.fromInt(2000, false));
        result.append(ByteVector.fromInt(tagSize, false));
        result.append(ByteVector.fromInt(itemCount, false));

        int flags = 0;
        flags |= (headerPresent ? 1 : 0) << 31;
        //bit 30 left clear means a footer is present.
        flags |= 0 << 30;
        flags |= (isHeader ? 1 : 0) << 29;
        result.append(ByteVector.fromInt(flags, false));

        //Add 8 null bytes to the end of the footer
        result.append(ByteVector.fromLong(0));

        return result;
    }
}
