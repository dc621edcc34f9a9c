/*
 * Base class for a metadata tag. Subclasses supply eight basic fields (title, artist, album, album
 * artist, comment, genre, year and track) through abstract getters and setters, and the shared
 * methods here build on them. properties() and isEmpty() read those getters, and duplicate()
 * copies fields between two tags. The complex-property methods and setProperties give empty, null
 * or false defaults that subclasses can override. finalize() also calls destroy(), so a subclass's
 * cleanup runs again when the object is collected, and destroy() may therefore run twice.
 */
package Audio.Metadata;

import Audio.Models.Lifecycle;
import Audio.Utils.Debug;
import Audio.Utils.PropertyMap;
import Audio.Utils.StringList;
import Audio.Utils.VariantMap;

import java.util.List;

public abstract class Tag implements Lifecycle {
    public static void debug(Object value){
        Debug.debug("Audio.Metadata.Tag", value);
    }

    @Override
    public abstract void destroy() throws Exception;
    public abstract String title() ;
    public abstract String artist();
    public abstract String album() ;
    public abstract String albumArtist() ;
    public abstract String comment();
    public abstract String genre();
    public abstract int year();
    public abstract int track();
    public abstract void setTitle(String value) ;
    public abstract void setArtist(String value) ;
    public abstract void setAlbum(String value) ;
    public abstract void setAlbumArtist(String value);
    public abstract void setComment(String value);
    public abstract void setGenre(String value);
    public abstract void setYear(int value);
    public abstract void setTrack(int value);
    /**
     * Each of the six string getters must return non-null here, because isEmpty() is called
     * directly on each result; year and track count as unset at 0.
     */
    public boolean isEmpty(){
        return title().isEmpty() && artist().isEmpty() &&
                album().isEmpty() && albumArtist().isEmpty() && comment().isEmpty() && genre().isEmpty()
                && year()==0 && track()==0;
    }

    /**
     * Only non-null, non-empty strings and nonzero numbers are inserted, so a tag with title "X"
     * and year 0 yields just TITLE=X. The year goes under the key DATE as its decimal text, so
     * 1999 becomes "1999".
     */
    public PropertyMap properties(){
        PropertyMap props=new PropertyMap();
        {
            String _TITLE=title();
            if(_TITLE!=null && !_TITLE.isEmpty()){
                props.insert("TITLE",_TITLE);
            }
        }
        {
            String _ARTIST=artist();
            if(_ARTIST!=null && !_ARTIST.isEmpty()){
                props.insert("ARTIST",_ARTIST);
            }
        }
        {
            String _ALBUM=album();
            if(_ALBUM!=null && !_ALBUM.isEmpty()){
                props.insert("ALBUM",_ALBUM);
            }
        }
        {
            String _ALBUMARTIST=albumArtist();
            if(_ALBUMARTIST!=null && !_ALBUMARTIST.isEmpty()){
                props.insert("ALBUMARTIST",_ALBUMARTIST);
            }
        }
        {
            String _COMMENT=comment();
            if(_COMMENT!=null && !_COMMENT.isEmpty()){
                props.insert("COMMENT",_COMMENT);
            }
        }
        {
            String _GENRE=genre();
            if(_GENRE!=null && !_GENRE.isEmpty()){
                props.insert("GENRE",_GENRE);
            }
        }
        {
            int _DATE=year();
            if(_DATE!=0){
                props.insert("DATE",String.valueOf(_DATE));
            }
        }
        {
            int _TRACKNUMBER=track();
            if(_TRACKNUMBER!=0){
                props.insert("TRACKNUMBER",String.valueOf(_TRACKNUMBER));
            }
        }
        return props;
    }

    /**
     * The base version ignores the list.
     */
    public void removeUnsupportedProperties(StringList UnsupportedProps){}

    /**
     * The base version returns null rather than a map of properties it could not apply.
     */
    public PropertyMap setProperties(PropertyMap origProps){
        PropertyMap props=null;
        return props;
    }
    /**
     * The defaults give an empty key list, null for any complex property, and false for every set
     * attempt.
     */
    public StringList complexPropertyKeys(){
        StringList CoverKeys=new StringList();
        return CoverKeys;
    }
    public List<VariantMap> complexProperties(String PROPERTY){
        List<VariantMap> CoverVariants=null;
        return CoverVariants;
    }
    public boolean setComplexProperties(String PROPERTY,List<VariantMap> value){
        boolean IsSuccess=false;
        return IsSuccess;
    }
    /**
     * Joins the values with " / ", so ["A","B"] becomes "A / B".
     */
    public static String joinTagValues(StringList l){
        return l.toString(" / ");
    }

    /**
     * With overwrite set, every field of dst takes the value from src, including empty strings and
     * zeros. Otherwise a field is copied only where dst is empty or 0: a dst year of 0 and a src
     * year of 2001 gives 2001, while a dst title of "A" stays. On that path the string getters of
     * dst must not return null.
     */
    public static void duplicate(Tag src, Tag dst, boolean overwrite){
        if(overwrite){
            dst.setTitle(src.title());
            dst.setArtist(src.artist());
            dst.setAlbum(src.album());
            dst.setAlbumArtist(src.albumArtist());
            dst.setComment(src.comment());
            dst.setGenre(src.genre());
            dst.setYear(src.year());
            dst.setTrack(src.track());
        }else{
            if(dst.title().isEmpty()){
                dst.setTitle(src.title());
            }
            if(dst.artist().isEmpty()){
                dst.setArtist(src.artist());
            }
            if(dst.album().isEmpty()){
                dst.setAlbum(src.album());
            }
            if(dst.albumArtist().isEmpty()){
                dst.setAlbumArtist(src.albumArtist());
            }
            if(dst.comment().isEmpty()){
                dst.setComment(src.comment());
            }
            if(dst.genre().isEmpty()){
                dst.setGenre(src.genre());
            }
            if(dst.year()==0){
                dst.setYear(src.year());
            }
            if(dst.track()==0){
                dst.setTrack(src.track());
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try{
            destroy();
        }finally {
            super.finalize();
        }
    }
}
