/*
 * Maps between ID3v1 genre numbers and names through a single fixed array. genre() turns a number
 * into a name and genreIndex() searches for a name's number. Unknown values meet at 255 both ways:
 * 255 is not a valid index, so genre() gives "", and genreIndex() returns 255 for a name not in
 * the list. ID3v1 tags and the M4A genre conversion read it.
 */
package Audio.Metadata.MPEG.ID3V1;

/**
 * The ID3v1 genre list: the genre byte of an ID3v1 tag (and numeric genres in ID3v2 and MP4)
 * is an index into it. 255 means no genre.
 */
public class Genres
{
    /**
     * An entry's position is its genre number, e.g. 0 is "Blues" and 17 is "Rock"; inserting or
     * reordering names would shift every later number. The list is far shorter than 256 entries,
     * so 255 never names a genre.
     */
    private static final String[] genres =
    {
        "Blues", "Classic Rock", "Country", "Dance", "Disco", "Funk", "Grunge", "Hip-Hop",
        "Jazz", "Metal", "New Age", "Oldies", "Other", "Pop", "R&B", "Rap",
        "Reggae", "Rock", "Techno", "Industrial", "Alternative", "Ska", "Death Metal", "Pranks",
        "Soundtrack", "Euro-Techno", "Ambient", "Trip-Hop", "Vocal", "Jazz-Funk", "Fusion", "Trance",
        "Classical", "Instrumental", "Acid", "House", "Game", "Sound Clip", "Gospel", "Noise",
        "Alternative Rock", "Bass", "Soul", "Punk", "Space", "Meditative", "Instrumental Pop", "Instrumental Rock",
        "Ethnic", "Gothic", "Darkwave", "Techno-Industrial", "Electronic", "Pop-Folk", "Eurodance", "Dream",
        "Southern Rock", "Comedy", "Cult", "Gangsta", "Top 40", "Christian Rap", "Pop/Funk", "Jungle",
        "Native American", "Cabaret", "New Wave", "Psychedelic", "Rave", "Showtunes", "Trailer", "Lo-Fi",
        "Tribal", "Acid Punk", "Acid Jazz", "Polka", "Retro", "Musical", "Rock & Roll", "Hard Rock",
        "Folk", "Folk Rock", "National Folk", "Swing", "Fast Fusion", "Bebop", "Latin", "Revival",
        "Celtic", "Bluegrass", "Avantgarde", "Gothic Rock", "Progressive Rock", "Psychedelic Rock", "Symphonic Rock", "Slow Rock",
        "Big Band", "Chorus", "Easy Listening", "Acoustic", "Humour", "Speech", "Chanson", "Opera",
        "Chamber Music", "Sonata", "Symphony", "Booty Bass", "Primus", "Porn Groove", "Satire", "Slow Jam",
        "Club", "Tango", "Samba", "Folklore", "Ballad", "Power Ballad", "Rhythmic Soul", "Freestyle",
        "Duet", "Punk Rock", "Drum Solo", "A Cappella", "Euro-House", "Dance Hall", "Goa", "Drum & Bass",
        "Club-House", "Hardcore Techno", "Terror", "Indie", "Britpop", "Worldbeat", "Polsk Punk", "Beat",
        "Christian Gangsta Rap", "Heavy Metal", "Black Metal", "Crossover", "Contemporary Christian", "Christian Rock", "Merengue", "Salsa",
        "Thrash Metal", "Anime", "Jpop", "Synthpop", "Abstract", "Art Rock", "Baroque", "Bhangra",
        "Big Beat", "Breakbeat", "Chillout", "Downtempo", "Dub", "EBM", "Eclectic", "Electro",
        "Electroclash", "Emo", "Experimental", "Garage", "Global", "IDM", "Illbient", "Industro-Goth",
        "Jam Band", "Krautrock", "Leftfield", "Lounge", "Math Rock", "New Romantic", "Nu-Breakz", "Post-Punk",
        "Post-Rock", "Psytrance", "Shoegaze", "Space Rock", "Trop Rock", "World Music", "Neoclassical", "Audiobook",
        "Audio Theatre", "Neue Deutsche Welle", "Podcast", "Indie Rock", "G-Funk", "Dubstep", "Garage Rock", "Psybient",
    };

    /**
     * The name of genre index, or "" when the index is not in the list.
     */
    public static String genre(int index)
    {
        // Negative and too-large indexes both give "", so the 255 "no genre" value comes back as
        // an empty name.
        if(index >= 0 && index < genres.length)
            return genres[index];
        return "";
    }

    /**
     * The index of a genre name (case ignored), or 255 when it is not in the list.
     */
    public static int genreIndex(String name)
    {
        for(int i = 0; i < genres.length; i++)
        {
            // Linear scan, first match wins; equalsIgnoreCase is false for null, so a null name
            // also ends at 255.
            if(genres[i].equalsIgnoreCase(name))
                return i;
        }
        // Returning 255 lets an unknown name round-trip through genre() as "".
        return 255;
    }
}
