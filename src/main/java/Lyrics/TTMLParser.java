/*
 * Turns TTML lyrics, given as text or as a file, into a TTML object tree in one front-to-back pass
 * over XML pull events. The public parse methods check or open the input and hand a parser, with
 * namespace processing off so names are matched as written with their prefixes, to the private
 * parse. That method walks the top-level elements, collecting agents, translations, divisions and
 * lines, and hands each <p> to readParagraph and readContent. Every helper consumes its element
 * through the matching end tag, so the caller's loop resumes at the next sibling. Any exception
 * becomes a null result.
 */
package Lyrics;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads a TTML lyrics document (the W3C Timed Text format with the iTunes extensions named in
 * {@link TTML.Utils}) into a {@link TTML}. Times are in milliseconds.
 * <p>
 * Word timing comes from the timed &lt;span&gt;s of a &lt;p&gt;; white space between two spans
 * sets hasSpace on the first. A span with ttm:role x-bg becomes an entry of otherParagraphs, and
 * spans with x-translation or x-roman give the line's translation and romanization. Translations
 * from iTunesMetadata are joined to the lines by itunes:key.
 */
public class TTMLParser
{
    /**
     * The optional group lets a prefix such as "tt:" stand before the root name, and the trailing
     * class demands white space, '>' or '/' right after it, so a longer element name that merely
     * begins with the same letters does not match.
     */
    private static final Pattern TT_ELEMENT = Pattern.compile("<([A-Za-z_][\\w.-]*:)?" + TTML.Utils.TAG_TT + "[\\s>/]");

    /**
     * True when the text is markup whose elements include a &lt;tt&gt; root.
     */
    public static boolean isTTML(String text)
    {
        if (text == null)
            return false;
        int start = 0;
        while (start < text.length() && (text.charAt(start) <= ' ' || text.charAt(start) == '\uFEFF'))
            ++start;
        return text.startsWith("<", start) && TT_ELEMENT.matcher(text).find(start);
    }

    /**
     * Returns null when the text is not a readable TTML document.
     */
    public TTML parse(String text)
    {
        if (!isTTML(text))
            return null;
        try
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // An XML declaration is only allowed at the very start of a document, so blanks or a
            // byte order mark that isTTML skipped are cut off; isTTML has already proven that a
            // '<' exists.
            int start = text.indexOf('<');
            parser.setInput(new StringReader(text.substring(start)));
            return parse(parser);
        } catch (Exception e)
        {
            // Malformed markup or any other failure yields null, never a partly filled result.
            return null;
        }
    }

    /**
     * Returns null when the file can't be read or is not a TTML document. The encoding is taken
     * from the XML declaration, UTF-8 without one.
     */
    public TTML parse(File file)
    {
        if (file == null || !file.isFile())
            return null;
        // Try-with-resources closes the stream even when parsing throws.
        try (InputStream stream = new FileInputStream(file))
        {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            return parse(parser);
        } catch (Exception e)
        {
            return null;
        }
    }

    private TTML parse(XmlPullParser parser) throws Exception
    {
        TTML ttml = null;
        List<TTML.Agent> agents = new ArrayList<>();
        List<TTML.Translation> translations = new ArrayList<>();
        List<TTML.Division> divisions = new ArrayList<>();
        List<TTML.Paragraph> paragraphs = new ArrayList<>();
        List<TTML.Paragraph> allParagraphs = new ArrayList<>();
        TTML.Division division = null;
        TTML.Body body = null;
        boolean hasITunesMetadata = false;

        // division is non-null only between a <div> start tag and its end tag; while it is set,
        // paragraphs buffers that division's lines and is flushed into it at </div>.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
        {
            // This is checked before the start-tag filter below, which would otherwise drop every
            // end event.
            if (event == XmlPullParser.END_TAG && TTML.Utils.TAG_DIV.equals(parser.getName()) && division != null)
            {
                division.paragraphs = paragraphs.toArray(new TTML.Paragraph[0]);
                paragraphs.clear();
                division = null;
                continue;
            }
            if (event != XmlPullParser.START_TAG)
                continue;
            String name = parser.getName();
            // The first start tag seen is taken as the root.
            if (ttml == null)
            {
                // The root must be <tt>.
                if (!TTML.Utils.TAG_TT.equals(name))
                    return null;
                ttml = new TTML();
                ttml.language = parser.getAttributeValue(null, TTML.Utils.ATTR_XML_LANG);
                ttml.timing = parser.getAttributeValue(null, TTML.Utils.ATTR_ITUNES_TIMING);
                continue;
            }
            switch (name)
            {
                // Container elements are not skipped, so their children arrive at this loop as if
                // they were top-level elements.
                case TTML.Utils.TAG_HEAD:
                case TTML.Utils.TAG_METADATA:
                case TTML.Utils.TAG_TRANSLATIONS:
                    break;
                case TTML.Utils.TAG_ITUNES_METADATA:
                    hasITunesMetadata = true;
                    break;
                case TTML.Utils.TAG_TTM_AGENT:
                {
                    TTML.Agent agent = new TTML.Agent();
                    agent.type = parser.getAttributeValue(null, TTML.Utils.ATTR_TYPE);
                    agent.id = parser.getAttributeValue(null, TTML.Utils.ATTR_XML_ID);
                    agents.add(agent);
                    // skip consumes the agent's children, so only its type and id are kept.
                    skip(parser);
                    break;
                }
                case TTML.Utils.TAG_TRANSLATION:
                    translations.add(readTranslation(parser));
                    break;
                case TTML.Utils.TAG_BODY:
                    body = new TTML.Body();
                    // parseTime turns a missing dur attribute into 0.
                    body.duration = parseTime(parser.getAttributeValue(null, TTML.Utils.ATTR_DURATION));
                    break;
                case TTML.Utils.TAG_DIV:
                    division = new TTML.Division();
                    division.begin = parseTime(parser.getAttributeValue(null, TTML.Utils.ATTR_BEGIN));
                    division.end = parseTime(parser.getAttributeValue(null, TTML.Utils.ATTR_END));
                    // The division's agent is read from an attribute with the same name as the
                    // agent element.
                    division.agent = parser.getAttributeValue(null, TTML.Utils.TAG_TTM_AGENT);
                    division.songPart = parser.getAttributeValue(null, TTML.Utils.ATTR_ITUNES_SONGPART);
                    divisions.add(division);
                    break;
                case TTML.Utils.TAG_P:
                {
                    if (division == null)
                    {
                        // A <p> straight under <body> gets a division of its own.
                        TTML.Division single = new TTML.Division();
                        TTML.Paragraph p = readParagraph(parser, null);
                        // The lone division spans exactly the times of its one line.
                        single.begin = p.begin;
                        single.end = p.end;
                        single.paragraphs = new TTML.Paragraph[]{p};
                        divisions.add(single);
                        // allParagraphs collects every line for the translation join below;
                        // background lines inside otherParagraphs are not included.
                        allParagraphs.add(p);
                    } else
                    {
                        TTML.Paragraph p = readParagraph(parser, division.agent);
                        paragraphs.add(p);
                        allParagraphs.add(p);
                    }
                    break;
                }
                default:
                    // styling, layout and unknown elements hold no lyrics.
                    skip(parser);
                    break;
            }
        }
        if (ttml == null)
            return null;

        // Metadata exists only when agents or an iTunesMetadata element were seen, and
        // translations are attached only in the second case, although the join below uses them
        // either way.
        if (!agents.isEmpty() || hasITunesMetadata)
        {
            ttml.metadata = new TTML.Metadata();
            ttml.metadata.agents = agents.toArray(new TTML.Agent[0]);
            if (hasITunesMetadata)
            {
                ttml.metadata.iTunesMetadata = new TTML.iTunesMetadata();
                ttml.metadata.iTunesMetadata.translations = translations.toArray(new TTML.Translation[0]);
            }
        }
        // A document without <body> still gets a body holding whatever divisions were found.
        if (body == null)
            body = new TTML.Body();
        body.divisions = divisions.toArray(new TTML.Division[0]);
        ttml.body = body;

        // Lines without an inline translation take the first one the metadata holds for their key.
        for (TTML.Paragraph p : allParagraphs)
        {
            if (p.translation != null || p.key == null)
                continue;
            // Translations are searched in document order and the first one with the key wins; a
            // line with key "L3" found in two translations takes the text and language of the
            // earlier one.
            for (TTML.Translation translation : translations)
            {
                String text = translation.texts.get(p.key);
                if (text != null)
                {
                    p.translation = text;
                    p.translationLanguage = translation.language;
                    break;
                }
            }
        }
        return ttml;
    }

    private TTML.Translation readTranslation(XmlPullParser parser) throws Exception
    {
        TTML.Translation translation = new TTML.Translation();
        translation.type = parser.getAttributeValue(null, TTML.Utils.ATTR_TYPE);
        translation.language = parser.getAttributeValue(null, TTML.Utils.ATTR_XML_LANG);
        translation.texts = new HashMap<>();
        // Depth is taken at the <translation> start tag, so the loop ends at its own end tag and
        // not at that of a nested <text>.
        int depth = parser.getDepth();
        for (int event = parser.next(); !(event == XmlPullParser.END_TAG && parser.getDepth() == depth); event = parser.next())
        {
            if (event == XmlPullParser.END_DOCUMENT)
                break;
            if (event == XmlPullParser.START_TAG && TTML.Utils.TAG_TEXT.equals(parser.getName()))
            {
                String key = parser.getAttributeValue(null, TTML.Utils.ATTR_FOR);
                // readText consumes the <text> element through its end tag; a text without a for
                // attribute is read but dropped, and a repeated key keeps the later text.
                String text = collapse(readText(parser));
                if (key != null)
                    translation.texts.put(key, text);
            }
        }
        return translation;
    }

    private TTML.Paragraph readParagraph(XmlPullParser parser, String agent) throws Exception
    {
        TTML.Paragraph p = new TTML.Paragraph();
        String begin = parser.getAttributeValue(null, TTML.Utils.ATTR_BEGIN);
        String end = parser.getAttributeValue(null, TTML.Utils.ATTR_END);
        p.begin = parseTime(begin);
        p.end = parseTime(end);
        String pAgent = parser.getAttributeValue(null, TTML.Utils.TAG_TTM_AGENT);
        // The line's own agent attribute overrides the one inherited from its division.
        p.agent = pAgent != null ? pAgent : agent;
        p.key = parser.getAttributeValue(null, TTML.Utils.ATTR_ITUNES_KEY);
        // Only a top-level line may carry background vocals; the recursive call for a background
        // span passes false.
        readContent(parser, p, true);
        if (p.spans != null)
        {
            // Missing line times come from the words.
            if (begin == null)
                p.begin = p.spans[0].begin;
            if (end == null)
                p.end = p.spans[p.spans.length - 1].end;
        }
        return p;
    }

    /**
     * Reads the children of the current element into p, up to its end tag.
     */
    private void readContent(XmlPullParser parser, TTML.Paragraph p, boolean allowBackground) throws Exception
    {
        List<TTML.Span> spans = new ArrayList<>();
        List<TTML.Paragraph> others = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        int depth = parser.getDepth();
        for (int event = parser.next(); !(event == XmlPullParser.END_TAG && parser.getDepth() == depth); event = parser.next())
        {
            if (event == XmlPullParser.END_DOCUMENT)
                break;
            if (event == XmlPullParser.TEXT)
            {
                String t = parser.getText();
                // A blank text node marks the previous word as followed by a space and adds one
                // space to the plain text, but only after some text, so the line never starts with
                // a space; "<span>a</span> <span>b</span>" sets hasSpace on "a".
                if (t.trim().isEmpty())
                {
                    if (!spans.isEmpty())
                        spans.get(spans.size() - 1).hasSpace = true;
                    if (text.length() > 0)
                        text.append(' ');
                } else
                    text.append(t);
                continue;
            }
            if (event != XmlPullParser.START_TAG)
                continue;
            String name = parser.getName();
            // A line break separates words just like blank text.
            if (TTML.Utils.TAG_BR.equals(name))
            {
                if (!spans.isEmpty())
                    spans.get(spans.size() - 1).hasSpace = true;
                text.append(' ');
                skip(parser);
                continue;
            }
            if (!TTML.Utils.TAG_SPAN.equals(name))
            {
                skip(parser);
                continue;
            }
            String role = parser.getAttributeValue(null, TTML.Utils.ATTR_TTM_ROLE);
            if (TTML.Utils.ATTR_X_BG.equals(role))
            {
                // Background spans nested inside a background line are dropped with all their
                // content.
                if (!allowBackground)
                {
                    skip(parser);
                    continue;
                }
                TTML.Paragraph background = new TTML.Paragraph();
                String begin = parser.getAttributeValue(null, TTML.Utils.ATTR_BEGIN);
                String end = parser.getAttributeValue(null, TTML.Utils.ATTR_END);
                background.begin = parseTime(begin);
                background.end = parseTime(end);
                background.agent = p.agent;
                readContent(parser, background, false);
                if (background.spans != null)
                {
                    if (begin == null)
                        background.begin = background.spans[0].begin;
                    if (end == null)
                        background.end = background.spans[background.spans.length - 1].end;
                }
                // A background span with neither words nor text adds nothing.
                if (background.spans != null || background.lyricsTextContent != null)
                    others.add(background);
            } else if (TTML.Utils.ATTR_X_TRANSLATION.equals(role))
            {
                // An inline translation sets p.translation, so the metadata join in parse leaves
                // this line alone.
                p.translationLanguage = parser.getAttributeValue(null, TTML.Utils.ATTR_XML_LANG);
                p.translation = collapse(readText(parser));
            } else if (TTML.Utils.ATTR_X_ROMAN.equals(role))
            {
                p.roman = collapse(readText(parser));
            } else
            {
                String begin = parser.getAttributeValue(null, TTML.Utils.ATTR_BEGIN);
                String end = parser.getAttributeValue(null, TTML.Utils.ATTR_END);
                // The span's text goes into the line text whether or not it is timed; textContent
                // keeps its white space as read.
                String content = readText(parser);
                text.append(content);
                // Only timed spans are words; an untimed span is plain text of the line.
                if (begin != null || end != null)
                {
                    TTML.Span span = new TTML.Span();
                    span.begin = parseTime(begin);
                    span.end = parseTime(end);
                    span.textContent = content;
                    spans.add(span);
                }
            }
        }
        // White space after the last word is no separator.
        if (!spans.isEmpty())
        {
            // Without this reset, "<span>a</span> <span>b</span> " would leave hasSpace set on "b"
            // because of the trailing blank.
            spans.get(spans.size() - 1).hasSpace = false;
            p.spans = spans.toArray(new TTML.Span[0]);
        }
        String content = collapse(text.toString());
        // A line whose text collapses to nothing gets a null lyricsTextContent.
        p.lyricsTextContent = content.isEmpty() ? null : content;
        if (!others.isEmpty())
            p.otherParagraphs = others.toArray(new TTML.Paragraph[0]);
    }

    /**
     * All text inside the current element, up to its end tag.
     */
    private String readText(XmlPullParser parser) throws Exception
    {
        // Text of all descendants is joined and their tags dropped, so "<span>a<x>b</x></span>"
        // gives "ab".
        StringBuilder text = new StringBuilder();
        int depth = parser.getDepth();
        for (int event = parser.next(); !(event == XmlPullParser.END_TAG && parser.getDepth() == depth); event = parser.next())
        {
            if (event == XmlPullParser.END_DOCUMENT)
                break;
            if (event == XmlPullParser.TEXT)
                text.append(parser.getText());
        }
        return text.toString();
    }

    private void skip(XmlPullParser parser) throws Exception
    {
        int depth = parser.getDepth();
        // The depth test ends the loop at this element's own end tag; the end-of-document check
        // stops it if the input runs out first.
        for (int event = parser.next(); !(event == XmlPullParser.END_TAG && parser.getDepth() == depth); event = parser.next())
        {
            if (event == XmlPullParser.END_DOCUMENT)
                break;
        }
    }

    private static String collapse(String text)
    {
        // Every run of white space becomes one space and the ends are trimmed: "  a \n b " gives
        // "a b".
        return text.replaceAll("\\s+", " ").trim();
    }

    /**
     * Reads a TTML time expression into milliseconds: clock time "01:02:03.5", "1:02.345" or
     * "12.5", or an offset with a unit such as "12.5s", "500ms", "2m" or "1h". Missing or
     * unreadable times give 0.
     */
    static int parseTime(String time)
    {
        if (time == null)
            return 0;
        time = time.trim();
        if (time.isEmpty())
            return 0;
        try
        {
            // Without a unit the number is in seconds.
            double multiplier = 1000;
            // "ms" must be tested before "m" and "s": had "s" come first, "500ms" would leave
            // "500m", fail to parse and give 0 instead of 500.
            if (time.endsWith("ms"))
            {
                multiplier = 1;
                time = time.substring(0, time.length() - 2);
            } else if (time.endsWith("h"))
            {
                multiplier = 3600000;
                time = time.substring(0, time.length() - 1);
            } else if (time.endsWith("m"))
            {
                multiplier = 60000;
                time = time.substring(0, time.length() - 1);
            } else if (time.endsWith("s"))
            {
                time = time.substring(0, time.length() - 1);
            }
            if (time.indexOf(':') < 0)
                return (int) Math.round(Double.parseDouble(time) * multiplier);
            String[] parts = time.split(":");
            // The unit multiplier plays no part in clock times; each part shifts the sum by 60, so
            // "1:02.345" gives 1*60+2.345 = 62.345 s = 62345 ms and "01:02:03.5" gives
            // (1*60+2)*60+3.5 = 3723.5 s = 3723500 ms.
            double seconds = 0;
            // Clock time is hours:minutes:seconds; a fourth part would be frames and is left out.
            int count = Math.min(parts.length, 3);
            for (int i = 0; i < count; i++)
                seconds = seconds * 60 + Double.parseDouble(parts[i]);
            return (int) Math.round(seconds * 1000);
        } catch (NumberFormatException e)
        {
            // Only unreadable numbers land here, such as "abc" or the empty part in "1::2".
            return 0;
        }
    }
}
