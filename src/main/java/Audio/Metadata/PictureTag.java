/*
 * Holds one embedded picture (bytes, picture type, size, description and MIME type) and builds
 * lists of them from tag data. The ID3v2 path turns each "APIC" frame of an ID3v2 tag into a
 * PictureTag. The other path reads the "PICTURE" complex property maps of an AudioFile, either all
 * of them or the first one that matches a requested picture type. The builders return null, not an
 * empty list, when the tag or file has no picture frames or PICTURE key.
 */
package Audio.Metadata;

import Audio.AudioFile;
import Audio.Metadata.MPEG.ID3V2.Frame;
import Audio.Metadata.MPEG.ID3V2.Frames.AttachedPictureFrame;
import Audio.Utils.PictureType;
import Audio.Utils.StringList;
import Audio.Utils.Variant;
import Audio.Utils.VariantMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PictureTag {
    public byte[] data;
    /**
     * Default picture type, kept when the source gives no type; the fallback in getPicture leaves
     * it as is.
     */
    public int type=3;
    public int width;
    public int height;
    public int depth;
    public String description;
    public int indexNum;
    public String mime;

    /**
     * Drops the references to the array and the strings; numeric fields keep their values.
     */
    public void destroy(){
        data=null;
        description=null;
        mime=null;
    }
    // =================== ID3V2 ===================
    public static List<PictureTag> ID3V2_Picture(Tag InputTag){
        if(InputTag==null){
            return null;
        }
        if(!(InputTag instanceof Audio.Metadata.MPEG.ID3V2.Tag)){
            return null;
        }
        Audio.Metadata.MPEG.ID3V2.Tag ID32Tag= (Audio.Metadata.MPEG.ID3V2.Tag) InputTag;
        List<Frame> APICFrames=ID32Tag.frameList("APIC");
        if(APICFrames==null || APICFrames.isEmpty()){
            return null;
        }
        // Sized to the frame count, since each APIC frame yields exactly one entry.
        List<PictureTag> PictureList=new ArrayList<PictureTag>(APICFrames.size());
        Iterator<Frame> APICFramesItor=APICFrames.iterator();
        while(APICFramesItor.hasNext()){
            AttachedPictureFrame _frame= (AttachedPictureFrame) APICFramesItor.next();
            PictureTag _PictureTag=new PictureTag();
            // Only data, type, description and MIME type are copied from the frame, so width,
            // height and depth stay 0.
            _PictureTag.data=_frame.picture().data();
            _PictureTag.type=_frame.type();
            _PictureTag.description=_frame.description();
            _PictureTag.mime=_frame.mimeType();
            PictureList.add(_PictureTag);
        }
        return PictureList;
    }
    // =================== ID3V2 ===================
    // =================== Other ===================
    public static List<PictureTag> getPictures(AudioFile file){
        // Checking the key list first lets a file without any picture property return null before
        // complexProperties is queried.
        StringList CoverKeys=file.complexPropertyKeys();
        if(CoverKeys==null || CoverKeys.isEmpty()){
            return null;
        }
        if(!CoverKeys.contains("PICTURE")){
            return null;
        }
        List<VariantMap> CoverProps=file.complexProperties("PICTURE");
        List<PictureTag> PictureList=new ArrayList<PictureTag>(CoverProps.size());
        Iterator<VariantMap> CoverPropsItor=CoverProps.iterator();
        while(CoverPropsItor.hasNext()){
            VariantMap CoverProp= CoverPropsItor.next();
            PictureTag _PictureTag=new PictureTag();
            // "data" is read without a null check, so each PICTURE map is expected to hold it; the
            // other keys are optional and leave the defaults in place when absent.
            _PictureTag.data=CoverProp.value("data").toByteVector().data();
            Variant TypeVar=CoverProp.value("pictureType");
            if(TypeVar!=null){
                _PictureTag.type= PictureType.pictureTypeFromString(TypeVar.toString());
            }
            Variant DescriptionVar=CoverProp.value("description");
            if(DescriptionVar!=null){
                _PictureTag.description=DescriptionVar.toString();
            }
            Variant MimeVar=CoverProp.value("mimeType");
            if(MimeVar!=null){
                _PictureTag.mime=MimeVar.toString();
            }
            Variant WidthVar=CoverProp.value("width");
            if(WidthVar!=null){
                _PictureTag.width=WidthVar.toInt();
            }
            Variant HeightVar=CoverProp.value("height");
            if(HeightVar!=null){
                _PictureTag.height=HeightVar.toInt();
            }
            PictureList.add(_PictureTag);
        }
        // Both collections are emptied once the pictures have been copied out, and the returned
        // list holds only the new PictureTag objects.
        CoverProps.clear();
        CoverKeys.clear();
        return PictureList;
    }
    /**
     * Returns the first PICTURE map whose "pictureType" string converts to Type; for example, Type
     * 3 matches an entry whose type string converts to 3. If none match, the last map iterated is
     * returned, and null is returned when there are no picture keys or maps.
     */
    public static PictureTag getPicture(AudioFile file,int Type){
        StringList CoverKeys=file.complexPropertyKeys();
        if(CoverKeys==null || CoverKeys.isEmpty()){
            return null;
        }
        if(!CoverKeys.contains("PICTURE")){
            return null;
        }
        List<VariantMap> CoverProps= file.complexProperties("PICTURE");
        Iterator<VariantMap> CoverPropsItor=CoverProps.iterator();
        VariantMap CoverProp=null;
        while(CoverPropsItor.hasNext()){
            CoverProp= CoverPropsItor.next();
            Variant TypeVar=CoverProp.value("pictureType");
            if(TypeVar!=null){
                int thisType=PictureType.pictureTypeFromString(TypeVar.toString());
                if(thisType==Type){
                    PictureTag _PictureTag=new PictureTag();
                    _PictureTag.data=CoverProp.value("data").toByteVector().data();
                    _PictureTag.type=Type;
                    CoverProps.clear();
                    CoverKeys.clear();
                    return _PictureTag;
                }
            }
        }
        // no picture of the requested type: fall back to the last one
        if(CoverProp!=null){
            PictureTag _PictureTag=new PictureTag();
            _PictureTag.data=CoverProp.value("data").toByteVector().data();
            CoverProps.clear();
            CoverKeys.clear();
            return _PictureTag;
        }
        return null;
    }
    // =================== Other ===================

}
