/*
 * Reads an ID3v2 tag from a file at a given offset and keeps its frames twice: in an ordered list
 * used for rendering and in a map keyed by frame ID used for lookups. The constructor calls
 * read(), which loads the header and hands the body to parse(), which cuts it into frames through
 * the factory and addFrame. The common fields (title, artist, genre, year and so on) and the
 * generic property methods read and write frames through that shared map. render() writes the
 * frames back as ID3v2.4, or as ID3v2.3 after downgradeFrames converts the v2.4-only frames, then
 * adds padding and the header.
 */
package Audio.Metadata.MPEG.ID3V2;

import Audio.Metadata.MPEG.ID3V1.Genres;
import Audio.Metadata.MPEG.ID3V2.Frames.AttachedPictureFrame;
import Audio.Metadata.MPEG.ID3V2.Frames.CommentsFrame;
import Audio.Metadata.MPEG.ID3V2.Frames.TextIdentificationFrame;
import Audio.Metadata.MPEG.ID3V2.Frames.UniqueFileIdentifierFrame;
import Audio.Metadata.MPEG.ID3V2.Frames.UnknownFrame;
import Audio.Metadata.MPEG.ID3V2.Frames.UnsynchronizedLyricsFrame;
import Audio.Metadata.MPEG.ID3V2.Frames.UserTextIdentificationFrame;
import Audio.Metadata.MPEG.ID3V2.Frames.UserUrlLinkFrame;
import Audio.Models.File;
import Audio.Utils.ByteVector;
import Audio.Utils.PictureType;
import Audio.Utils.PropertyMap;
import Audio.Utils.StringHelper;
import Audio.Utils.StringList;
import Audio.Utils.StringType;
import Audio.Utils.VariantMap;

import java.util.ArrayList;
import java.util.List;

public class Tag extends Audio.Metadata.Tag
{
    /**
     * Upper bound on the padding threshold computed in render(), whatever the file length.
     */
    public static final long MaxPaddingSize = 1048576;
    /**
     * Padding used when the old space is too small or the leftover space exceeds the threshold;
     * also the lower bound of that threshold.
     */
    public static final long MinPaddingSize = 1024;

    /**
     * These handlers are static, so a handler installed through the setter applies to every Tag in
     * the process, not to one instance.
     */
    public static Latin1StringHandler defaultStringHandler = new Latin1StringHandler();
    public static Latin1StringHandler stringHandler = defaultStringHandler;

    /**
     * Frame IDs that downgradeFrames drops when rendering as ID3v2.3; they are never written in
     * that version.
     */
    static String[] UnsupportedFrames =
    {
        "ASPI",
        "EQU2",
        "RVA2",
        "SEEK",
        "SIGN",
        "TDRL",
        "TDTG",
        "TMOO",
        "TPRO",
        "TSOA",
        "TSOT",
        "TSST",
        "TSOP",
    };
    public static Latin1StringHandler latin1StringHandler()
    {
        return stringHandler;
    }

    /**
     * Passing null restores the default handler instead of storing null, so latin1StringHandler()
     * never returns null.
     */
    public static void setLatin1StringHandler(Latin1StringHandler handler)
    {
        if (handler != null)
            stringHandler = handler;
        else
            stringHandler = defaultStringHandler;
    }

    /**
     * Holds all per-instance state; destroy() sets it to null, so any later call that reads it
     * throws NullPointerException.
     */
    private TagPrivate d;

    /**
     * A negative offset is clamped to 0. The tag is read at once, so the factory must already be
     * usable when the file holds frames, because parse() calls it for each frame.
     */
    public Tag(File file, long tag_offset, FrameFactory factory)throws Exception
    {
        super();
        d = new TagPrivate();
        d.file = file;
        d.tagOffset = (tag_offset > 0 ? tag_offset : 0);
        d.factory = factory;

        read();
    }

    /**
     * Releases the headers and empties both frame collections before dropping the state, so the
     * object cannot be used afterwards.
     */
    @Override
    public void destroy()throws Exception
    {
        if(d != null)
        {
            d.factory = null;
            d.file = null;

            if(d.header != null)
            {
                d.header.destroy();
                d.header = null;
            }

            if(d.extendedHeader != null)
            {
                d.extendedHeader.destroy();
                d.extendedHeader = null;
            }

            d.footer = null;

            if(d.frameList != null)
            {
                d.frameList.clear();
                d.frameList = null;
            }
            if(d.frameListMap != null)
            {
                d.frameListMap.clear();
                d.frameListMap = null;
            }

            d = null;
        }
    }
    /**
     * Uses only the first TIT2 frame and joins its values with joinTagValues; returns an empty
     * string, not null, when no such frame exists.
     */
    @Override
    public String title()
    {
        FrameList l = d.frameListMap.get("TIT2");
        if(l == null || l.isEmpty())
            return "";

        return joinTagValues(l.get(0).toStringList());
    }

    @Override
    public String artist()
    {
        FrameList l = d.frameListMap.get("TPE1");
        if(l == null || l.isEmpty())
            return "";

        return joinTagValues(l.get(0).toStringList());
    }

    @Override
    public String album()
    {
        FrameList l = d.frameListMap.get("TALB");
        if(l == null || l.isEmpty())
            return "";

        return joinTagValues(l.get(0).toStringList());
    }

    @Override
    public String albumArtist()
    {
        FrameList l = d.frameListMap.get("TPE2");
        if(l == null || l.isEmpty())
            return "";

        return joinTagValues(l.get(0).toStringList());
    }

    /**
     * Prefers a COMM frame whose description is empty, since that is the plain comment. Otherwise
     * it falls back to the first COMM frame, in the order the frames were added.
     */
    @Override
    public String comment()
    {
        FrameList l = d.frameListMap.get("COMM");
        if(l == null || l.isEmpty())
            return "";

        // Search for a comment without a content descriptor.
        for(Frame commFrame : l)
        {
            if(commFrame instanceof CommentsFrame)
            {
                CommentsFrame frame = (CommentsFrame)commFrame;
                if (frame != null)
                {
                    String description = frame.description();
                    if (description != null && description.isEmpty())
                        return commFrame.toString();
                }
            }
        }

        return l.get(0).toString();
    }

    /**
     * Unlike the other getters, this returns null when no TCON frame exists. Each non-empty field
     * that parses as an integer from 0 to 255 is replaced by Genres.genre(number); other text is
     * kept as written. Repeats are dropped, so fields "Jazz" and "Jazz" give one entry.
     */
    @Override
    public String genre()
    {
        FrameList l = d.frameListMap.get("TCON");
        if(l == null || l.isEmpty())
            return null;

        // Assumes the first TCON frame is a TextIdentificationFrame; any other frame type would
        // throw ClassCastException here.
        TextIdentificationFrame frame = (TextIdentificationFrame)l.get(0);
        if (frame == null)
            return null;

        StringList genres = new StringList();
        for(String s : frame.fieldList())
        {
            if (s.isEmpty())
                continue;

            boolean ok = false;
            int number = 0;
            try {
                // A field that is not a plain integer throws here and is kept as free text.
                number = Integer.valueOf(s);
                ok = true;
            }
            catch (Exception e){
                ok = false;
            }

            if (ok && number >= 0 && number <= 255)
                s = Genres.genre(number);

            // Skip duplicates.
            String find = genres.find(s);
            if (find == null)
                genres.append(s);
        }

        return joinTagValues(genres);
    }

    /**
     * Takes at most the first four characters of the first TDRC frame, so a value shaped like
     * YYYY-MM-DD becomes YYYY before conversion; shorter strings are converted whole.
     */
    @Override
    public int year()
    {
        FrameList l = d.frameListMap.get("TDRC");
        if(l == null || l.isEmpty())
            return 0;

        return StringHelper.toInt(l.get(0).toString().substring(0, Math.min(4, l.get(0).toString().length())));
    }

    /**
     * Passes the whole string of the first TRCK frame to StringHelper.toInt; 0 means no frame
     * exists.
     */
    @Override
    public int track()
    {
        FrameList l = d.frameListMap.get("TRCK");
        if(l == null || l.isEmpty())
            return 0;

        return StringHelper.toInt(l.get(0).toString());
    }

    @Override
    public void setTitle(String title)
    {
        // A null title throws in setTextFrame; an empty one removes every TIT2 frame.
        setTextFrame("TIT2", title);
    }

    @Override
    public void setArtist(String artist)
    {
        setTextFrame("TPE1", artist);
    }

    @Override
    public void setAlbumArtist(String albumArtist)
    {
        setTextFrame("TPE2", albumArtist);
    }

    @Override
    public void setAlbum(String album)
    {
        setTextFrame("TALB", album);
    }

    /**
     * A null or empty comment removes every COMM frame. Otherwise the frame with an empty
     * description is updated, else the first COMM frame; a new frame is created only when none
     * exist.
     */
    @Override
    public void setComment(String comment)
    {
        if(comment == null || comment.isEmpty())
        {
            removeFrames("COMM");
            return;
        }

        FrameList l = d.frameListMap.get("COMM");
        if(l == null || l.isEmpty())
        {
            // A new frame is added before its text is set and uses the factory's default encoding,
            // so the factory must not be null.
            CommentsFrame frame = new CommentsFrame(d.factory.defaultTextEncoding());
            addFrame(frame);
            frame.setText(comment);
        }
        else
        {
            // Prefer the comment without a content descriptor.
            for(Frame commFrame : l)
            {
                if(commFrame instanceof CommentsFrame)
                {
                    CommentsFrame frame = (CommentsFrame)commFrame;
                    if(frame != null && frame.description().isEmpty())
                    {
                        commFrame.setText(comment);
                        return;
                    }
                }
            }

            l.get(0).setText(comment);
        }
    }

    /**
     * A name that Genres knows is stored as its decimal index; genreIndex returns 0xFF for unknown
     * names, which are stored as the free text.
     */
    @Override
    public void setGenre(String genre)
    {
        if(genre == null || genre.isEmpty())
        {
            removeFrames("TCON");
            return;
        }

        int index = Genres.genreIndex(genre);
        if(index != 0xFF)
            setTextFrame("TCON", String.valueOf(index));
        else
            setTextFrame("TCON", genre);
    }

    @Override
    public void setYear(int year)
    {
        // Year 0 is the "unset" value: it removes every TDRC frame instead of writing "0".
        if(year == 0)
        {
            removeFrames("TDRC");
            return;
        }

        setTextFrame("TDRC", String.valueOf(year));
    }

    @Override
    public void setTrack(int track)
    {
         // Track 0 removes every TRCK frame, matching what track() returns when none exists.
         if(track == 0)
         {
            removeFrames("TRCK");
            return;
         }

         setTextFrame("TRCK", String.valueOf(track));
    }

    /**
     * Checks only the ordered list; a map entry left empty by removals does not affect the answer.
     */
    @Override
    public boolean isEmpty()
    {
        return d.frameList.isEmpty();
    }

    /**
     * These accessors return the live objects. Frames added to or removed from them directly skip
     * addFrame and removeFrame, so the list and the map can fall out of step.
     */
    public Header header()
    {
        return d.header;
    }

    public ExtendedHeader extendedHeader()
    {
        return d.extendedHeader;
    }

    public FrameListMap frameListMap()
    {
        return d.frameListMap;
    }

    public FrameList frameList()
    {
        return d.frameList;
    }

    /**
     * Can return null when no frame of that ID was ever indexed, which is why callers here test
     * for null.
     */
    public FrameList frameList(String frameID)
    {
        return d.frameListMap.get(frameID);
    }

    /**
     * Both collections must receive the frame: render() walks the list, while every getter and
     * setter goes through the map.
     */
    public void addFrame(Frame frame)
    {
        d.frameList.append(frame);
        d.frameListMap.index(frame.frameID()).append(frame);
    }

    public void removeFrame(Frame frame)
    {
        removeFrame(frame, true);
    }
    /**
     * Removes the frame from the ordered list and from its ID's list in the map; the map entry
     * itself stays, possibly empty.
     */
    public void removeFrame(Frame frame, boolean delete)
    {
        d.frameList.remove(frame);

        FrameList frameList = d.frameListMap.get(frame.frameID());
        if(frameList != null)
            frameList.remove(frame);
    }

    public void removeFrames(String id)
    {
        FrameList l = d.frameListMap.get(id);
        if(l != null)
        {
            // Iterates over a copy because removeFrame edits l, and editing the list under the
            // running loop would break the iteration.
            for(Frame frame : new ArrayList<Frame>(l))
                removeFrame(frame, true);
        }
    }

    /**
     * Merges each frame's properties in list order, so frames sharing a key are combined by
     * PropertyMap.merge.
     */
    @Override
    public PropertyMap properties()
    {
        PropertyMap properties = new PropertyMap();
        for(Frame frame : frameList())
        {
            PropertyMap props = frame.asProperties();
            properties.merge(props);
        }
        return properties;
    }

    /**
     * Three key forms are handled. "UNKNOWN/XXXX" removes only UnknownFrame instances with that
     * four-character ID. A bare four-character ID removes all frames of that ID. "ID/description"
     * removes the one matching frame: for "TXXX/MOOD", id is "TXXX" and description is "MOOD".
     */
    @Override
    public void removeUnsupportedProperties(StringList properties)
    {
        String UNKNOWN = "UNKNOWN/";

        for(String property : properties)
        {
            if(property.startsWith(UNKNOWN))
            {
                String frameID = property.substring(UNKNOWN.length());
                if(frameID.length() != 4)
                    continue;

                FrameList frames = frameList(frameID);
                if(frames == null)
                    continue;
                for(Frame frame: new ArrayList<Frame>(frames))
                {
                    if(frame != null && frame instanceof UnknownFrame)
                        removeFrame(frame);
                }
                continue;
            }

            if(property.length() == 4)
            {
                removeFrames(property);
                continue;
            }

            String id = property.substring(0, 4);

            // A key of exactly five characters has an ID and a separator but no description, so it
            // is skipped.
            if (property.length() <= 5)
            {
                continue;
            }

            // Index 5 skips the four-character ID and the one separator character after it.
            String description = property.substring(5);

            Frame frame = null;
            if(id.equals("TXXX"))
                frame = UserTextIdentificationFrame.find(this, description);
            else if(id.equals("WXXX"))
                frame = UserUrlLinkFrame.find(this, description);
            else if(id.equals("COMM"))
                frame = CommentsFrame.findByDescription(this, description);
            else if(id.equals("USLT"))
                frame = UnsynchronizedLyricsFrame.findByDescription(this, description);
            else if(id.equals("UFID"))
                frame = UniqueFileIdentifierFrame.findByOwner(this, description);

            // IDs other than the five listed match no branch, so nothing is removed for them.
            if(frame != null)
                removeFrame(frame);
        }
    }

    /**
     * APIC frames are reported as PICTURE and GEOB frames as GENERALOBJECT; the key appears
     * whenever the map holds an entry for that ID.
     */
    @Override
    public StringList complexPropertyKeys()
    {
        StringList keys = new StringList();
        if(d.frameListMap.containsKey("APIC"))
            keys.append("PICTURE");
        if(d.frameListMap.containsKey("GEOB"))
            keys.append("GENERALOBJECT");
        return keys;
    }

    /**
     * The key is matched case-insensitively. Only PICTURE yields entries, one map per APIC frame.
     * Every other key, GENERALOBJECT included, gives an empty list.
     */
    @Override
    public List<VariantMap> complexProperties(String key)
    {
        List<VariantMap> properties = new ArrayList<VariantMap>();
        String uppercaseKey = key.toUpperCase();
        if("PICTURE".equals(uppercaseKey))
        {
            FrameList pictures = d.frameListMap.get("APIC");
            if(pictures == null)
                return properties;
            for(Frame frame : pictures)
            {
                // Assumes each APIC frame is an AttachedPictureFrame; another type would throw
                // ClassCastException.
                AttachedPictureFrame picture = (AttachedPictureFrame)frame;
                VariantMap property = new VariantMap();
                property.insert("data", picture.picture());
                property.insert("mimeType", picture.mimeType());
                property.insert("description", picture.description());
                property.insert("pictureType", PictureType.pictureTypeToString(picture.type()));
                properties.add(property);
            }
            return properties;
        }
        return properties;
    }

    /**
     * PICTURE replaces all APIC frames with one frame per map, read from the keys data, mimeType,
     * description and pictureType. An empty list therefore removes every picture. Other keys
     * change nothing and return false.
     */
    @Override
    public boolean setComplexProperties(String key, List<VariantMap> value)
    {
        String uppercaseKey = key.toUpperCase();
        if("PICTURE".equals(uppercaseKey))
        {
            removeFrames("APIC");
            for(VariantMap map : value)
            {
                AttachedPictureFrame picture = new AttachedPictureFrame();
                picture.setPicture(map.value("data").toByteVector());
                picture.setMimeType(map.value("mimeType").toString());
                picture.setDescription(map.value("description").toString());
                picture.setType(PictureType.pictureTypeFromString(map.value("pictureType").toString()));
                addFrame(picture);
            }
            return true;
        }
        return false;
    }

    public ByteVector render()throws Exception
    {
        return render(4);
    }

    /**
     * Fills frames with what ID3v2.3 can hold, in the original order, skipping unsupported IDs.
     * TDOR, TDRC, TIPL, TMCL and TCON are set aside and rebuilt at the end as v2.3 frames.
     * newFrames receives only the frames built here. If an ID occurs more than once, only its last
     * frame is kept, because each later one overwrites the variable.
     */
    protected void downgradeFrames(FrameList frames, FrameList newFrames)
    {
        TextIdentificationFrame frameTDOR = null;
        TextIdentificationFrame frameTDRC = null;
        TextIdentificationFrame frameTIPL = null;
        TextIdentificationFrame frameTMCL = null;
        TextIdentificationFrame frameTCON = null;

        for(Frame frame : d.frameList)
        {
            // Skip frames that ID3v2.3 doesn't support.
            String frameID = frame.header().frameID();

            // Stays true unless the ID is in UnsupportedFrames, in which case the frame is
            // skipped.
            boolean shouldContinue = true;
            for(String unsupportedID : UnsupportedFrames)
            {
                if(frameID.equals(unsupportedID))
                {
                    shouldContinue = false;
                    break;
                }
            }
            if(!shouldContinue)
                continue;

            // TDRC, TIPL, TCON and TMCL (and TDOR) are added together upon export, their
            // v3 equivalents must be added only once
            // TDOR is converted to TORY below
            if(frameID.equals("TDOR"))
            {
                frameTDOR = (TextIdentificationFrame)frame;
            }
            else if(frameID.equals("TDRC"))
            {
                frameTDRC = (TextIdentificationFrame)frame;
            }
            else if(frameID.equals("TIPL"))
            {
                frameTIPL = (TextIdentificationFrame)frame;
            }
            else if(frameID.equals("TMCL"))
            {
                frameTMCL = (TextIdentificationFrame)frame;
            }
            else if(frame != null && frameID.equals("TCON"))
            {
                frameTCON = (TextIdentificationFrame)frame;
            }
            else
            {
                frames.add(frame);
            }
        }

        // The original-release year becomes TORY, built from the first four characters and only
        // when at least four exist.
        if(frameTDOR != null)
        {
            String content = frameTDOR.toString();
            if(content.length() >= 4)
            {
                TextIdentificationFrame FrameTORY = new TextIdentificationFrame(ByteVector.fromString("TORY"), StringType.Latin1);
                FrameTORY.setText(content.substring(0, 4));
                frames.add(FrameTORY);
                newFrames.add(FrameTORY);
            }
        }
        if(frameTDRC != null)
        {
            String content = frameTDRC.toString();
            if(content.length() >= 4)
            {
                TextIdentificationFrame frameTYER = new TextIdentificationFrame(ByteVector.fromString("TYER"), StringType.Latin1);
                frameTYER.setText(content.substring(0, 4));
                frames.add(frameTYER);
                newFrames.add(frameTYER);

                // For a value shaped YYYY-MM-DDTHH:MM, TYER gets YYYY, TDAT gets DDMM (day before
                // month) and TIME gets HHMM. Each step runs only when the separators sit at the
                // expected positions.
                if(content.length() >= 10 && content.charAt(4) == '-' && content.charAt(7) == '-')
                {
                    TextIdentificationFrame frameTDAT = new TextIdentificationFrame(ByteVector.fromString("TDAT"), StringType.Latin1);
                    frameTDAT.setText(content.substring(8, 10) + content.substring(5, 7));
                    frames.add(frameTDAT);
                    newFrames.add(frameTDAT);

                    if(content.length() >= 16 && content.charAt(10) == 'T' && content.charAt(13) == ':')
                    {
                        TextIdentificationFrame frameTIME = new TextIdentificationFrame(ByteVector.fromString("TIME"), StringType.Latin1);
                        frameTIME.setText(content.substring(11, 13) + content.substring(14, 16));
                        frames.add(frameTIME);
                        newFrames.add(frameTIME);
                    }
                }
            }
        }

        // TMCL pairs are written first, then TIPL pairs, into one IPLS frame. The i + 1 < size
        // bound drops a trailing unpaired field: with five fields, pairs 0-1 and 2-3 are copied
        // and field 4 is lost.
        if(frameTIPL != null || frameTMCL != null)
        {
            TextIdentificationFrame frameIPLS = new TextIdentificationFrame(ByteVector.fromString("IPLS"), StringType.Latin1);
            StringList people = new StringList();
            if(frameTMCL != null)
            {
                StringList v24People = frameTMCL.fieldList();
                for(int i = 0; i + 1 < v24People.size(); i += 2)
                {
                    people.append(v24People.get(i));
                    people.append(v24People.get(i+1));
                }
            }
            if(frameTIPL != null)
            {
                StringList v24People = frameTIPL.fieldList();
                for(int i = 0; i + 1 < v24People.size(); i += 2)
                {
                    people.append(v24People.get(i));
                    people.append(v24People.get(i+1));
                }
            }
            frameIPLS.setText(people);
            frames.add(frameIPLS);
            newFrames.add(frameIPLS);
        }

        // The fields are combined into one v2.3 genre string.
        if(frameTCON != null)
        {
            // ID3v2.3 has no separate genre fields, so they are combined into one string.
            StringList genres = frameTCON.fieldList();
            String combinedGenres = new String();

            String lastGenreString = new String();
            boolean multipleGenres = (genres.size() > 1);

            for(String s : genres)
            {
                boolean ok = false;
                int number = 0;
                try {
                    number = Integer.valueOf(s);
                    ok = true;
                } catch (Exception exc) {
                    ok = false;
                }

                // Reads as (numeric 0 to 255) or RX or CR; such values are wrapped in parentheses,
                // so fields "17" and "RX" give "(17)(RX)". When there are several fields, known
                // names become "(index)". With a single field, a known name stays free text.
                if ((ok) && number >= 0 && number <= 255 || s.equals("RX") || s.equals("CR")) {
                    combinedGenres += '(' + s + ')';
                } else if(multipleGenres && ((number = Genres.genreIndex(s)) != 255))
                    combinedGenres += "(" + number + ")";
                else
                {
                    // Note the first free-text genre string
                    if (lastGenreString.isEmpty())
                        lastGenreString = s;
                }
            }

            // Append the free-text genre string.
            if(!lastGenreString.isEmpty())
                combinedGenres += lastGenreString;
            frameTCON = new TextIdentificationFrame(ByteVector.fromString("TCON"), StringType.Latin1);
            frameTCON.setText(combinedGenres);
            frames.add(frameTCON);
            newFrames.add(frameTCON);
        }
    }
    /**
     * Version 4 renders the live list. Any other version goes through downgradeFrames, yet frame
     * headers are told 3 only when version is 3 and 4 otherwise. setVersion changes the headers of
     * the live frames too, so a later render of another version resets them.
     */
    public ByteVector render(int version)throws Exception
    {
        FrameList newFrames = new FrameList();
        FrameList frames = null;

        if(version == 4)
            frames = d.frameList;
        else
        {
            frames = new FrameList();
            downgradeFrames(frames, newFrames);
        }

        // Render tag
        ByteVector tagData = new ByteVector(Header.size(), '\0');
        for(Frame frame : frames)
        {
            // Don't try to render invalid frames.
            frame.header().setVersion((version == 3) ? 3 : 4);
            // Frames whose ID is not four characters, or whose tag-alter-preservation flag is set,
            // are not written. Frames whose rendered data is no larger than their header carry no
            // body and are dropped.
            if(!(frame.header().frameID().length() != 4) && (!frame.header().tagAlterPreservation()))
            {
                ByteVector frameData = frame.render();
                if(frameData.size() != frame.headerSize())
                    tagData.append(frameData);
            }
        }

        // Compute the amount of padding, and append that to tagData.

        long originalSize = d.header.tagSize();
        // Padding reuses the space of the tag read earlier. With an old tag size of 4000 and 3000
        // bytes of frames, 1000 bytes remain. A 10,000,000-byte file gives a threshold of 100,000,
        // within the bounds, so the 1000 is kept. If frames took 4500 bytes, 1024 would be used
        // instead.
        long paddingSize = originalSize - (tagData.size() - Header.size());

        if(paddingSize <= 0)
            paddingSize = MinPaddingSize;
        else
        {
            // Without a file the threshold starts at 0 and is raised to MinPaddingSize.
            long threshold = ((d.file != null) ? ((d.file.length() / 100)) : 0);
            threshold = Math.min(Math.max(threshold, MinPaddingSize), MaxPaddingSize);
            if(paddingSize > threshold)
                paddingSize = MinPaddingSize;
        }

        // The total is narrowed to int for resize, so it must fit in an int.
        tagData.resize((int)(tagData.size() + paddingSize), '\0');

        // Set the version and data size.

        d.header.setMajorVersion(version);
        // The header is rendered only now, because its size field must count the final frame data
        // and padding.
        d.header.setTagSize(tagData.size() - Header.size());

        ByteVector headerData = d.header.render();

        tagData.copyInto(headerData.data(), 0, headerData.size(), 0);

        return tagData;
    }

    /**
     * Returns silently, leaving the tag empty, when there is no file or it cannot be read. The
     * body is parsed only when its size is non-zero and fits between the end of the header and the
     * end of the file.
     */
    public void read()throws Exception
    {
        if(d.file == null)
            return;

       if(!d.file.canRead())
           return;

        d.file.seek(d.tagOffset);
        d.header.setData(d.file.readBlock(Header.size()));

        // The tag cannot extend past the end of the file.
        if(d.header.tagSize() != 0 && d.header.tagSize() <= d.file.length() - d.tagOffset - Header.size())
            parse(d.file.readBlock(d.header.tagSize()));
    }

    /**
     * Frames are read one after another until a zero byte marks padding. When the factory returns
     * null or a frame reports size 0 or less, the method returns at once: frames added so far
     * stay, but rebuildAggregateFrames is not called.
     */
    protected void parse(ByteVector originalData)
    {
        ByteVector data = originalData;

        // Undo tag-wide unsynchronisation in tags before ID3v2.4.

        if(d.header.unsynchronisation() && d.header.majorVersion() <= 3)
            data = SynchData.decode(data);

        int frameDataPosition = 0;
        int frameDataLength = data.size();

        // check for extended header

        if(d.header.extendedHeader())
        {
            if(d.extendedHeader == null)
                d.extendedHeader = new ExtendedHeader();

            // The extended header is given the whole body and reads its own size from it.
            d.extendedHeader.setData(data);

            // Skip the extended header only if its size is sane.

            if (d.extendedHeader.size() <= data.size())
                frameDataPosition += d.extendedHeader.size();
        }

        // check for footer

        if(d.header.footerPresent() && Footer.size() <= frameDataLength)
            frameDataLength -= Footer.size();

        // parse frames

        int headerSize = Header.size();
        // The loop stops once fewer than a tag header's worth of bytes remain before the end of
        // the frame data.
        while(frameDataPosition < frameDataLength - headerSize)
        {
            if(data.at(frameDataPosition) == 0)
            {
                // We've found the padding.
                break;
            }

            // Read the frame
            Frame frame = d.factory.createFrame(data.mid(frameDataPosition), d.header);

            // Loop control

            if(frame == null)
            {
                debug("Frame = null");
                return;
            }

            if(frame.size() <= 0) // invalid frames size
            {
                debug("FrameSize <= 0");
                return;
            }

            // Advances past both the frame header and its body to reach the next frame.
            frameDataPosition += frame.size() + frame.headerSize();
            this.addFrame(frame);
        }
        d.factory.rebuildAggregateFrames(this);
    }

    /**
     * value must not be null, since isEmpty() is called on it; an empty value removes every frame
     * of that ID. Only the first frame of the ID is updated, and any others keep their old text.
     */
    protected void setTextFrame(String id, String value)
    {
        if (value.isEmpty())
        {
            removeFrames(id);
            return;
        }

        FrameList frames = d.frameListMap.get(id);
        if(frames == null || frames.isEmpty())
        {
            StringType encoding = d.factory.defaultTextEncoding();
            TextIdentificationFrame frame = new TextIdentificationFrame(ByteVector.fromString(id), encoding);
            addFrame(frame);
            frame.setText(value);
        }
        else
            frames.get(0).setText(value);
    }

    /**
     * Header, extended header and both frame collections are created eagerly, so they are non-null
     * until destroy(). The footer is never assigned here.
     */
    public static class TagPrivate
    {
        FrameFactory factory;
        File file;
        long tagOffset;
        private Header header;
        private ExtendedHeader extendedHeader;
        private Footer footer;
        private FrameList frameList;
        private FrameListMap frameListMap;

        TagPrivate()
        {
            header = new Header();
            extendedHeader = new ExtendedHeader();
            frameList = new FrameList();
            frameListMap = new FrameListMap();
        }
    }
    /**
     * Decodes bytes as Latin-1, and falls back to ByteVector's plain toString if that conversion
     * throws.
     */
    public static class Latin1StringHandler extends Audio.Metadata.MPEG.ID3V2.Latin1StringHandler
    {
        @Override
        public String parse(ByteVector data)
        {
            try{
                return data.toString(StringType.Latin1);
            }
            catch(Exception e)
            {
                return data.toString();
            }
        }
    }
}
