/*
 * Merges up to three sub-tags of one file into a single Tag view held in a fixed array of slots.
 * Reads walk the slots in index order and return the first non-empty answer, so a lower slot's
 * value hides the same item in higher slots. Writes go to every non-null slot. Slots are filled
 * through set or the access methods, and the union owns what it holds: set destroys a replaced
 * tag, and destroy empties every slot.
 */
package Audio.Metadata;

import Audio.Metadata.MPEG.ID3V2.FrameFactory;
import Audio.Utils.Debug;
import Audio.Utils.PropertyMap;
import Audio.Utils.StringList;
import Audio.Utils.VariantMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags of one file (for MPEG: ID3v2, APE and ID3v1) seen as one tag. Each slot holds one
 * sub-tag or null. A getter answers from the first sub-tag, in slot order, that has the value; a
 * setter sets all sub-tags.
 */
public class TagUnion extends Tag
{
    /**
     * Source tag for Debug.debug when creating or destroying a sub-tag fails.
     */
    private static final String TAG = "Audio.Metadata.TagUnion";

    /**
     * Three fixed slots. An index outside 0 to 2 throws ArrayIndexOutOfBoundsException in every
     * method that takes one.
     */
    private final Tag[] tags = new Tag[3];

    public TagUnion()
    {
    }

    public Tag tag(int index)
    {
        return tags[index];
    }

    /**
     * Puts tag into a slot; the sub-tag it replaces is destroyed.
     */
    public void set(int index, Tag tag)
    {
        Tag old = tags[index];
        tags[index] = tag;
        // Setting the same instance again is not a replacement and must not destroy the tag now in
        // the slot.
        if(old != null && old != tag)
        {
            try
            {
                // A failing destroy is reported and swallowed; the new tag is already in place.
                old.destroy();
            }
            catch(Exception e)
            {
                Debug.debug(TAG, e);
            }
        }
    }

    /**
     * The ID3v2 tag in a slot; with create, an empty one is made when the slot is empty.
     */
    public Tag access(int index, boolean create, FrameFactory factory)
    {
        // create only fills an empty slot. An existing tag, of whatever type, is returned as it
        // is.
        if(tags[index] == null && create)
        {
            try
            {
                set(index, new Audio.Metadata.MPEG.ID3V2.Tag(null, 0, factory));
            }
            catch(Exception e)
            {
                Debug.debug(TAG, e);
            }
        }
        // If construction threw, the slot stays null and null is returned, so callers must check.
        return tags[index];
    }

    /**
     * The tag in a slot; with create, an empty tag of the given class is made when the slot is
     * empty.
     */
    public Tag access(Class<? extends Tag> type, int index, boolean create)
    {
        // The class needs an accessible no-argument constructor. Otherwise reflection throws, the
        // error is reported and the slot stays null.
        if(tags[index] == null && create)
        {
            try
            {
                set(index, type.getDeclaredConstructor().newInstance());
            }
            catch(Exception e)
            {
                Debug.debug(TAG, e);
            }
        }
        return tags[index];
    }

    @Override
    public void destroy() throws Exception
    {
        for(int i = 0; i < tags.length; i++)
        {
            if(tags[i] != null)
            {
                tags[i].destroy();
                // Each slot is cleared after its destroy, so a later set does not destroy that tag
                // a second time.
                tags[i] = null;
            }
        }
    }

    @Override
    public String title()
    {
        for(Tag tag : tags)
        {
            // An empty string counts as missing: if slot 0 has title "" and slot 1 has "Song",
            // "Song" is returned. The getter is called again for the result.
            if(tag != null && isNotEmpty(tag.title()))
                return tag.title();
        }
        return "";
    }

    @Override
    public String artist()
    {
        for(Tag tag : tags)
        {
            if(tag != null && isNotEmpty(tag.artist()))
                return tag.artist();
        }
        return "";
    }

    @Override
    public String album()
    {
        for(Tag tag : tags)
        {
            if(tag != null && isNotEmpty(tag.album()))
                return tag.album();
        }
        return "";
    }

    @Override
    public String albumArtist()
    {
        for(Tag tag : tags)
        {
            if(tag != null && isNotEmpty(tag.albumArtist()))
                return tag.albumArtist();
        }
        return "";
    }

    @Override
    public String comment()
    {
        for(Tag tag : tags)
        {
            if(tag != null && isNotEmpty(tag.comment()))
                return tag.comment();
        }
        return "";
    }

    @Override
    public String genre()
    {
        for(Tag tag : tags)
        {
            if(tag != null && isNotEmpty(tag.genre()))
                return tag.genre();
        }
        return "";
    }

    @Override
    public int year()
    {
        for(Tag tag : tags)
        {
            // Zero or negative years count as missing and let a later slot answer.
            if(tag != null && tag.year() > 0)
                return tag.year();
        }
        return 0;
    }

    @Override
    public int track()
    {
        for(Tag tag : tags)
        {
            if(tag != null && tag.track() > 0)
                return tag.track();
        }
        return 0;
    }

    @Override
    public void setTitle(String value)
    {
        // Null slots are skipped, and every present sub-tag receives the same value so they stay
        // in step.
        for(Tag tag : tags)
            if(tag != null)
                tag.setTitle(value);
    }

    @Override
    public void setArtist(String value)
    {
        for(Tag tag : tags)
            if(tag != null)
                tag.setArtist(value);
    }

    @Override
    public void setAlbum(String value)
    {
        for(Tag tag : tags)
            if(tag != null)
                tag.setAlbum(value);
    }

    @Override
    public void setAlbumArtist(String value)
    {
        for(Tag tag : tags)
            if(tag != null)
                tag.setAlbumArtist(value);
    }

    @Override
    public void setComment(String value)
    {
        for(Tag tag : tags)
            if(tag != null)
                tag.setComment(value);
    }

    @Override
    public void setGenre(String value)
    {
        for(Tag tag : tags)
            if(tag != null)
                tag.setGenre(value);
    }

    @Override
    public void setYear(int value)
    {
        for(Tag tag : tags)
            if(tag != null)
                tag.setYear(value);
    }

    @Override
    public void setTrack(int value)
    {
        for(Tag tag : tags)
            if(tag != null)
                tag.setTrack(value);
    }

    @Override
    public boolean isEmpty()
    {
        for(Tag tag : tags)
        {
            // True when every slot is null or empty.
            if(tag != null && !tag.isEmpty())
                return false;
        }
        return true;
    }

    /**
     * The properties of the first sub-tag that is not empty.
     */
    @Override
    public PropertyMap properties()
    {
        // Properties come from one sub-tag only and are not merged; the keys of later non-empty
        // slots are ignored.
        for(Tag tag : tags)
        {
            if(tag != null && !tag.isEmpty())
                return tag.properties();
        }
        return new PropertyMap();
    }

    @Override
    public void removeUnsupportedProperties(StringList properties)
    {
        for(Tag tag : tags)
            if(tag != null)
                tag.removeUnsupportedProperties(properties);
    }

    /**
     * The complex property keys of all sub-tags, each once.
     */
    @Override
    public StringList complexPropertyKeys()
    {
        StringList keys = new StringList();
        for(Tag tag : tags)
        {
            if(tag == null)
                continue;
            // A null key list is skipped like an empty one.
            StringList tagKeys = tag.complexPropertyKeys();
            if(tagKeys == null)
                continue;
            for(String key : tagKeys)
            {
                // Each key is kept once, in order of first appearance: [PICTURE] followed by
                // [PICTURE, X] gives [PICTURE, X].
                if(!keys.contains(key))
                    keys.append(key);
            }
        }
        return keys;
    }

    /**
     * The values of the first sub-tag that has any for key.
     */
    @Override
    public List<VariantMap> complexProperties(String key)
    {
        for(Tag tag : tags)
        {
            if(tag == null)
                continue;
            List<VariantMap> properties = tag.complexProperties(key);
            // Null and empty results both pass on to the next slot. A new empty list is returned
            // when no slot answers.
            if(properties != null && !properties.isEmpty())
                return properties;
        }
        return new ArrayList<VariantMap>();
    }

    private static boolean isNotEmpty(String value)
    {
        // Null-safe test used by every string getter.
        return value != null && !value.isEmpty();
    }
}
