package Audio.Metadata.APE;

import Audio.Models.File;
import Audio.Utils.ByteVector;
import Audio.Utils.Debug;
import Audio.Utils.StringHelper;
import Audio.Utils.StringList;

/**
 * An APEv2 tag: an optional 32-byte header, the items, and the 32-byte footer that gives the
 * size and item count. The tag is found by its footer, usually at the end of the file or just
 * before an ID3v1 tag. Item keys are matched without regard to case.
 */
public class Tag extends Audio.Metadata.Tag {
    private static final String TAG = "Audio.Metadata.APE.Tag";

    private File file;
    private long footerLocation = -1;
    private Footer footer = new Footer();
    private ItemListMap itemListMap = new ItemListMap();

    public static ByteVector fileIdentifier() {
        return Footer.fileIdentifier();
    }

    public Tag() {
    }

    public Tag(File file, long footerLocation) throws Exception {
        this.file = file;
        this.footerLocation = footerLocation;
        read();
    }

    public Footer footer() {
        return footer;
    }

    @Override
    public void destroy() throws Exception {
        file = null;
        for (Item item : itemListMap.values())
            item.destroy();
        itemListMap.clear();
    }

    @Override
    public String title() {
        return text("TITLE");
    }

    @Override
    public String artist() {
        return text("ARTIST");
    }

    @Override
    public String album() {
        return text("ALBUM");
    }

    @Override
    public String albumArtist() {
        return text("ALBUM ARTIST");
    }

    @Override
    public String comment() {
        return text("COMMENT");
    }

    @Override
    public String genre() {
        return text("GENRE");
    }

    @Override
    public int year() {
        return StringHelper.toInt(text("YEAR"));
    }

    @Override
    public int track() {
        return StringHelper.toInt(text("TRACK"));
    }

    @Override
    public void setTitle(String value) {
        setText("TITLE", value);
    }

    @Override
    public void setArtist(String value) {
        setText("ARTIST", value);
    }

    @Override
    public void setAlbum(String value) {
        setText("ALBUM", value);
    }

    @Override
    public void setAlbumArtist(String value) {
        setText("ALBUM ARTIST", value);
    }

    @Override
    public void setComment(String value) {
        setText("COMMENT", value);
    }

    @Override
    public void setGenre(String value) {
        setText("GENRE", value);
    }

    @Override
    public void setYear(int value) {
        setText("YEAR", value > 0 ? String.valueOf(value) : "");
    }

    @Override
    public void setTrack(int value) {
        setText("TRACK", value > 0 ? String.valueOf(value) : "");
    }

    @Override
    public boolean isEmpty() {
        return itemListMap.isEmpty();
    }

    /**
     * The values of a text item joined with " / ", or "" when there is no such item.
     */
    private String text(String key) {
        Item item = itemListMap.get(key);
        if (item == null || item.type() != Item.ItemTypes.Text || item.isEmpty())
            return "";
        return joinTagValues(item.values());
    }

    /**
     * An empty or null value removes the item.
     */
    private void setText(String key, String value) {
        if (StringHelper.isEmpty(value))
            itemListMap.remove(key);
        else
            itemListMap.put(key, new Item(key, new StringList(value)));
    }

    protected void read() throws Exception {
        if (file == null || !file.isValid() || footerLocation < 0)
            return;

        file.seek(footerLocation);
        footer.setData(file.readBlock(Footer.size()));

        // tagSize() counts the header when there is one; the items and footer are what is left.
        int itemsAndFooter = footer.tagSize() - (footer.headerPresent() ? Footer.size() : 0);
        if (itemsAndFooter <= Footer.size() || itemsAndFooter > file.length()) {
            Debug.debug(TAG, "read() -- tag size out of range: " + itemsAndFooter);
            return;
        }

        file.seek(footerLocation + Footer.size() - itemsAndFooter);
        parse(file.readBlock(itemsAndFooter - Footer.size()));
    }

    /**
     * Each item is a 4-byte value length, 4-byte flags, the key ended by a zero byte, then the
     * value. Items with keys that are not 2 to 255 printable ASCII characters are skipped.
     */
    protected void parse(ByteVector data) {
        // The smallest item is 11 bytes: length and flags, a two-letter key, its zero and an
        // empty value.
        if (data.size() < 11)
            return;

        int position = 0;
        for (int i = 0; i < footer.itemCount() && position <= data.size() - 11; i++) {
            int keyEnd = data.find('\0', position + 8);
            if (keyEnd < 0) {
                Debug.debug(TAG, "parse() -- no end of key found");
                return;
            }

            int keyLength = keyEnd - position - 8;
            long valueLength = data.toUInt(position, false);
            if (valueLength > data.size() - keyEnd - 1) {
                Debug.debug(TAG, "parse() -- item runs past the tag");
                return;
            }

            if (keyLength >= 2 && keyLength <= 255 && isKeyValid(data.mid(position + 8, keyLength))) {
                Item item = new Item();
                item.parse(data.mid(position));
                itemListMap.put(item.key().toUpperCase(), item);
            } else {
                Debug.debug(TAG, "parse() -- skipped an item with an invalid key");
            }

            position += keyLength + 9 + (int) valueLength;
        }
    }

    /**
     * Printable ASCII (0x20 to 0x7E), and none of the keys the format reserves.
     */
    private static boolean isKeyValid(ByteVector key) {
        for (int i = 0; i < key.size(); i++) {
            int c = key.atUInt(i);
            if (c < 0x20 || c > 0x7E)
                return false;
        }
        String upper = key.toString().toUpperCase();
        return !(upper.equals("ID3") || upper.equals("TAG") || upper.equals("OGGS") || upper.equals("MP+"));
    }
}
