/*
 * Converts parsed lyrics into arrays of Rows. Each Rows holds LyricsRow lines, and timed lines
 * also carry DynamicLyrics segments with their own timing and an emphasis flag. ParseLyrics copies
 * the output of a LyricsParser, while parseLyrics walks a TTML tree division by division, sets
 * left/right alignment when the agent changes, and builds the main, translation and roman lines of
 * each paragraph. Timed spans go through _CalculateDynamicLyricsArray, which joins their text into
 * a caller-supplied StringBuilder and may merge adjacent segments into one word. Nested paragraphs
 * go through _ProcessOtherParagraph, which strips enclosing parentheses first.
 */
package Lyrics;

import java.util.ArrayList;

/**
 * Keeps no fields, so each call works only on its arguments and locals; each parse creates its own
 * text buffer and passes it down to the span helper.
 */
public class LyricsHelper {
    /**
     * Emphasis rule with no language check: a duration of at least 1000 and at most 7 characters.
     * It is used only for merged words, which only arise for non-CJK text.
     */
    private boolean isShouldEmphasize(int duration, int textLength) {
        return duration >= 1000 && textLength <= 7;
    }

    /**
     * Same rule as the boolean overload, but CJK is decided from the language string through
     * LanguageHelper. Example: a CJK language, duration 1200 and length 2 gives false.
     */
    private boolean isShouldEmphasize(int duration, int textLength, String language) {
        if (LanguageHelper.isCJKLanguage(language)) {
            if (duration < 1000 || textLength > 1)
                return false;
        } else if (duration < 1000 || textLength > 7)
            return false;
        return true;
    }

    /**
     * For CJK a segment qualifies only when it is a single character held for 1000 or more;
     * otherwise it may have up to 7 characters. Example: non-CJK, 1500 and 5 gives true; CJK, 1500
     * and 2 gives false.
     */
    private boolean isShouldEmphasize(int duration, int textLength, boolean isCJK) {
        if (isCJK) {
            if (duration < 1000 || textLength > 1)
                return false;
        } else if (duration < 1000 || textLength > 7)
            return false;
        return true;
    }

    /**
     * True only for a non-empty string in which every char is at or below code 32, meaning spaces
     * and control characters. Null and empty strings give false, so an empty span is not treated
     * as whitespace.
     */
    private boolean isSpaces(String text) {
        if (text == null || text.length() == 0) return false;
        final int length = text.length();
        for (int i = 0; i < length; ++i) {
            if (text.charAt(i) > 32)
                return false;
        }
        return true;
    }

    /**
     * Returns the index of the single plain space (code 32) among the first length chars, or -1
     * when there is none or more than one. Tabs do not count. Example: "to be" gives 2, and "a b
     * c" gives -1.
     */
    private int isSpace(String text, int length) {
        boolean found = false;
        int result = -1;
        for (int i = 0; i < length; ++i) {
            if (text.charAt(i) == 32) {
                if (found)
                    return -1;
                found = true;
                result = i;
            }
        }
        return result;
    }

    /**
     * True when none of the first length chars is above 0xff; an empty range gives true.
     */
    private boolean isASCII(String text, int length) {
        for (int i = 0; i < length; ++i) {
            if (text.charAt(i) > 0xff)
                return false;
        }
        return true;
    }

    /**
     * Builder variant that checks the whole content; it is used on the joined line text to decide
     * whether segments are merged.
     */
    private boolean isASCII(StringBuilder text) {
        final int length = text.length();
        for (int i = 0; i < length; ++i) {
            if (text.charAt(i) > 0xff)
                return false;
        }
        return true;
    }

    /**
     * Copies the LyricsParser result field by field into this class's Rows, LyricsRow and
     * DynamicLyrics types. Returns null for null input or an empty parse. CJK is decided per line
     * from the text itself, not from a language tag. A row is marked dynamic as soon as any of its
     * lines has timed segments.
     */
    public Rows[] ParseLyrics(final String text) {
        if (text == null) return null;
        LyricsParser parser = new LyricsParser();
        parser.ParseText(text);
        ArrayList<LyricsParser.Rows> list = parser.GetResult();
        if (list == null || list.isEmpty()) return null;
        LyricsParser.Rows[] parsedRows = list.toArray(new LyricsParser.Rows[list.size()]);
        Rows[] rows = new Rows[parsedRows.length];
        for (int i = 0; i < parsedRows.length; ++i) {
            LyricsParser.Rows row = parsedRows[i];
            LyricsParser.LyricsRow[] source = row.LyricsRows;
            Rows rs = new Rows();
            rs.Time = row.Time;
            rs.EndTime = row.EndTime;
            if (source != null && source.length > 0) {
                LyricsRow[] ls = new LyricsRow[source.length];
                for (int j = 0; j < source.length; ++j) {
                    LyricsParser.LyricsRow sourceRow = source[j];
                    LyricsParser.DynamicLyrics[] sourceDynamics = sourceRow.DynamicLyrics;
                    LyricsRow l = new LyricsRow();
                    l.StartTime = sourceRow.StartTime;
                    l.EndTime = sourceRow.EndTime;
                    l.LyricsText = sourceRow.LyricsText;
                    boolean isCJK = LanguageHelper.hasCJK(l.LyricsText);
                    if (sourceDynamics != null && sourceDynamics.length > 0) {
                        DynamicLyrics[] d = new DynamicLyrics[sourceDynamics.length];
                        for (int t = 0; t < sourceDynamics.length; ++t) {
                            LyricsParser.DynamicLyrics sourceDynamic = sourceDynamics[t];
                            DynamicLyrics dynamic = new DynamicLyrics();
                            dynamic.StartTime = sourceDynamic.StartTime;
                            dynamic.Duration = sourceDynamic.Duration;
                            dynamic.Length = sourceDynamic.Length;
                            dynamic.ShouldEmphasize = isShouldEmphasize(dynamic.Duration, dynamic.Length, isCJK);
                            d[t] = dynamic;
                        }
                        l.DynamicLyrics = d;
                        rs.IsDynamicLyrics = true;
                    }
                    ls[j] = l;
                }
                rs.LyricsRows = ls;
            }
            rows[i] = rs;
        }
        // Release runs only after every value has been copied out of the parser's result list.
        parser.Release();
        return rows;
    }

    /**
     * Each non-empty paragraph of each division becomes one Rows, whose LyricsRows hold, in this
     * order, the main line, the translation and the roman line when present. Returns null when
     * there is no body, no divisions or no usable paragraph.
     */
    public Rows[] parseLyrics(final TTML ttml) {
        if (ttml == null)
            return null;
        TTML.Agent[] agents;
        TTML.Metadata metadata = ttml.metadata;
        if (metadata != null) {
            agents = metadata.agents;
        }
        final TTML.Body body = ttml.body;
        if (body == null)
            return null;
        final TTML.Division[] divisions = body.divisions;
        if (divisions == null || divisions.length == 0)
            return null;
        // This first pass only sizes the list; paragraphs skipped later make the count an upper
        // bound.
        int count = 0;
        for (TTML.Division d : divisions) {
            if (d == null)
                continue;
            final TTML.Paragraph[] paragraphs = d.paragraphs;
            if (paragraphs != null && paragraphs.length > 0) {
                count += paragraphs.length;
            }
        }
        ArrayList<Rows> list = new ArrayList<>(count);
        StringBuilder lTextBuilder = new StringBuilder();
        String lastPerson = null;
        // alignRight is the side of the current singer, lastAlignRight is the side recorded at the
        // last singer change, and divisionAlignRight flips each time a division's agent differs
        // from the previous division's agent.
        boolean alignRight = false, lastAlignRight = false, divisionAlignRight = false;
        int rowIndex, rowLength;
        boolean hasDynamicLyrics = false, hasTranslations, hasRoman;
        LyricsRow lr, tr, rr;
        // CJK is judged once from the document language and applies to every line, unlike
        // ParseLyrics, which checks each text.
        boolean isCJKLanguage = LanguageHelper.isCJKLanguage(ttml.language);
        for (int i = 0; i < divisions.length; ++i) {
            final TTML.Division division = divisions[i];
            if (division == null)
                continue;
            final TTML.Paragraph[] paragraphs = division.paragraphs;
            if (paragraphs == null || paragraphs.length == 0)
                continue;
            // Setting lastAlignRight to the opposite of alignRight makes the next singer change
            // inside this division keep the division's side instead of flipping it again. Only a
            // directly preceding division with a non-null agent can trigger the flip.
            if (division.agent != null && i > 0) {
                String lastDivisionPerson = divisions[i - 1] != null ? divisions[i - 1].agent : null;
                if (lastDivisionPerson != null && !division.agent.equals(lastDivisionPerson)) {
                    divisionAlignRight = !divisionAlignRight;
                    alignRight = divisionAlignRight;
                    lastAlignRight = !alignRight;
                }
            }
            for (TTML.Paragraph p : paragraphs) {
                // Skips null paragraphs, and paragraphs that have neither spans nor non-blank
                // text.
                if (p == null || (p.spans == null || p.spans.length == 0) &&
                        (p.lyricsTextContent == null || p.lyricsTextContent.trim().isEmpty()))
                    continue;
                Rows row = new Rows();
                row.Time = p.begin;
                row.EndTime = p.end;
                // Alignment is set only after a singer has already been seen. The first paragraph
                // with an agent just records it, and paragraphs without an agent keep the row's
                // default AlignRight. Each singer change flips the side while lastAlignRight
                // equals alignRight, so after the first row, singers A, B, A give false, true,
                // false.
                if (lastPerson != null && p.agent != null) {
                    if (!lastPerson.equals(p.agent)) {
                        if (lastAlignRight == alignRight)
                            alignRight = !alignRight;
                        lastPerson = p.agent;
                        lastAlignRight = alignRight;
                    }
                    // Rows in a division whose songPart is Intro or Outro are always left-aligned,
                    // whatever the singer.
                    if (division.songPart != null) {
                        if ("Intro".equals(division.songPart) || "Outro".equals(division.songPart)) {
                            row.AlignRight = false;
                        } else {
                            row.AlignRight = alignRight;
                        }
                    } else {
                        row.AlignRight = alignRight;
                    }
                } else if (lastPerson == null && p.agent != null) {
                    lastPerson = p.agent;
                }
                // rowLength counts the slots: one for the main line when spans or text exist, plus
                // one each for a non-empty translation and roman line. Example: spans plus a
                // translation give 2, filled as main line then translation.
                rowIndex = 0;
                rowLength = 0;
                hasTranslations = hasRoman = false;
                if (p.spans != null || p.lyricsTextContent != null)
                    ++rowLength;
                if (p.translation != null && !p.translation.isEmpty()) {
                    ++rowLength;
                    hasTranslations = true;
                }
                if (p.roman != null && !p.roman.isEmpty()) {
                    ++rowLength;
                    hasRoman = true;
                }
                LyricsRow[] lyricsRows = new LyricsRow[rowLength];
                if (p.spans != null && p.spans.length != 0) {
                    // The helper clears lTextBuilder and fills it with the joined span text, so
                    // the builder must be read right after this call, before the next paragraph
                    // reuses it.
                    DynamicLyrics[] dls = _CalculateDynamicLyricsArray(p, isCJKLanguage, true, lTextBuilder);
                    if (dls != null && dls.length != 0) {
                        lr = new LyricsRow();
                        lr.StartTime = dls[0].StartTime;
                        // The line ends where its last segment ends. Untimed space entries are
                        // only inserted between spans, so the first and last segments always carry
                        // real times.
                        lr.EndTime = dls[dls.length - 1].StartTime + dls[dls.length - 1].Duration;
                        lr.LyricsText = lTextBuilder.toString();
                        lr.DynamicLyrics = dls;
                        lyricsRows[rowIndex] = lr;
                        ++rowIndex;
                        row.IsDynamicLyrics = true;
                        hasDynamicLyrics = true;
                    }
                } else if (p.lyricsTextContent != null) {
                    lr = new LyricsRow();
                    lr.StartTime = p.begin;
                    lr.EndTime = p.end;
                    lr.LyricsText = p.lyricsTextContent;
                    lyricsRows[rowIndex] = lr;
                    ++rowIndex;
                    // hasDynamicLyrics may have been set by any earlier paragraph, so once the
                    // document has timed spans, plain-text lines also get one segment covering the
                    // whole line. Example: begin 1000, end 3500 and "Hello" give duration 2500,
                    // length 5, positions 0 to 4, and emphasis for non-CJK. A line with end 0
                    // stays static.
                    if (hasDynamicLyrics && p.end > 0) {
                        DynamicLyrics dl = new DynamicLyrics();
                        dl.StartTime = p.begin;
                        dl.Duration = p.end - p.begin;
                        dl.Length = p.lyricsTextContent.length();
                        dl.StartPosition = 0;
                        dl.EndPosition = dl.Length - 1;
                        dl.ShouldEmphasize = isShouldEmphasize(dl.Duration, dl.Length, isCJKLanguage);
                        lr.DynamicLyrics = new DynamicLyrics[]{dl};
                        row.IsDynamicLyrics = true;
                    } else
                        row.IsDynamicLyrics = false;
                }
                if (p.otherParagraphs != null && p.otherParagraphs.length > 0) {
                    // Nested paragraphs become OtherRows, and the row is stretched only to the end
                    // of the first nested row.
                    Rows[] rs = _ProcessOtherParagraph(p.otherParagraphs, isCJKLanguage, true);
                    if (rs != null && rs.length > 0) {
                        if (row.EndTime < rs[0].EndTime)
                            row.EndTime = rs[0].EndTime;
                        row.OtherRows = rs;
                        row.HasOtherRows = true;
                    }
                }
                // Extending to the main line's end must happen before the translation and roman
                // lines copy row.EndTime, so that all lines of the row share one time span.
                if(lyricsRows[0] != null && row.EndTime < lyricsRows[0].EndTime)
                    row.EndTime = lyricsRows[0].EndTime;
                if (hasTranslations) {
                    tr = new LyricsRow();
                    tr.StartTime = row.Time;
                    tr.EndTime = row.EndTime;
                    tr.LyricsText = p.translation;
                    lyricsRows[rowIndex] = tr;
                    ++rowIndex;
                }
                if (hasRoman) {
                    rr = new LyricsRow();
                    rr.StartTime = row.Time;
                    rr.EndTime = row.EndTime;
                    rr.LyricsText = p.roman;
                    lyricsRows[rowIndex] = rr;
                }
                row.LyricsRows = lyricsRows;
                list.add(row);
            }
        }
        // Returns null rather than an empty array when every paragraph was skipped.
        if (list.isEmpty())
            return null;
        Rows[] rows = list.toArray(new Rows[list.size()]);
        list.clear();
        return rows;
    }

    /**
     * Builds rows for nested paragraphs the same way as the main loop, but without alignment. It
     * strips one leading "(" and one trailing ")" and always gives plain-text lines a whole-line
     * segment when end is positive. Passing false for shouldEmphasize turns off every emphasis
     * decision.
     */
    private Rows[] _ProcessOtherParagraph(TTML.Paragraph[] paragraphs, boolean isCJKLanguage, boolean shouldEmphasize) {
        ArrayList<Rows> list = new ArrayList<>(paragraphs.length);
        LyricsRow lr, tr, rr;
        int rowIndex, rowLength;
        boolean hasTranslations, hasRoman;
        StringBuilder lTextBuilder = new StringBuilder();
        for (int i = 0; i < paragraphs.length; ++i) {
            TTML.Paragraph p = paragraphs[i];
            // Only paragraphs with neither spans nor text are skipped; blank text is kept here,
            // unlike in the main loop.
            if (p.spans == null && p.lyricsTextContent == null)
                continue;
            Rows row = new Rows();
            row.Time = p.begin;
            row.EndTime = p.end;
            rowIndex = 0;
            rowLength = 0;
            hasTranslations = hasRoman = false;
            if (p.spans != null || p.lyricsTextContent != null)
                ++rowLength;
            if (p.translation != null && !p.translation.isEmpty()) {
                ++rowLength;
                hasTranslations = true;
            }
            if (p.roman != null && !p.roman.isEmpty()) {
                ++rowLength;
                hasRoman = true;
            }
            LyricsRow[] lyricsRows = new LyricsRow[rowLength];
            if (p.spans != null && p.spans.length != 0) {
                // The parentheses are removed by writing back into the span objects, so the TTML
                // tree itself changes. Example: spans "(oh" and "yeah)" become "oh" and "yeah".
                TTML.Span first = p.spans[0];
                if (first.textContent != null && first.textContent.startsWith("(")) {
                    first.textContent = first.textContent.substring(1);
                }
                TTML.Span last = p.spans[p.spans.length - 1];
                if (last.textContent != null && last.textContent.endsWith(")")) {
                    last.textContent = last.textContent.substring(0, last.textContent.length() - 1);
                }
                DynamicLyrics[] dls = _CalculateDynamicLyricsArray(p, isCJKLanguage, shouldEmphasize, lTextBuilder);
                if (dls != null && dls.length != 0) {
                    lr = new LyricsRow();
                    lr.StartTime = dls[0].StartTime;
                    lr.EndTime = dls[dls.length - 1].StartTime + dls[dls.length - 1].Duration;
                    lr.LyricsText = lTextBuilder.toString();
                    lr.DynamicLyrics = dls;
                    lyricsRows[rowIndex] = lr;
                    ++rowIndex;
                    row.IsDynamicLyrics = true;
                    // A nested paragraph without its own end takes the end of its last segment.
                    if (row.EndTime == 0)
                        row.EndTime = lr.EndTime;
                }
            } else if (p.lyricsTextContent != null) {
                // Example: "(ooh)" gives start 1 and end 4, producing "ooh", which also replaces
                // p.lyricsTextContent.
                int start = 0, end = p.lyricsTextContent.length();
                if (p.lyricsTextContent.startsWith("(")) {
                    ++start;
                }
                if (p.lyricsTextContent.endsWith(")")) {
                    --end;
                }
                p.lyricsTextContent = p.lyricsTextContent.substring(start, end);
                lr = new LyricsRow();
                lr.StartTime = p.begin;
                lr.EndTime = p.end;
                lr.LyricsText = p.lyricsTextContent;
                lyricsRows[rowIndex] = lr;
                ++rowIndex;
                if (p.end > 0) {
                    DynamicLyrics dl = new DynamicLyrics();
                    dl.StartTime = p.begin;
                    dl.Duration = p.end - p.begin;
                    dl.Length = p.lyricsTextContent.length();
                    dl.StartPosition = 0;
                    dl.EndPosition = dl.Length - 1;
                    dl.ShouldEmphasize = shouldEmphasize ? isShouldEmphasize(dl.Duration, dl.Length, isCJKLanguage) : false;
                    lr.DynamicLyrics = new DynamicLyrics[]{dl};
                    row.IsDynamicLyrics = true;
                } else
                    row.IsDynamicLyrics = false;
            }
            if (hasTranslations) {
                tr = new LyricsRow();
                tr.StartTime = row.Time;
                tr.EndTime = row.EndTime;
                tr.LyricsText = p.translation;
                lyricsRows[rowIndex] = tr;
                ++rowIndex;
            }
            if (hasRoman) {
                rr = new LyricsRow();
                rr.StartTime = row.Time;
                rr.EndTime = row.EndTime;
                rr.LyricsText = p.roman;
                lyricsRows[rowIndex] = rr;
            }
            row.LyricsRows = lyricsRows;
            list.add(row);
        }
        if (list.isEmpty()) {
            return null;
        }
        Rows[] rows = list.toArray(new Rows[list.size()]);
        list.clear();
        return rows;
    }

    /**
     * Turns a paragraph's spans into DynamicLyrics segments and writes the joined line text into
     * StringBuilder1, which it clears first. Each segment's Length equals the number of characters
     * it appended, so the Lengths taken in order add up to the joined text's length. Positions
     * inside each segment run from 0 to Length-1.
     */
    private DynamicLyrics[] _CalculateDynamicLyricsArray(TTML.Paragraph p,
                                                         boolean isCJKLanguage, boolean shouldEmphasize,
                                                         StringBuilder StringBuilder1) {
        if (p.spans == null || p.spans.length == 0) return null;
        TTML.Span[] spans = p.spans;
        StringBuilder1.setLength(0);
        ArrayList<DynamicLyrics> _DynamicLyricsList = new ArrayList<>(spans.length);
        boolean ProcessSplitLyrics = false;
        DynamicLyrics DynamicLyrics1, SpaceLyrics, DynamicLyrics2;
        // _length is the last span index; separator spaces are only added after spans before it,
        // so the list never ends with an inserted space.
        for (int i = 0, tempLength, length, _length = spans.length - 1; i < spans.length; ++i) {
            TTML.Span Span1 = spans[i];
            String TextContent = Span1.textContent;
            tempLength = length = TextContent.length();
            // Duration may be zero or negative here; word segments below clamp it to at least 1.
            int Duration = Span1.end - Span1.begin;
            // A whitespace-only span becomes a timed space segment holding its text unchanged,
            // with no emphasis.
            if(isSpaces(TextContent)) {
                DynamicLyrics1 = new DynamicLyrics();
                DynamicLyrics1.IsSpaces = true;
                DynamicLyrics1.StartTime = Span1.begin;
                DynamicLyrics1.Duration = Duration;
                DynamicLyrics1.Length = length;
                DynamicLyrics1.StartPosition = 0;
                DynamicLyrics1.EndPosition = DynamicLyrics1.Length - 1;
                StringBuilder1.append(Span1.textContent);
                _DynamicLyricsList.add(DynamicLyrics1);
                continue;
            }
            int start = 0;
            boolean _S = false, _E = false;
            // start and length are moved past chars at or below 32 on each side; _S and _E record
            // whether leading or trailing whitespace was cut.
            while (start < length) {
                if (TextContent.charAt(start) > 32) break;
                ++start;
                _S = true;
            }
            while (start < length) {
                if (TextContent.charAt(length - 1) > 32) break;
                --length;
                _E = true;
            }
            if (_S || _E) {
                // However much whitespace was trimmed, only one untimed space is inserted, never
                // before the first span or after the last, so a run of blanks collapses to one
                // character.
                if (_S && i > 0) {
                    SpaceLyrics = new DynamicLyrics();
                    SpaceLyrics.IsSpaces = true;
                    SpaceLyrics.Length = 1;
                    StringBuilder1.append(' ');
                    _DynamicLyricsList.add(SpaceLyrics);
                }
                String TrimWord = TextContent.substring(start, length);
                int TrimWordLength = TrimWord.length();
                DynamicLyrics1 = new DynamicLyrics();
                DynamicLyrics1.Length = TrimWordLength;
                DynamicLyrics1.StartPosition = 0;
                DynamicLyrics1.EndPosition = TrimWordLength - 1;
                DynamicLyrics1.StartTime = Span1.begin;
                DynamicLyrics1.Duration = Duration <= 0 ? 1 : Duration;
                DynamicLyrics1.ShouldEmphasize = shouldEmphasize ? isShouldEmphasize(DynamicLyrics1.Duration,
                        DynamicLyrics1.Length, isCJKLanguage) : false;
                StringBuilder1.append(TrimWord);
                _DynamicLyricsList.add(DynamicLyrics1);
                if (_E && i < _length) {
                    SpaceLyrics = new DynamicLyrics();
                    SpaceLyrics.IsSpaces = true;
                    SpaceLyrics.Length = 1;
                    StringBuilder1.append(' ');
                    _DynamicLyricsList.add(SpaceLyrics);
                }
            } else {
                // With no outer whitespace, isSpace can never report index 0 or the last index. A
                // span with exactly one inner space is split into two words, and spans with
                // several spaces stay whole.
                int space = isSpace(TextContent, length);
                if (space == -1) {
                    DynamicLyrics1 = new DynamicLyrics();
                    DynamicLyrics1.StartTime = Span1.begin;
                    DynamicLyrics1.Duration = Duration <= 0 ? 1 : Duration;
                    DynamicLyrics1.Length = TextContent.length();
                    DynamicLyrics1.StartPosition = 0;
                    DynamicLyrics1.EndPosition = DynamicLyrics1.Length - 1;
                    DynamicLyrics1.ShouldEmphasize = shouldEmphasize ? isShouldEmphasize(DynamicLyrics1.Duration,
                            DynamicLyrics1.Length, isCJKLanguage) : false;
                    StringBuilder1.append(TextContent);
                    _DynamicLyricsList.add(DynamicLyrics1);
                } else if (space > 0 && space < tempLength - 1) {
                    ProcessSplitLyrics = true;
                    String BeginWord = TextContent.substring(0, space);
                    String EndWord = TextContent.substring(space + 1);
                    // The split follows the space's position over the full length. Example: "to
                    // be" lasting 1000 gives round(2/5 of 1000) = 400 for "to", and "be" starts
                    // 400 later and lasts 600. Each part lasts at least 1.
                    int BeginWordDuration = Math.round(((float) space / (float) tempLength) * (float) Duration);
                    if (BeginWordDuration <= 0) BeginWordDuration = 1;
                    DynamicLyrics1 = new DynamicLyrics();
                    DynamicLyrics1.Length = space;
                    DynamicLyrics1.StartTime = Span1.begin;
                    DynamicLyrics1.Duration = BeginWordDuration;
                    DynamicLyrics1.StartPosition = 0;
                    DynamicLyrics1.EndPosition = DynamicLyrics1.Length - 1;
                    StringBuilder1.append(BeginWord);
                    _DynamicLyricsList.add(DynamicLyrics1);
                    SpaceLyrics = new DynamicLyrics();
                    SpaceLyrics.IsSpaces = true;
                    SpaceLyrics.Length = 1;
                    StringBuilder1.append(' ');
                    _DynamicLyricsList.add(SpaceLyrics);
                    DynamicLyrics2 = new DynamicLyrics();
                    DynamicLyrics2.Length = EndWord.length();
                    int EndWordDuration = Duration - BeginWordDuration;
                    if (EndWordDuration <= 0) EndWordDuration = 1;
                    DynamicLyrics2.StartTime = Span1.begin + BeginWordDuration;
                    DynamicLyrics2.Duration = EndWordDuration;
                    DynamicLyrics2.StartPosition = 0;
                    DynamicLyrics2.EndPosition = DynamicLyrics2.Length - 1;
                    StringBuilder1.append(EndWord);
                    _DynamicLyricsList.add(DynamicLyrics2);

                }
            }
            // A span flagged hasSpace gets a separator space after it, except after the last span,
            // and like a split it turns on the merge pass.
            if(Span1.hasSpace && i < _length) {
                ProcessSplitLyrics = true;
                SpaceLyrics = new DynamicLyrics();
                SpaceLyrics.IsSpaces = true;
                SpaceLyrics.Length = 1;
                StringBuilder1.append(' ');
                _DynamicLyricsList.add(SpaceLyrics);
            }
        }
        int _DynamicLyricsListSize = _DynamicLyricsList.size();
        // CJK text is never merged. Other text is merged when a split or hasSpace occurred, or
        // when the line has at most three segments and no char above 0xff.
        if(!isCJKLanguage) {
            if (!ProcessSplitLyrics && _DynamicLyricsListSize <= 3 &&
                    isASCII(StringBuilder1))
                ProcessSplitLyrics = true;
        } else
            ProcessSplitLyrics = false;
        if(!ProcessSplitLyrics) {
            DynamicLyrics[] DynamicLyricsArray = _DynamicLyricsList
                    .toArray(new DynamicLyrics[_DynamicLyricsListSize]);
            _DynamicLyricsList.clear();
            return DynamicLyricsArray;
        }
        // Merge runs of consecutive non-space segments into one word entry with per-part timings
        ArrayList<DynamicLyrics> DynamicLyricsArrayList = new ArrayList<>(_DynamicLyricsListSize);
        // Count is the length of the current run of non-space segments; the run ends at each space
        // segment and at the end of the list.
        int Count = 0;
        for(int Index = 0;Index < _DynamicLyricsListSize;Index++) {
            DynamicLyrics1 = _DynamicLyricsList.get(Index);
            if(DynamicLyrics1.IsSpaces) {
                if(Count > 0) {
                    // A single segment is kept unchanged. A run of two or more becomes one entry
                    // with UsePreciseTime set and arrays of per-part lengths, starts and
                    // durations.
                    if(Count == 1)
                        DynamicLyricsArrayList.add(_DynamicLyricsList.get(Index - 1));
                    else {
                        DynamicLyrics _DynamicLyrics = new DynamicLyrics();
                        _DynamicLyrics.UsePreciseTime = true;
                        int[] SubLength = new int[Count];
                        int[] SubStartTime = new int[Count];
                        int[] SubDuration = new int[Count];
                        for(int I1 = 0;I1 < Count;I1++) {
                            DynamicLyrics _SubDynamicLyrics = _DynamicLyricsList.get(Index - Count + I1);
                            SubLength[I1] = _SubDynamicLyrics.Length;
                            SubStartTime[I1] = _SubDynamicLyrics.StartTime;
                            SubDuration[I1] = _SubDynamicLyrics.Duration;
                            // Duration is the sum of the parts, so gaps between parts are not
                            // counted. Example: "Hel" at 0 for 300 and "lo" at 300 for 200 give
                            // StartTime 0, Duration 500, Length 5 and subLength [3,2], with no
                            // emphasis because 500 is below 1000.
                            _DynamicLyrics.Duration += _SubDynamicLyrics.Duration;
                            _DynamicLyrics.Length += _SubDynamicLyrics.Length;
                        }
                        _DynamicLyrics.subLength = SubLength;
                        _DynamicLyrics.subStartTime = SubStartTime;
                        _DynamicLyrics.subDuration = SubDuration;
                        _DynamicLyrics.StartTime = SubStartTime[0];
                        _DynamicLyrics.EndPosition = _DynamicLyrics.Length - 1;
                        // The two-argument rule is enough here because merging only happens for
                        // non-CJK text.
                        _DynamicLyrics.ShouldEmphasize = shouldEmphasize ? isShouldEmphasize(_DynamicLyrics.Duration, _DynamicLyrics.Length) : false;
                        DynamicLyricsArrayList.add(_DynamicLyrics);
                    }
                    Count = 0;
                }
                DynamicLyricsArrayList.add(DynamicLyrics1);
            } else
                ++Count;
        }
        // The run still open at the end of the list is flushed the same way, reading its parts
        // from the tail of the list.
        if(Count > 0) {
            if(Count == 1)
                DynamicLyricsArrayList.add(_DynamicLyricsList.get(_DynamicLyricsListSize - 1));
            else {
                DynamicLyrics _DynamicLyrics = new DynamicLyrics();
                _DynamicLyrics.UsePreciseTime = Count != 0;
                int[] SubLength = new int[Count];
                int[] SubStartTime = new int[Count];
                int[] SubDuration = new int[Count];
                for(int I1 = 0;I1 < Count;I1++) {
                    DynamicLyrics _SubDynamicLyrics = _DynamicLyricsList.get(_DynamicLyricsListSize
                            - Count + I1);
                    SubLength[I1] = _SubDynamicLyrics.Length;
                    SubStartTime[I1] = _SubDynamicLyrics.StartTime;
                    SubDuration[I1] = _SubDynamicLyrics.Duration;
                    _DynamicLyrics.Duration += _SubDynamicLyrics.Duration;
                    _DynamicLyrics.Length += _SubDynamicLyrics.Length;
                }
                _DynamicLyrics.subLength = SubLength;
                _DynamicLyrics.subStartTime = SubStartTime;
                _DynamicLyrics.subDuration = SubDuration;
                _DynamicLyrics.StartTime = SubStartTime[0];
                _DynamicLyrics.EndPosition = _DynamicLyrics.Length - 1;
                _DynamicLyrics.ShouldEmphasize = shouldEmphasize ? isShouldEmphasize(_DynamicLyrics.Duration, _DynamicLyrics.Length) : false;
                DynamicLyricsArrayList.add(_DynamicLyrics);
            }
        }
        _DynamicLyricsList.clear();
        DynamicLyrics[] DynamicLyricsArray = DynamicLyricsArrayList
                .toArray(new DynamicLyrics[DynamicLyricsArrayList.size()]);
        DynamicLyricsArrayList.clear();
        return DynamicLyricsArray;
    }
}
