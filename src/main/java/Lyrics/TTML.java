/*
 * Plain data model for lyrics read from a TTML document. TTML holds the head metadata and the
 * body. The body holds divisions of paragraphs, and each paragraph holds timed spans. Translations
 * sit in the iTunes metadata and agents identify singers. Utils names the tag and attribute
 * strings of that document, following the tree in its Javadoc. The classes hold only public fields
 * and no methods.
 */
package Lyrics;

import java.util.HashMap;

public class TTML
{
    public TTML.Metadata metadata;
    public TTML.Body body;
    
    public String language;
    public String timing;
    
    /**
     * Groups the two head parts this model keeps: iTunes metadata with its translations, and the
     * agent list whose ids the agent strings of Division and Paragraph refer to.
     */
    public static class Metadata
    {
        public TTML.iTunesMetadata iTunesMetadata;
        public Agent[] agents;
    }
    
    /**
     * Top of the lyric content: the divisions plus an overall duration stored as an int.
     */
    public static class Body
    {
        public Division[] divisions;
        public int duration;
    }
    
    public static class iTunesMetadata
    {
        public Translation[] translations; // <translation> 元素可能有多个，分别标记不同语言
    }
    
    public static class Division
    {
        public int begin, end;
        public Paragraph[] paragraphs; // <p> 元素是存储歌词信息的容器
        public String agent; // 歌词演唱者 ID，比如：v1/v2
        public String songPart;
    }
    
    public static class Agent
    {
        public String type; // 演唱者身份，比如 person
        public String id; // 演唱者唯一 ID
    }
    
    /**
     * One lyric line. Its spans carry per-word timing with begin and end. The roman, translation
     * and translationLanguage fields carry other renderings of the same line.
     */
    public static class Paragraph
    {
        public Span[] spans;
        public String agent; // 歌词演唱者引用 ID
        public String lyricsTextContent;
        public String roman;      // 罗马音
        public String translation;
        public String translationLanguage;
        public String key;
        public int begin;
        public int end;
        
        /**
         * Nested paragraphs use the same type, so the structure can recurse to any depth.
         */
        public TTML.Paragraph[] otherParagraphs;
    }
    
    public static class Span
    {
        public boolean hasSpace; // 是否需要在其后附加空格
        public int begin, end;
        public String textContent;
    }
    
    /**
     * One <translation> element from iTunesMetadata, with its language and type and the texts it
     * supplies for individual paragraphs.
     */
    public static class Translation
    {
        public String language;
        public String type;
        /**
         * One entry per <text> element; being a HashMap, a repeated key replaces the earlier text,
         * and iteration order is not document order.
         */
        public HashMap<String, String> texts; // <text> 元素可能有多个，分别标记不同 <p> 的翻译
    }
    
    /**
     * Apple Music 特化 Tags
     * <pre>
     * TTML 文档
     * ├── tt
     *     ├── head
     *         ├── metadata
     *             ├── <ttm:agent> <Agent>
     *             ├── <iTunesMetadata> <iTunesMetadata>
     *                 ├── <translations>
     *                     ├── <translation> <Translation>
     *                         ├── <text> (By Attr: "for")
     *
     *     ├── body
     *         ├── <div> <Division>
     *             ├── <p> <Paragraph>
     *                 ├── <span> <Span>
     *                 ├── <span> <Span>
     *             ├── <p> <Paragraph>
     *                 ├── <span> <Span>
     *
     * </pre>
     */
    public static final class Utils {
        /* The XML schema we use. */
        public static final String TAG_TT = "tt";
        
        /* Secondary container tags. */
        public static final String TAG_HEAD = "head";
        public static final String TAG_METADATA = "metadata";
        public static final String TAG_ITUNES_METADATA = "iTunesMetadata";
        /**
         * Names with a prefix such as smpte:, xml:, itunes: or ttm: keep that prefix in the
         * string, so they match only where names are compared together with their prefix.
         */
        public static final String TAG_SMPTE_INFORMATION = "smpte:information";
        public static final String TAG_TRANSLATIONS = "translations";
        public static final String TAG_TRANSLATION = "translation";
        public static final String TAG_TEXT = "text";
        public static final String TAG_STYLING = "styling";
        public static final String TAG_STYLE = "style";
        public static final String TAG_LAYOUT = "layout";
        public static final String TAG_REGION = "region";
        
        /* Lyric container tags. */
        public static final String TAG_BODY = "body";
        /**
         * Container tags for the lyric body, matching Division, Paragraph and Span in the tree
         * above.
         */
        public static final String TAG_DIV = "div";
        public static final String TAG_P = "p";
        public static final String TAG_SPAN = "span";
        public static final String TAG_BR = "br";
        
        /* Attributes. */
        public static final String ATTR_TYPE = "type";
        /**
         * Attribute names read from elements. begin, end and dur are timing attributes, while for
         * links a translation text to its target.
         */
        public static final String ATTR_BEGIN = "begin";
        public static final String ATTR_END = "end";
        public static final String ATTR_DURATION = "dur";
        public static final String ATTR_XML_ID = "xml:id";
        public static final String ATTR_XML_LANG = "xml:lang";
        public static final String ATTR_FOR = "for";
        public static final String ATTR_ITUNES_TIMING = "itunes:timing";
        public static final String ATTR_ITUNES_SONGPART = "itunes:songPart";
        public static final String ATTR_ITUNES_KEY = "itunes:key";

        /* Line Styles */
        public static final String ATTR_X_BG = "x-bg";
        public static final String ATTR_X_ROMAN = "x-roman";
        public static final String ATTR_X_TRANSLATION = "x-translation";

        /* Agent Tags */
        public static final String TAG_TTM_AGENT = "ttm:agent";
        public static final String ATTR_TTM_ROLE = "ttm:role";

        /* Unknown Tags */
        public static final String TAG_SMPTE_DATA = "smpte:data";
        public static final String TAG_SMPTE_IMAGE = "smpte:image";

        /* Character data */
        public static final String PCDATA = "#pcdata";
    }
}
