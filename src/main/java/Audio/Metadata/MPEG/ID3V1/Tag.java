/*
 * Holds the fields of an ID3v1 or ID3v1.1 tag. The file constructor seeks to the given offset and
 * reads 128 bytes. parse() then cuts the fields at fixed positions, and readString() strips their
 * zero and space padding. Getters return the stored values, with the genre number turned into a
 * name through Genres. Setters cut values to their field widths and map out-of-range numbers to
 * "none" values.
 */
package Audio.Metadata.MPEG.ID3V1;

import Audio.Models.File;
import Audio.Utils.ByteVector;
import Audio.Utils.StringType;

/**
 * The 128-byte ID3v1 tag at the end of a file: "TAG", title (30), artist (30), album (30),
 * year (4), comment (30) and the genre byte. In ID3v1.1 a zero at comment byte 28 makes byte 29
 * the track number. The strings are Latin-1, padded with zeros or spaces.
 */
public class Tag extends Audio.Metadata.Tag
{
    private String title = "";
    private String artist = "";
    private String album = "";
    private String year = "";
    private String comment = "";
    private int track = 0;
    /**
     * 255 stands for no genre, so a fresh tag's genre() is "".
     */
    private int genre = 255;

    public static ByteVector fileIdentifier()
    {
        return ByteVector.fromString("TAG");
    }

    public Tag()
    {
    }

    public Tag(File file, long tagOffset) throws Exception
    {
        // If the 128 bytes here are short or lack "TAG", parse() changes nothing and the fields
        // keep their defaults.
        file.seek(tagOffset);
        parse(file.readBlock(128));
    }

    @Override
    public void destroy()
    {
    }

    @Override
    public String title()
    {
        return title;
    }

    @Override
    public String artist()
    {
        return artist;
    }

    @Override
    public String album()
    {
        return album;
    }

    /**
     * ID3v1 has no album artist.
     */
    @Override
    public String albumArtist()
    {
        return "";
    }

    @Override
    public String comment()
    {
        return comment;
    }

    @Override
    public String genre()
    {
        return Genres.genre(genre);
    }

    @Override
    public int year()
    {
        try
        {
            // An empty or non-numeric year string gives 0 instead of an exception.
            return Integer.parseInt(year.trim());
        }
        catch(NumberFormatException e)
        {
            return 0;
        }
    }

    @Override
    public int track()
    {
        return track;
    }

    @Override
    public void setTitle(String value)
    {
        // fit() counts Java characters, not encoded bytes.
        title = fit(value, 30);
    }

    @Override
    public void setArtist(String value)
    {
        artist = fit(value, 30);
    }

    @Override
    public void setAlbum(String value)
    {
        album = fit(value, 30);
    }

    @Override
    public void setAlbumArtist(String value)
    {
    }

    @Override
    public void setComment(String value)
    {
        // Only 28 characters are kept, leaving comment bytes 28 and 29 free for the ID3v1.1 zero
        // and track number.
        comment = fit(value, 28);
    }

    @Override
    public void setGenre(String value)
    {
        // Null and names missing from the genre list both store 255.
        genre = value == null ? 255 : Genres.genreIndex(value);
    }

    @Override
    public void setYear(int value)
    {
        // Years with more than four digits keep the first four, e.g. 12345 becomes "1234"; zero or
        // negative clears the field.
        year = value > 0 ? fit(String.valueOf(value), 4) : "";
    }

    @Override
    public void setTrack(int value)
    {
        // Values outside 1..255 cannot fit the single track byte and are stored as 0.
        track = value > 0 && value < 256 ? value : 0;
    }

    protected void parse(ByteVector data)
    {
        if(data.size() < 128 || !data.startsWith(fileIdentifier()))
            return;

        // Skipping the three "TAG" bytes places title at 3, artist 33, album 63, year 93, comment
        // 97 and genre 127.
        int offset = 3;
        title = readString(data.mid(offset, 30));
        offset += 30;
        artist = readString(data.mid(offset, 30));
        offset += 30;
        album = readString(data.mid(offset, 30));
        offset += 30;
        year = readString(data.mid(offset, 4));
        offset += 4;

        // A zero at comment byte 28 alone is not enough; byte 29 must also be non-zero, else the
        // whole 30 bytes are read as comment and readString() stops at the first zero anyway.
        if(data.at(offset + 28) == 0 && data.at(offset + 29) != 0)
        {
            comment = readString(data.mid(offset, 28));
            track = data.atUInt(offset + 29);
        }
        else
        {
            comment = readString(data.mid(offset, 30));
        }
        offset += 30;

        // Read unsigned, so the genre is 0..255.
        genre = data.atUInt(offset);
    }

    /**
     * The Latin-1 text up to the first zero byte, trailing spaces cut.
     */
    private static String readString(ByteVector data)
    {
        // Everything from the first zero byte on is padding and is dropped.
        int end = data.find('\0');
        if(end >= 0)
            data = data.mid(0, end);
        String s = data.toString(StringType.Latin1);
        int length = s.length();
        // Only trailing spaces are removed; leading spaces stay.
        while(length > 0 && s.charAt(length - 1) == ' ')
            length--;
        return s.substring(0, length);
    }

    private static String fit(String value, int length)
    {
        if(value == null)
            return "";
        return value.length() > length ? value.substring(0, length) : value;
    }
}
