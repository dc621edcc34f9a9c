/*
 * Keeps only a title and an artist for DSDIFF audio behind the shared tag interface. Those two
 * getters and setters read and write fields of a private holder, every other getter returns an
 * empty string or zero, and every other setter ignores its argument. properties() exports the same
 * two fields under TITLE and ARTIST. destroy() drops the holder, so no accessor may be called
 * after it.
 */
package Audio.Metadata.DSDIFF;

import Audio.Utils.PropertyMap;

public class Tag extends Audio.Metadata.Tag {
    /**
     * Both holder fields start null, so title() and artist() return null until their setters are
     * called.
     */
    private TagPrivate _private = new TagPrivate();

    @Override
    public String title() {
        return _private.title;
    }

    @Override
    public String artist() {
        return _private.artist;
    }

    @Override
    public String album() {
        return "";
    }

    @Override
    public String albumArtist() {
        return "";
    }

    @Override
    public String comment() {
        return "";
    }

    @Override
    public String genre() {
        return "";
    }

    @Override
    public int year() {
        return 0;
    }

    @Override
    public int track() {
        return 0;
    }

    @Override
    public void setTitle(String title) {
        _private.title = title;
    }

    @Override
    public void setArtist(String artist) {
        _private.artist = artist;
    }

    @Override
    public void setAlbum(String album) {

    }

    @Override
    public void setAlbumArtist(String albumArtist) {

    }

    @Override
    public void setComment(String comment) {

    }

    @Override
    public void setGenre(String genre) {

    }

    @Override
    public void setYear(int year) {

    }

    @Override
    public void setTrack(int track) {

    }

    @Override
    public PropertyMap properties() {
        PropertyMap properties = new PropertyMap();
        // Inserted even when the value is null, since nothing checks it before the insert.
        properties.insert("TITLE", _private.title);
        properties.insert("ARTIST", _private.artist);
        return properties;
    }

    @Override
    public void destroy() throws Exception {
        // The null check makes a second destroy() call do nothing.
        if (_private != null) {
            _private.title = null;
            _private.artist = null;
            _private = null;
        }
    }

    private static class TagPrivate
    {
        String artist;
        String title;
    }
}
