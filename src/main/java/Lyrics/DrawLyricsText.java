/*
 * Lays out one lyric line's text as wrapped lines and paints it on an Android Canvas, either in
 * one blended color or group by group with karaoke-style progress, a fade band, bounce and
 * enlargement. Callers append text with setText, place it with setPosition, then call measureText
 * with the paint and width before draw. draw paints nothing until a measurement has completed for
 * the current text. measureText splits the text at newlines, wraps each paragraph at break
 * characters found by seekDivision, and caches each piece with its width, horizontal offset and
 * baseline in two parallel arrays that draw reads. In dynamic mode draw walks the row's
 * DynamicLyrics groups across the cached lines, carries a group that does not fit into the next
 * line, and hands each part to one of four painters chosen by precise timing and emphasis. Each
 * painter splits the part with clip rectangles into an unsung part, a sung part and an optional
 * gradient band whose edges come from LyricsFadeEffect.
 */
package Lyrics;

import Animation.ColorHelper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

import java.util.ArrayList;

/**
 * 绘制歌词行
 */
public class DrawLyricsText {
    public static final boolean debug = false;//是否开启debug
    private static final boolean isMoreLine = true;//是否允许多行歌词
    //api大于22开启逐字发光
    private static final boolean enableDrawLuminescence = Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1;

    /**
     * Origin added to every cached line's offsets in draw; measureText never reads it, so moving
     * the text needs no new measurement.
     */
    private float baseX, baseY;//每个歌词行的基线坐标

    /**
     * Wrapped pieces in drawing order, parallel to cacheMeasureTextPosition; null until
     * measureText produces at least one piece, and null again after clearCache.
     */
    private String[] cacheMeasureText;//缓存分割后的歌词
    /**
     * One entry per piece: {advance width, horizontal offset that hides leading or trailing
     * whitespace, baseline Y relative to baseY}.
     */
    private float[][] cacheMeasureTextPosition;//缓存分割后歌词的宽度和位置
    /**
     * Sum of each piece's glyph-bounds height plus one line gap between consecutive pieces; 0 for
     * empty text.
     */
    protected int measureTextMaxHeight;//测量歌词行所占最大高度，如果歌词行为多行歌词，那么高度为经过分割后，全部歌词所占高度总和

    /**
     * setText appends here rather than replacing, so two calls concatenate; rest empties it and
     * release sets it to null.
     */
    private StringBuffer stringBuffer = new StringBuffer();//需要绘制的歌词

    /**
     * Set by setText and by clearCache when text remains, and cleared only at the end of
     * measureText's non-empty path; while it is true, isCompleteMeasureText reports false and draw
     * paints nothing.
     */
    private boolean isNeedMeasureText;//歌词是否需要重新测量
    /**
     * Lowered while measureText rebuilds the caches and raised when it finishes, so a half-built
     * cache is not reported as complete.
     */
    private boolean isCompleteMeasureText;//测量歌词是否完成

    /**
     * A null argument is ignored and leaves the measure flag alone; any other text, even an empty
     * string, marks the layout stale so the next measureText rebuilds it.
     */
    public void setText(String text) {
        if (text != null) {
            stringBuffer.append(text);
            isNeedMeasureText = true;
        }
    }

    //设置绘制歌词的位置
    public void setPosition(float X, float Y) {
        // Only stores the origin; it takes effect on the next draw without re-measuring.
        baseX = X;
        baseY = Y;
    }

    //获取歌词所占最大高度
    public int getMeasureTextMaxHeight() {
        // Holds the value from the last measureText run, or 0 after rest.
        return measureTextMaxHeight;
    }

    //歌词是否测量完毕
    public boolean isCompleteMeasureText() {
        // A pending re-measure overrides the completion flag, so text set after the last
        // measurement reads as incomplete.
        return isNeedMeasureText ? false : isCompleteMeasureText;
    }

    //获取一行歌词所占高度
    public float getTextHeight(Paint mPaint) {
        // Full line extent from the font metrics (bottom minus top), whatever the glyphs are;
        // measureText uses each piece's glyph bounds instead.
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        return fm.bottom - fm.top;
    }

    //从index向前查找可以分割歌词的位置
    public int seekDivision(String source, int index) {
        // Scans backward from index for a character where a line may break and returns the split
        // position, which is the length of the first piece. Break-after characters return the
        // index just past them; break-before characters return their own index. Example: "hello
        // world" from 8 steps back over r, o, w to the space at 5 and returns 6, giving "hello "
        // and "world". If no break is found, the clamped index is returned unchanged; null gives
        // 0.
        if (source == null) return 0;
        char[] chars = source.toCharArray();
        // Clamps index to the last character; for an empty string with a positive index this gives
        // -1, which skips the loop and is returned.
        if (index <= 0) index = 0;
        else if (index >= chars.length) index = chars.length - 1;
        int i = index;
        // The loop stops before index 0, so the first character is never taken as a break point.
        while (i > 0) {
            char c = chars[i];
            switch (c) {
                case '\t':
                case '\r':
                case ' ':
                case ')':
                case ','://逗号
                // Code 8201 is marked by the code's own comment as a half-width space and is
                // handled like the other spaces.
                case 8201://半个空格
                case '，':
                    //在分割符号之后分割
                    int right = i + 1;
                    // A break-after character in the last position would leave an empty remainder,
                    // so its own index is returned instead, which moves it to the start of the
                    // remainder.
                    return right <= chars.length - 1 ? right : i;
                case '(':
                case '-':
                case '.':
                case '/':
                case '\\':
                case '_':
                case '『':
                    //在分割符号之前分割
                    return i;
                // Any other character moves the scan one step left.
                default:
                    i--;
            }
        }
        return index;//没有找到可以分割的字符，返回原下标
    }

    /**
     * 测量歌词，将歌词分割到每行测量绘制
     */
    public void measureText(Paint mPaint, final int viewWidth, boolean alignRight) {
        // Rebuilds the wrapped-line caches for the buffered text at the given width; returns at
        // once if nothing changed since the last run or the paint is null. Each newline-separated
        // paragraph is cut into pieces that fit the available width, and each piece gets its
        // width, a whitespace offset and a running baseline. alignRight only decides which
        // whitespace offset is stored.
        if (!isNeedMeasureText) return;
        if (mPaint == null) return;
        // Empty text counts as a completed measurement with no pieces: the caches are null, so
        // draw returns early, and the height is 0.
        if (stringBuffer == null || stringBuffer.length() <= 0) {
            isCompleteMeasureText = false;
            clearCache();//清除缓存数据
            measureTextMaxHeight = 0;//歌词的最大高度为0
            isCompleteMeasureText = true;
            return;
        }

        // Marked incomplete before the caches are cleared and rebuilt.
        isCompleteMeasureText = false;

        // clearCache raises isNeedMeasureText again because the buffer is non-empty here; the flag
        // is lowered only at the very end of this method, so this order must stay.
        clearCache();//清除缓存数据

        // String.split drops trailing empty strings, and empty paragraphs produce no piece below,
        // so blank lines take no vertical space.
        String[] strings = stringBuffer.toString().split("\n");//按换行符分割歌词

        ArrayList<String> arrayList = new ArrayList<>();
        ArrayList<float[]> arrayList1 = new ArrayList<>();

        Rect bounds = new Rect();
        float dy = 0;

        // The gap between pieces is twice the paint's descent; it is added to the running baseline
        // after each piece and once between pieces in the total height.
        float intervalHeight = (mPaint.descent() * 2);// 行间距
        int textMaxHeight = 0;

        // Counts every piece across all paragraphs; it is used only to add the gaps to the total
        // height.
        int length = 0;//分割后的歌词行数
        // width and bytes1 are declared outside the paragraph loop, so a width narrowed while
        // wrapping one paragraph stays narrowed for the following paragraphs.
        int width = viewWidth;//可绘制宽度

        float bytes1 = 0;//上一次分割出的歌词宽度
        // Each paragraph gives zero or more wrapped pieces, followed by its remainder.
        for (String sLyric : strings) {
            // A remainder of one character is never split further; with a width of 0 or less no
            // wrapping happens and each paragraph becomes a single piece.
            while (sLyric.length() > 1 && width > 0) {
                int sourceLength = sLyric.length();
                if (sourceLength < 1) break;

                //上一次分割出的歌词宽度接近可绘制宽度时，使用它作为新的可绘制宽度
                if (bytes1 > 0 && bytes1 >= viewWidth * 0.8f && bytes1 <= width) {
                    width = (int) bytes1;
                    bytes1 = 0;
                }

                float measureWidth = mPaint.measureText(sLyric, 0, sourceLength);
                // A paragraph no wider than width, including one exactly as wide, ends the wrap
                // loop and is emitted as the remainder below.
                if (!(measureWidth > width)) break;//整行可以绘制，不需要分割

                //根据每个字符的平均宽度估算能绘制的字符数
                int lengthP = (int) Math.abs(width / (measureWidth / sourceLength + 0.5f) - 0.5f);
                // Adds one so seekDivision starts just past the estimate, capped at the last index
                // so the remainder keeps at least one character; in the example the search starts
                // at 10.
                lengthP = Math.min(sourceLength - 1, lengthP + 1);
                int subs = seekDivision(sLyric, lengthP);
                float bytes;
                // seekDivision is given an index of at least 1 here, so the candidate split is
                // normally positive and its prefix is measured.
                if (subs > 0) {
                    bytes = mPaint.measureText(sLyric, 0, subs);
                    int lastSubs = subs;
                    //分割点之前的歌词超出宽度，继续向前查找分割点
                    while (bytes > width && subs > 0) {
                        subs = seekDivision(sLyric, subs - 1);
                        bytes = mPaint.measureText(sLyric, 0, subs);
                        // If the character before the split is a break-after character,
                        // seekDivision returns the same split again; stepping one more character
                        // left keeps that from repeating forever, and once the prefix fits at such
                        // a split the search ends.
                        if (lastSubs == subs) {
                            if (bytes > width) {
                                subs = Math.max(subs - 1, 0);
                                continue;
                            }
                            break;
                        }
                        lastSubs = subs;
                    }
                }

                //分割点过于靠前，按字符宽度分割
                if (subs < (int) (sourceLength * 0.18f)) {
                    // Same estimate as above without the +1, then reduced one character at a time
                    // until the prefix fits; if it reaches 0, the unreduced estimate is kept.
                    int min = (int) Math.abs(width / (measureWidth / sourceLength + 0.5f) - 0.5f);
                    subs = min;

                    //当前估算的字符可能不能完全绘制完，需要减少下标
                    while (true) {
                        if (subs <= 0) {
                            subs = min;
                            break;
                        }
                        bytes = mPaint.measureText(sLyric, 0, subs);
                        if (bytes <= width) break;
                        subs--;
                    }
                }

                // Width of the chosen piece, kept for the width check at the top of the next
                // iteration.
                bytes1 = mPaint.measureText(sLyric, 0, subs);

                String source = sLyric;
                String substring = source.substring(0, subs);
                int sLyricLength = substring.length();

                // Local offset for this piece, separate from the origin field.
                float baseX = 0;
                if (!alignRight) {//居左对齐
                    // Left-aligned: a leading whitespace or control character (code ≤ space) gets
                    // a negative offset equal to its own width, so the visible text starts at the
                    // line origin.
                    if (substring.charAt(0) <= ' ') {//开头的空白字符不占位置，扣除其宽度
                        baseX = -mPaint.measureText(substring, 0, 1);
                    }
                } else if (substring.charAt(sLyricLength - 1) <= ' ') {//居右对齐，结尾的空白字符不占位置
                    // Right-aligned: the trailing whitespace width is stored as a positive offset;
                    // draw also shifts by viewWidth minus the full piece width, so the visible
                    // glyphs end at viewWidth. Example: viewWidth 400 and a piece 210 wide with a
                    // 10-wide trailing space: 10 + 190 = 200, and the text without the space ends
                    // at 400.
                    baseX = mPaint.measureText(substring, sLyricLength - 1, sLyricLength);
                }

                arrayList.add(substring);
                // The piece's glyph bounds set its height and baseline, so they depend on the
                // actual characters, not on the font's full ascent.
                mPaint.getTextBounds(substring, 0, sLyricLength, bounds);

                // Height of the piece's glyph box, added to the total height.
                float dyy = (float) (bounds.bottom - bounds.top);

                textMaxHeight += dyy;//累加每行歌词高度

                // Advance width of the whole piece; draw uses it to right-align.
                float measureText = mPaint.measureText(substring, 0, sLyricLength);
                // The baseline of this piece is the running top plus its glyph ascent. Example:
                // bounds top −30 and bottom 8 with descent 7: the first baseline is 30, and the
                // next piece starts at 30 + 8 + 14 = 52.
                dy += -bounds.top;
                // Stored as {width, offset, baseline}; draw reads the entry by these three
                // indices.
                arrayList1.add(new float[]{measureText, baseX, dy});
                // The next piece's top sits below this piece's lowest glyph plus the gap.
                dy += bounds.bottom + intervalHeight;//计算下一行歌词所需要绘制的Y

                // The remainder keeps every character, including the break character, so the
                // pieces joined give back the paragraph; draw relies on this when it counts
                // characters per group.
                sLyric = source.substring(subs);
                length++;
            }

            // Whatever the wrap loop left, or the whole paragraph if it already fit, becomes the
            // paragraph's final piece and is laid out the same way as a wrapped piece.
            int sLyricLength = sLyric.length();
            // An empty remainder, from an empty paragraph, adds nothing.
            if (sLyricLength != 0) {
                String substring = sLyric.substring(0, sLyricLength);

                float baseX = 0;
                if (!alignRight) {//居左对齐
                    if (substring.charAt(0) <= ' ') {//开头的空白字符不占位置，扣除其宽度
                        baseX = -mPaint.measureText(substring, 0, 1);
                    }
                } else if (substring.charAt(sLyricLength - 1) <= ' ') {//居右对齐，结尾的空白字符不占位置
                    baseX = mPaint.measureText(substring, sLyricLength - 1, sLyricLength);
                }

                arrayList.add(substring);
                mPaint.getTextBounds(substring, 0, sLyricLength, bounds);

                float dyy = (float) (bounds.bottom - bounds.top);

                textMaxHeight += dyy;//累加每行歌词高度

                float measureText = mPaint.measureText(substring, 0, sLyricLength);
                dy += -bounds.top;
                arrayList1.add(new float[]{measureText, baseX, dy});
                dy += bounds.bottom + intervalHeight;//计算下一行歌词所需要绘制的Y

                length++;
            }
        }

        // With no pieces the caches stay null from clearCache, and draw returns early.
        if (arrayList.size() > 0) {
            cacheMeasureText = arrayList.toArray(new String[0]);
            cacheMeasureTextPosition = arrayList1.toArray(new float[0][]);
        }

        arrayList.clear();
        arrayList1.clear();

        // Adds one gap between each pair of pieces; no gap is added after the last piece. Example:
        // 3 pieces with a gap of 14 add 28.
        if (length > 0) textMaxHeight += (length - 1) * intervalHeight;
        measureTextMaxHeight = textMaxHeight;

        // Both flags change only after the caches are in place.
        isCompleteMeasureText = true;
        isNeedMeasureText = false;
    }

    private void drawHorizontalLine(Canvas canvas, float y, Paint outPaint) {
        canvas.drawLine(0, y, canvas.getWidth(), y, outPaint);
    }

    //计算歌词进度
    private float calculationDynamicLyricsProgress(DynamicLyrics dynamicLyrics) {
        return (!dynamicLyrics.IsSpaces) ? dynamicLyrics.LyricsProgressAnimator.AnimationProgress : 0;
    }

    //绘制歌词行
    public void draw(Canvas canvas, Paint mPaint/*画笔*/, float viewWidth, final LyricsRow lyricsRow, int highLightTextColor, int textColor, float process_anim_value, int mLastProgress, boolean isScrollIng, boolean isDynamicLyrics, boolean alignRight, LinearGradient highLightTextColor_Shader, LinearGradient textColor_Shader, LyricsFadeEffect mLyricsFadeEffect) {
        // Paints the cached pieces at the stored origin. Without dynamic mode each piece is drawn
        // whole in one blended color. In dynamic mode the row's groups are matched to characters
        // line by line, and a group cut by a line end is drawn partly on this line and finished at
        // the start of the next. With isDynamicLyrics true, mLyricsFadeEffect and
        // lyricsRow.DynamicLyrics are used without null checks, so the caller must supply them.
        if (!isCompleteMeasureText()) {//测量歌词是否完成
            return;
        }

        // Requires both caches to be present, non-empty and of equal length, because entries are
        // read in pairs by index.
        boolean isSuccess = cacheMeasureText != null && cacheMeasureTextPosition != null && cacheMeasureText.length == cacheMeasureTextPosition.length && cacheMeasureText.length != 0;
        if (!isSuccess) {
            return;
        }

        int lineCount = cacheMeasureText.length;

        // Canvas width and height serve as the right and bottom edges of the clip rectangles in
        // the painters.
        int currentLyricsLength1 = (int) (1.0f * canvas.getWidth());
        int currentLyricsLength = (int) (1.0f * canvas.getHeight());

        // Style, color and stroke width are saved here and restored after the loop because the
        // painting helpers overwrite them; drawText resets the shader itself.
        Paint.Style style = mPaint.getStyle();

        int color = mPaint.getColor();

        float strokeWidth = mPaint.getStrokeWidth();

        // The maximum bounce is 10% of the text size, rounded. Example: size 40 gives 4.
        float dynamicLyricsBounceHeight = Math.round(mPaint.getTextSize() * 0.1f);//歌词"跳起"高度

        float x = baseX;//baseX
        float y = baseY;//baseY

        // Color for sung text, and for whole lines when dynamic mode is off, mixed by
        // ColorHelper.GetSmoothColor from textColor and highLightTextColor with
        // process_anim_value.
        int mProcess_anim = ColorHelper.GetSmoothColor(process_anim_value, textColor, highLightTextColor);//计算歌词颜色

        float minLyricWidth = mPaint.getTextSize() * 0.3f;//阴影半径

        // The gradient band is drawn only in dynamic mode with a fade effect, both shaders and a
        // positive process_anim_value; otherwise each part is split only into unsung and sung
        // text.
        boolean isLyricsFadeEffect = false;
        //是否开启歌词淡入淡出效果
        if (isDynamicLyrics && mLyricsFadeEffect != null && highLightTextColor_Shader != null && textColor_Shader != null && process_anim_value > 0) {
            isLyricsFadeEffect = true;
        }

        // Running totals across lines: characters of cached pieces so far, and characters of
        // groups consumed so far.
        int dynamicLyricsTextLength = 0;//已遍历的行歌词字符总数
        int indexCharAtMax = 0;//已遍历的歌词组字符总数
        // The groups touching the current line are [dynamicLyricsStartIndex,
        // dynamicLyricsEndIndex); both indices carry over from one line to the next.
        int dynamicLyricsStartIndex = 0;
        int dynamicLyricsEndIndex = 0;
        // Set when the previous line ended inside a group; lengthRemaining then holds how many of
        // that group's characters continue on this line.
        boolean indexCharOut = false;//歌词组是否被分割到了下一行
        int lengthRemaining = 0;//被分割的歌词组剩余的字符数

        // One iteration per cached piece, top to bottom.
        for (int i = 0; i < lineCount; i++) {
            String stringLoop = cacheMeasureText[i];

            int llength = stringLoop.length();

            // Width and offset as stored by measureText for this piece.
            float width = cacheMeasureTextPosition[i][0];
            float padding_left = cacheMeasureTextPosition[i][1];

            // Per-line pen position, which shadows the field of the same name and advances by each
            // group's width.
            float baseX = x + padding_left;
            float baseY = y + cacheMeasureTextPosition[i][2];

            // Shifts by the free space so the piece ends at viewWidth; this combines with the
            // stored trailing-whitespace offset.
            if (alignRight) {//居右对齐
                baseX += viewWidth - width;
            }

            if (isDynamicLyrics) {//开启歌词视觉帧滚动
                // The fade effect gets this line's start before any group on it is processed.
                mLyricsFadeEffect.setupOffset(baseX);

                // Character position within this piece reached by the groups drawn so far.
                int indexCharAt = 0;//当前行已绘制到的字符下标

                dynamicLyricsTextLength += llength;
                // Advances the end index until the groups cover every character through this line.
                // Example: group lengths 3, 4, 2 and pieces of 5 and 4 characters: line one covers
                // groups 0 and 1 (3 + 4 = 7 ≥ 5), and line two adds group 2 (9 ≥ 9).
                while (indexCharAtMax < dynamicLyricsTextLength && dynamicLyricsEndIndex < lyricsRow.DynamicLyrics.length) {//查找当前行最后的歌词组
                    DynamicLyrics value = lyricsRow.DynamicLyrics[dynamicLyricsEndIndex];

                    indexCharAtMax += value.Length;

                    dynamicLyricsEndIndex++;
                }

                // Finishes the group that was cut at the end of the previous line, using at most
                // this whole line's first characters.
                if (indexCharOut) {//使用剩余的字符填充第一个dynamicLyricsIndex
                    // Number of carried characters that fit on this line.
                    int min = Math.min(lengthRemaining, llength);

                    int indexCharOutAt = 0;
                    indexCharAt = min;
                    DynamicLyrics parent = lyricsRow.DynamicLyrics[dynamicLyricsStartIndex];
                    // Width of the carried characters, measured from the start of this line.
                    float outWidth = mPaint.measureText(stringLoop, indexCharOutAt, indexCharAt);//当前分隔点宽度

                    // Space groups are not painted, but they still take up their width and
                    // characters.
                    if (!parent.IsSpaces) {
                        int indexCount = parent.Length;//当前歌词组的字符数

                        // Group-level timing: one progress value covers the whole part.
                        if (!parent.UsePreciseTime) {
                            float mProcess_anim_value = parent.CalculateLyricsProgress();

                            // Part of the group's progress belongs to the characters already drawn
                            // on the previous line; that share is subtracted and the rest rescaled
                            // to this line's share. Example: a 6-character group with 4 before the
                            // break and 2 here: the previous share is 4/6 ≈ 0.667; at group
                            // progress 0.8 this part gets (0.8 − 0.667) / (2/6) = 0.4, and at 0.5
                            // it gets 0.
                            int indexChar = indexCount - min;
                            if (indexChar > 0) {
                                float process = (float) indexChar / (float) indexCount;
                                if (mProcess_anim_value <= process) mProcess_anim_value = 0;
                                else {
                                    mProcess_anim_value = Math.max(0, mProcess_anim_value - process);
                                }
                            }

                            float maxProcess = (float) min / (float) indexCount;
                            // Progress is capped at this part's share before dividing, so the
                            // result does not exceed 1.
                            float process_value = Math.min(maxProcess, mProcess_anim_value) / maxProcess;//动画系数

                            // Emphasized groups go to a painter that scales and bounces each
                            // character separately.
                            boolean isEnlarged = parent.ShouldEmphasize;

                            // The fade boundary for the whole part is set from its right edge and
                            // progress before painting; drawDynamicLyricsText and
                            // drawEmphasizeLyricsText read it but do not compute it.
                            mLyricsFadeEffect.calculateProgress(baseX + outWidth, process_value);
                            if (!isEnlarged) {
                                drawDynamicLyricsText(canvas,
                                        currentLyricsLength1,
                                        currentLyricsLength,
                                        mPaint,
                                        lyricsRow,
                                        dynamicLyricsStartIndex,
                                        process_value,//当前歌词组进度
                                        stringLoop,
                                        indexCharOutAt,
                                        indexCharAt,
                                        baseX,
                                        baseY,
                                        outWidth,
                                        dynamicLyricsBounceHeight,
                                        textColor,
                                        mProcess_anim,
                                        process_anim_value,
                                        isLyricsFadeEffect,
                                        mLyricsFadeEffect,
                                        highLightTextColor_Shader,
                                        textColor_Shader);
                            } else {//单独绘制放大
                                int highLightTextColor_Shadow = highLightTextColor;
                                // The sub-lyric indices of the carried characters are the last min
                                // of the group. Example: 6 characters with 2 here gives indices 4
                                // to 5.
                                int aggregationStart_Shadow = indexCount - min;
                                int aggregationEnd_Shadow = indexCount - 1;

                                drawEmphasizeLyricsText(canvas,
                                        currentLyricsLength1,
                                        currentLyricsLength,
                                        mPaint,
                                        lyricsRow,
                                        dynamicLyricsStartIndex,
                                        process_value,//歌词进度
                                        enableDrawLuminescence,  //是否开启逐字发光效果 (API > 22)
                                        minLyricWidth, //阴影Shadow半径
                                        highLightTextColor_Shadow, //阴影Shadow颜色
                                        aggregationStart_Shadow,//起始子歌词下标
                                        aggregationEnd_Shadow,//结束子歌词下标
                                        stringLoop,//歌词文本段
                                        indexCharOutAt,//指定左边字符
                                        indexCharAt,//指定右边字符
                                        baseX,//歌词行的X
                                        baseY,//歌词行的Y
                                        outWidth,//指定宽度
                                        dynamicLyricsBounceHeight,//放大歌词跳起高度
                                        textColor,//未演唱字体颜色
                                        mProcess_anim,//演唱字体颜色
                                        process_anim_value,
                                        isLyricsFadeEffect,
                                        mLyricsFadeEffect,
                                        highLightTextColor_Shader,
                                        textColor_Shader);
                            }
                        } else {
                            // Precise timing computes progress per sub-lyric inside the painter,
                            // so no group-level progress is passed.
                            boolean isEnlarged = parent.ShouldEmphasize;
                            int aggregationStart_Shadow = indexCount - min;
                            int aggregationEnd_Shadow = indexCount - 1;

                            if (!isEnlarged) {
                                drawDynamicLyricsTextForUsePreciseTime(canvas,
                                        currentLyricsLength1,
                                        currentLyricsLength,
                                        mPaint,
                                        lyricsRow,
                                        dynamicLyricsStartIndex,
                                        aggregationStart_Shadow,
                                        aggregationEnd_Shadow,
                                        stringLoop,
                                        indexCharOutAt,
                                        indexCharAt,
                                        baseX,
                                        baseY,
                                        outWidth,
                                        dynamicLyricsBounceHeight,
                                        textColor,
                                        mProcess_anim,
                                        process_anim_value,
                                        isLyricsFadeEffect,
                                        mLyricsFadeEffect,
                                        highLightTextColor_Shader,
                                        textColor_Shader);
                            } else {//单独绘制放大
                                int highLightTextColor_Shadow = highLightTextColor;

                                drawEmphasizeLyricsTextForUsePreciseTime(canvas,
                                        currentLyricsLength1,
                                        currentLyricsLength,
                                        mPaint,
                                        lyricsRow,
                                        dynamicLyricsStartIndex,
                                        enableDrawLuminescence,  //是否开启逐字发光效果 (API > 22)
                                        minLyricWidth, //阴影Shadow半径
                                        highLightTextColor_Shadow, //阴影Shadow颜色
                                        aggregationStart_Shadow,//起始子歌词下标
                                        aggregationEnd_Shadow,//结束子歌词下标
                                        stringLoop,//歌词文本段
                                        indexCharOutAt,//指定左边字符
                                        indexCharAt,//指定右边字符
                                        baseX,//歌词行的X
                                        baseY,//歌词行的Y
                                        outWidth,//指定宽度
                                        dynamicLyricsBounceHeight,//放大歌词跳起高度
                                        textColor,//未演唱字体颜色
                                        mProcess_anim,//演唱字体颜色
                                        process_anim_value,
                                        isLyricsFadeEffect,
                                        mLyricsFadeEffect,
                                        highLightTextColor_Shader,
                                        textColor_Shader);
                            }
                        }
                    }

                    // The pen moves past the carried part before the groups that start on this
                    // line are drawn.
                    baseX += outWidth;

                    // The cut group is finished, so the next group starts after it.
                    dynamicLyricsStartIndex++;//符合要求的第一个主歌词下标

                    // No groups are left: stops, and the remaining cached lines are not drawn.
                    if (dynamicLyricsStartIndex >= lyricsRow.DynamicLyrics.length)
                        break;//已经被绘制完成

                    // Carry state is reset before the groups that start on this line.
                    indexCharOut = false;
                    lengthRemaining = 0;
                }

                // Draws each group that starts on this line until one does not fit.
                for (int j = dynamicLyricsStartIndex; j < dynamicLyricsEndIndex; j++) {
                    // The start index tracks the group being drawn, so a group cut at the line end
                    // is the one carried into the next line.
                    dynamicLyricsStartIndex = j;

                    DynamicLyrics dynamicLyricsCurrent = lyricsRow.DynamicLyrics[j];

                    int length = dynamicLyricsCurrent.Length;

                    // Characters still free on this piece after what has been drawn.
                    int lengthRemaining_i = llength - indexCharAt;//该行歌词剩余长度

                    // The group fits entirely: it spans [indexCharAt, indexCharAt + length) of the
                    // piece and uses all of its sub-lyrics.
                    if (lengthRemaining_i >= length) {//放得下整个歌词组
                        int aggregationStart = indexCharAt;
                        int aggregationEnd = indexCharAt + length;
                        indexCharAt = aggregationEnd;

                        float box2 = mPaint.measureText(stringLoop, aggregationStart, aggregationEnd);

                        if (!dynamicLyricsCurrent.IsSpaces) {
                            if (!dynamicLyricsCurrent.UsePreciseTime) {
                                // The group's progress is used directly because the whole group is
                                // on this line.
                                float process_value = dynamicLyricsCurrent.CalculateLyricsProgress();
                                boolean isEnlarged = dynamicLyricsCurrent.ShouldEmphasize;

                                // The boundary is set from the group's right edge and progress
                                // before painting.
                                mLyricsFadeEffect.calculateProgress(baseX + box2, process_value);

                                if (!isEnlarged) {
                                    drawDynamicLyricsText(canvas,
                                            currentLyricsLength1,
                                            currentLyricsLength,
                                            mPaint,
                                            lyricsRow,
                                            j,
                                            process_value,//当前歌词组进度
                                            stringLoop,
                                            aggregationStart,
                                            aggregationEnd,
                                            baseX,
                                            baseY,
                                            box2,
                                            dynamicLyricsBounceHeight,
                                            textColor,
                                            mProcess_anim,
                                            process_anim_value,
                                            isLyricsFadeEffect,
                                            mLyricsFadeEffect,
                                            highLightTextColor_Shader,
                                            textColor_Shader);
                                } else {//单独绘制放大
                                    int highLightTextColor_Shadow = highLightTextColor;
                                    // All sub-lyrics of the group, 0 to length − 1, one per
                                    // character.
                                    int aggregationEnd_Shadow = length - 1;

                                    drawEmphasizeLyricsText(canvas,
                                            currentLyricsLength1,
                                            currentLyricsLength,
                                            mPaint,
                                            lyricsRow,
                                            j,
                                            process_value,//歌词进度
                                            enableDrawLuminescence,//是否开启逐字发光效果 (API > 22)
                                            minLyricWidth, //阴影Shadow半径
                                            highLightTextColor_Shadow, //阴影Shadow颜色
                                            0,//起始子歌词下标
                                            aggregationEnd_Shadow,//结束子歌词下标
                                            stringLoop,//歌词文本段
                                            aggregationStart,//指定左边字符
                                            aggregationEnd,//指定右边字符
                                            baseX,//歌词行的X
                                            baseY,//歌词行的Y
                                            box2,//指定宽度
                                            dynamicLyricsBounceHeight,//放大歌词跳起高度
                                            textColor,//未演唱字体颜色
                                            mProcess_anim,//演唱字体颜色
                                            process_anim_value,
                                            isLyricsFadeEffect,
                                            mLyricsFadeEffect,
                                            highLightTextColor_Shader,
                                            textColor_Shader);
                                }
                            } else {
                                // Precise timing: per-character progress is computed inside the
                                // painter.
                                boolean isEnlarged = dynamicLyricsCurrent.ShouldEmphasize;
                                int aggregationEnd_Shadow = length - 1;

                                if (!isEnlarged) {
                                    drawDynamicLyricsTextForUsePreciseTime(canvas,
                                            currentLyricsLength1,
                                            currentLyricsLength,
                                            mPaint,
                                            lyricsRow,
                                            j,
                                            0,
                                            aggregationEnd_Shadow,
                                            stringLoop,
                                            aggregationStart,
                                            aggregationEnd,
                                            baseX,
                                            baseY,
                                            box2,
                                            dynamicLyricsBounceHeight,
                                            textColor,
                                            mProcess_anim,
                                            process_anim_value,
                                            isLyricsFadeEffect,
                                            mLyricsFadeEffect,
                                            highLightTextColor_Shader,
                                            textColor_Shader);
                                } else {//单独绘制放大
                                    int highLightTextColor_Shadow = highLightTextColor;

                                    drawEmphasizeLyricsTextForUsePreciseTime(canvas,
                                            currentLyricsLength1,
                                            currentLyricsLength,
                                            mPaint,
                                            lyricsRow,
                                            j,
                                            enableDrawLuminescence,//是否开启逐字发光效果 (API > 22)
                                            minLyricWidth, //阴影Shadow半径
                                            highLightTextColor_Shadow, //阴影Shadow颜色
                                            0,//起始子歌词下标
                                            aggregationEnd_Shadow,//结束子歌词下标
                                            stringLoop,//歌词文本段
                                            aggregationStart,//指定左边字符
                                            aggregationEnd,//指定右边字符
                                            baseX,//歌词行的X
                                            baseY,//歌词行的Y
                                            box2,//指定宽度
                                            dynamicLyricsBounceHeight,//放大歌词跳起高度
                                            textColor,//未演唱字体颜色
                                            mProcess_anim,//演唱字体颜色
                                            process_anim_value,
                                            isLyricsFadeEffect,
                                            mLyricsFadeEffect,
                                            highLightTextColor_Shader,
                                            textColor_Shader);
                                }
                            }
                        }

                        // The pen moves by the group's width whether or not the group was painted.
                        baseX += box2;
                    } else {//放不下歌词组，剩余部分在下一行绘制
                        // The group does not fit: only the characters left on this piece are drawn
                        // now, and the rest are carried.
                        int aggregationStart = indexCharAt;
                        int aggregationEnd = indexCharAt + lengthRemaining_i;

                        indexCharOut = true;
                        // Characters of the group that move to the next line.
                        lengthRemaining = length - lengthRemaining_i;

                        // With no room left, nothing is drawn here and the whole group starts the
                        // next line through the carry-over branch.
                        if (lengthRemaining_i != 0) {
                            float box2 = mPaint.measureText(stringLoop, aggregationStart, aggregationEnd);

                            if (!dynamicLyricsCurrent.IsSpaces) {
                                if (!dynamicLyricsCurrent.UsePreciseTime) {
                                    float mProcess_anim_value = dynamicLyricsCurrent.CalculateLyricsProgress();
                                    // This part's share of the group; progress beyond it belongs
                                    // to the next line. Example: 4 of 6 characters here gives a
                                    // share of 0.667; group progress 0.5 becomes 0.75, and 0.8 is
                                    // capped to 1.
                                    float maxProcess = (float) lengthRemaining_i / length;
                                    float process_value = Math.min(maxProcess, mProcess_anim_value) / maxProcess;
                                    boolean isEnlarged = dynamicLyricsCurrent.ShouldEmphasize;

                                    // The boundary covers only the part drawn here, at its right
                                    // edge.
                                    mLyricsFadeEffect.calculateProgress(baseX + box2, process_value);

                                    if (!isEnlarged) {
                                        drawDynamicLyricsText(canvas,
                                                currentLyricsLength1,
                                                currentLyricsLength,
                                                mPaint,
                                                lyricsRow,
                                                j,
                                                process_value,//当前歌词组进度
                                                stringLoop,
                                                aggregationStart,
                                                aggregationEnd,
                                                baseX,
                                                baseY,
                                                box2,
                                                dynamicLyricsBounceHeight,
                                                textColor,
                                                mProcess_anim,
                                                process_anim_value,
                                                isLyricsFadeEffect,
                                                mLyricsFadeEffect,
                                                highLightTextColor_Shader,
                                                textColor_Shader);
                                    } else {//单独绘制放大
                                        int highLightTextColor_Shadow = highLightTextColor;
                                        // Sub-lyrics 0 to lengthRemaining_i − 1 are the characters
                                        // on this line; the next line continues from index
                                        // lengthRemaining_i.
                                        int aggregationEnd_Shadow = lengthRemaining_i - 1;

                                        drawEmphasizeLyricsText(canvas,
                                                currentLyricsLength1,
                                                currentLyricsLength,
                                                mPaint,
                                                lyricsRow,
                                                j,
                                                process_value,//歌词进度
                                                enableDrawLuminescence,//是否开启逐字发光效果 (API > 22)
                                                minLyricWidth, //阴影Shadow半径
                                                highLightTextColor_Shadow, //阴影Shadow颜色
                                                0,//起始子歌词下标
                                                aggregationEnd_Shadow,//结束子歌词下标
                                                stringLoop,//歌词文本段
                                                aggregationStart,//指定左边字符
                                                aggregationEnd,//指定右边字符
                                                baseX,//歌词行的X
                                                baseY,//歌词行的Y
                                                box2,//指定宽度
                                                dynamicLyricsBounceHeight,//放大歌词跳起高度
                                                textColor,//未演唱字体颜色
                                                mProcess_anim,//演唱字体颜色
                                                process_anim_value,
                                                isLyricsFadeEffect,
                                                mLyricsFadeEffect,
                                                highLightTextColor_Shader,
                                                textColor_Shader);
                                    }
                                } else {
                                    boolean isEnlarged = dynamicLyricsCurrent.ShouldEmphasize;
                                    // Same sub-lyric range as the group-level branch above.
                                    int aggregationEnd_Shadow = lengthRemaining_i - 1;

                                    if (!isEnlarged) {
                                        drawDynamicLyricsTextForUsePreciseTime(canvas,
                                                currentLyricsLength1,
                                                currentLyricsLength,
                                                mPaint,
                                                lyricsRow,
                                                j,
                                                0,
                                                aggregationEnd_Shadow,
                                                stringLoop,
                                                aggregationStart,
                                                aggregationEnd,
                                                baseX,
                                                baseY,
                                                box2,
                                                dynamicLyricsBounceHeight,
                                                textColor,
                                                mProcess_anim,
                                                process_anim_value,
                                                isLyricsFadeEffect,
                                                mLyricsFadeEffect,
                                                highLightTextColor_Shader,
                                                textColor_Shader);
                                    } else {//单独绘制放大
                                        int highLightTextColor_Shadow = highLightTextColor;

                                        drawEmphasizeLyricsTextForUsePreciseTime(canvas,
                                                currentLyricsLength1,
                                                currentLyricsLength,
                                                mPaint,
                                                lyricsRow,
                                                j,
                                                enableDrawLuminescence,//是否开启逐字发光效果 (API > 22)
                                                minLyricWidth, //阴影Shadow半径
                                                highLightTextColor_Shadow, //阴影Shadow颜色
                                                0,//起始子歌词下标
                                                aggregationEnd_Shadow,//结束子歌词下标
                                                stringLoop,//歌词文本段
                                                aggregationStart,//指定左边字符
                                                aggregationEnd,//指定右边字符
                                                baseX,//歌词行的X
                                                baseY,//歌词行的Y
                                                box2,//指定宽度
                                                dynamicLyricsBounceHeight,//放大歌词跳起高度
                                                textColor,//未演唱字体颜色
                                                mProcess_anim,//演唱字体颜色
                                                process_anim_value,
                                                isLyricsFadeEffect,
                                                mLyricsFadeEffect,
                                                highLightTextColor_Shader,
                                                textColor_Shader);
                                    }
                                }
                            }
                        }
                        // Stops the group loop; indexCharOut tells the next line to finish this
                        // group.
                        break;
                    }
                }

                // The group loop leaves the start index on the last drawn group, so it is moved
                // past it; when a group is carried, the index stays so the next line resumes that
                // group.
                if (!indexCharOut && dynamicLyricsStartIndex < dynamicLyricsEndIndex) {
                    dynamicLyricsStartIndex++;
                }

                // Stops painting lines once every group has been drawn.
                if (dynamicLyricsStartIndex >= lyricsRow.DynamicLyrics.length)
                    break;//已经被绘制完成

            } else {//视觉效果关闭态

                // Plain mode: the whole piece in one color, with no clipping or bounce.
                drawLyricsText(canvas,
                        mPaint,
                        stringLoop,
                        baseX,
                        baseY,
                        mProcess_anim);
            }
        }

        //恢复mPaint状态
        {
            // Restores the three settings the helpers changed, so the caller's paint has them as
            // before.
            mPaint.setStyle(style);
            mPaint.setColor(color);
            mPaint.setStrokeWidth(strokeWidth);
        }
    }

    /**
     * Draws a whole piece with fill style, no stroke and one color; the shader is left as it is.
     */
    private void drawLyricsText(Canvas canvas,
                                Paint mPaint,
                                String stringLoop,
                                float baseX,
                                float baseY,
                                int color) {

        // Overrides any stroke settings left on the paint by earlier drawing.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);//消除描边
        mPaint.setColor(color);

        canvas.drawText(stringLoop,
                baseX,
                baseY,
                mPaint
        );

    }

    /**
     * Paints characters [indexCharAt, indexCharAtMax) of stringLoop at the baseline point with
     * fill style, no stroke, the given color and an optional shader. The shader is removed
     * afterwards so a gradient does not carry into later draws with the same paint.
     */
    public void drawText(Canvas canvas,
                         Paint mPaint,
                         String stringLoop,
                         int indexCharAt,
                         int indexCharAtMax,
                         float baseX,
                         float baseY,
                         int color,
                         LinearGradient highLightTextColor_Shader
    ) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);//消除描边
        mPaint.setColor(color);
        // A null shader draws plain color.
        mPaint.setShader(highLightTextColor_Shader);//歌词渐变

        canvas.drawText(stringLoop,
                indexCharAt,
                indexCharAtMax,
                baseX,
                baseY,
                mPaint
        );

        mPaint.setShader(null);
    }

    /**
     * Paints one group or group part, shifted vertically by the group's bounce, in up to three
     * clipped passes: unsung color right of the fade effect's left edge, sung color left of it,
     * and, when the fade is on, the highlight gradient between the left and right edges. The fade
     * boundaries must already be set by calculateProgress, as draw does before calling.
     */
    public void drawDynamicLyricsText(Canvas canvas,
                                      int lyricsX,
                                      int lyricsY,
                                      Paint mPaint,
                                      final LyricsRow lyricsRow,
                                      final int dynamicLyricsIndex,
                                      float animator,
                                      String stringLoop,
                                      int indexCharAt,
                                      int indexCharAtMax,
                                      float baseX,
                                      float baseY,
                                      float width,
                                      float dynamicLyricsBounceHeight,
                                      int color,
                                      int process_anim,
                                      float process_anim_value,
                                      boolean isLyricsFadeEffect,
                                      LyricsFadeEffect mLyricsFadeEffect,
                                      LinearGradient highLightTextColor_Shader,
                                      LinearGradient textColor_Shader
    ) {

        //计算所需要跳起的高度
        final float EjectionHeight = lyricsRow.CalculationDynamicLyricsBounceDistance(dynamicLyricsIndex, dynamicLyricsBounceHeight);

        // Outer save so the bounce translation is undone at the end.
        int layerId = canvas.save();
        // Bounce offset for the whole part, computed by the row from the group index and the
        // maximum height.
        canvas.translate(0, EjectionHeight);
        {
            float mLyricsFadeEffectLeft = mLyricsFadeEffect.getLyricsFadeEffectLeft();
            float mLyricsFadeEffectRight = mLyricsFadeEffect.getLyricsFadeEffectRight();
            // The left edge separates unsung from sung text; the region between the left and right
            // edges is the gradient band.
            float mLyricsFadeEffectRight2 = mLyricsFadeEffectLeft;

            //未演唱部分
            int layerId1 = canvas.save();
            // The unsung pass covers from the boundary to the canvas width; the gradient pass
            // later draws over its left part.
            canvas.clipRect(mLyricsFadeEffectRight2, 0, lyricsX, lyricsY);
            drawText(canvas, mPaint, stringLoop, indexCharAt, indexCharAtMax, baseX, baseY, color, null);
            // Restoring after each pass keeps one pass's clip from narrowing the next.
            canvas.restoreToCount(layerId1);

            //已演唱部分
            layerId1 = canvas.save();
            // The sung pass covers from x 0 to the boundary, so text already passed is in the sung
            // color.
            canvas.clipRect(0, 0, mLyricsFadeEffectRight2, lyricsY);
            drawText(canvas, mPaint, stringLoop, indexCharAt, indexCharAtMax, baseX, baseY, process_anim, null);
            canvas.restoreToCount(layerId1);

            //淡入淡出过渡部分
            if (isLyricsFadeEffect) {
                // The fade effect's matrix is translated to the boundary and set as the gradient's
                // local matrix, so the band is drawn at the current boundary.
                mLyricsFadeEffect.postMatrixTranslate(mLyricsFadeEffectRight2);
                if (highLightTextColor_Shader != null) highLightTextColor_Shader.setLocalMatrix(mLyricsFadeEffect.matrix_Draw);
                layerId1 = canvas.save();
                // Band between the left and right edges, drawn over the unsung pass with the
                // gradient.
                canvas.clipRect(mLyricsFadeEffectRight2, 0, mLyricsFadeEffectRight, lyricsY);
                drawText(canvas, mPaint, stringLoop, indexCharAt, indexCharAtMax, baseX, baseY, process_anim, highLightTextColor_Shader);
                canvas.restoreToCount(layerId1);
            }
        }
        canvas.restoreToCount(layerId);
    }

    //使用精确时间的逐字歌词绘制
    public void drawDynamicLyricsTextForUsePreciseTime(Canvas canvas,
                                                       int lyricsX,
                                                       int lyricsY,
                                                       Paint mPaint,
                                                       final LyricsRow lyricsRow,
                                                       final int dynamicLyricsIndex,
                                                       final int indexCharOutAt,
                                                       final int indexCharAt,
                                                       String stringLoop,
                                                       final int aggregationStart,
                                                       final int aggregationEnd,
                                                       final float x,
                                                       float y,
                                                       final float width,
                                                       float DynamicLyricsBounceHeight,
                                                       int color,
                                                       int process_anim,
                                                       float process_anim_value,
                                                       boolean isLyricsFadeEffect,
                                                       LyricsFadeEffect mLyricsFadeEffect,
                                                       LinearGradient highLightTextColor_Shader,
                                                       LinearGradient textColor_Shader
    ) {

        // Paints a group part one character at a time, each with its own sub-lyric progress. Going
        // by the code, the 7th and 8th parameters are the inclusive range of sub-lyric indices,
        // aggregationStart is the first character in stringLoop, and each iteration pairs the next
        // sub-lyric with the next character; aggregationEnd is not read. The whole part bounces
        // together by the group's height.
        DynamicLyrics dynamicLyricsChild = lyricsRow.DynamicLyrics[dynamicLyricsIndex];

        // Width from aggregationStart to the end of the previous character, so each character is
        // placed by the advance of the whole run before it.
        float indexCharAtMax = 0;//已绘制的子歌词宽度

        float CurrentDynamicLyricsBounceHeight = lyricsRow.CalculationDynamicLyricsBounceDistance(dynamicLyricsIndex, DynamicLyricsBounceHeight);//计算所需要跳起的高度

        // Character range of the current iteration, one character wide.
        int aggregationStart_i = aggregationStart;
        int aggregationEnd_i = aggregationStart + 1;

        int layerId = canvas.save();
        canvas.translate(0, CurrentDynamicLyricsBounceHeight);

        //開始循環繪制子歌詞
        for (int ii = indexCharOutAt; ii <= indexCharAt; ii++) {
            // The progress of sub-lyric ii decides where the boundary sits inside this character.
            float progress = dynamicLyricsChild.calculateSubLyricsProgress(ii);

            // Left edge of the current character: the part's start plus the width of the
            // characters before it.
            float x1 = x + indexCharAtMax;
            float y1 = y;

            // Prefix width through the current character; its right edge x + box_ii, together with
            // the sub-lyric's progress, sets the fade boundary for this character.
            float box_ii = mPaint.measureText(stringLoop, aggregationStart, aggregationEnd_i);
            indexCharAtMax = box_ii;

            // calculateProgress runs per character here, so the boundary moves within the group as
            // each sub-lyric progresses.
            mLyricsFadeEffect.calculateProgress(x + box_ii, progress);
            float mLyricsFadeEffectLeft = mLyricsFadeEffect.getLyricsFadeEffectLeft();
            float mLyricsFadeEffectRight = mLyricsFadeEffect.getLyricsFadeEffectRight();
            float mLyricsFadeEffectRight2 = mLyricsFadeEffectLeft;

            int layerId1 = canvas.save();
            // Same three clipped passes as drawDynamicLyricsText, limited to this one character.
            canvas.clipRect(mLyricsFadeEffectRight2, 0, lyricsX, lyricsY);
            drawText(canvas, mPaint, stringLoop, aggregationStart_i, aggregationEnd_i, x1, y1, color, null);
            canvas.restoreToCount(layerId1);

            layerId1 = canvas.save();
            canvas.clipRect(0, 0, mLyricsFadeEffectRight2, lyricsY);
            drawText(canvas, mPaint, stringLoop, aggregationStart_i, aggregationEnd_i, x1, y1, process_anim, null);
            canvas.restoreToCount(layerId1);

            // The gradient band is drawn per character only when the fade effect is on.
            if (isLyricsFadeEffect) {
                mLyricsFadeEffect.postMatrixTranslate(mLyricsFadeEffectRight2);
                if (highLightTextColor_Shader != null)
                    highLightTextColor_Shader.setLocalMatrix(mLyricsFadeEffect.matrix_Draw);

                layerId1 = canvas.save();
                canvas.clipRect(mLyricsFadeEffectRight2, 0, mLyricsFadeEffectRight, lyricsY);
                drawText(canvas, mPaint, stringLoop, aggregationStart_i, aggregationEnd_i, x1, y1, process_anim, highLightTextColor_Shader);
                canvas.restoreToCount(layerId1);
            }

            // Moves to the next character.
            aggregationStart_i = aggregationEnd_i;
            aggregationEnd_i++;
        }

        // Undoes the bounce.
        canvas.restoreToCount(layerId);
    }

    //使用精确时间的逐字放大歌词绘制
    public void drawEmphasizeLyricsTextForUsePreciseTime(Canvas canvas,
                                                         int lyricsX,
                                                         int lyricsY,
                                                         Paint mPaint,
                                                         final LyricsRow lyricsRow,
                                                         final int dynamicLyricsIndex,
                                                         boolean isDrawShadow,
                                                         float radius,
                                                         int shadowColor,
                                                         final int aggregationStart,
                                                         final int aggregationEnd,
                                                         String stringLoop,
                                                         final int indexCharAt,
                                                         final int indexCharAtMax,
                                                         final float x,
                                                         final float y,
                                                         final float width,
                                                         float DynamicLyricsBounceHeight,
                                                         int color1,
                                                         int process_anim,
                                                         float process_anim_value,
                                                         boolean isLyricsFadeEffect,
                                                         LyricsFadeEffect mLyricsFadeEffect,
                                                         LinearGradient highLightTextColor_Shader,
                                                         LinearGradient textColor_Shader
    ) {

        // Paints an emphasized group part one character at a time with precise sub-lyric progress.
        // Each character is scaled about the part's center by its scale progress and bounced by
        // its own height; when isDrawShadow is set (draw passes true above API 22) and the fade is
        // on, a white glow whose strength follows the scale progress is added. aggregationStart
        // and aggregationEnd are the inclusive sub-lyric range and indexCharAt the first
        // character; indexCharAtMax is not read.
        DynamicLyrics mDynamicLyricsChild = lyricsRow.DynamicLyrics[dynamicLyricsIndex];
        int duration = mDynamicLyricsChild.Duration;//歌词总时长

        // Durations below 1200 get no scaling and no glow. Tiers: 1200–1999 use scale factor 0.7
        // and glow alpha 127, 2000–2999 use 0.8 and 150, and 3000 and above use 1 and 200.
        boolean enlarged = (duration >= 1200);
        float scaleY = 0;
        float alpha = 0;

        if (duration >= 1200 && duration < 2000) {
            scaleY = 0.7f;
            alpha = 127;
        } else if (duration >= 2000 && duration < 3000) {
            scaleY = 0.8f;
            alpha = 150;
        } else if (duration >= 3000) {
            scaleY = 1;
            alpha = 200;
        }

        // The pivot is the horizontal center of the part on its baseline and is the same for every
        // character.
        float focusX = x + width * .5f, focusY = y;

        // One-character range that moves forward each iteration, starting at the first character.
        int indexCharAt_i = indexCharAt;
        int indexCharAtMax_i = indexCharAt + 1;

        float width_pre = 0;

        //開始循環繪制子歌詞
        for (int i = aggregationStart; i <= aggregationEnd; i++) {

            // Progress of sub-lyric i, paired with the character at indexCharAt_i.
            float process = mDynamicLyricsChild.calculateSubLyricsProgress(i);

            // The bounce height here is per sub-lyric, taken from the group, unlike the group-wide
            // bounce of the non-emphasized painters.
            float CurrentDynamicLyricsBounceHeight = mDynamicLyricsChild.CalculateDynamicLyricsBounceDistance(i, DynamicLyricsBounceHeight);//計算所需要跳起的高度

            // Each character gets its own save, so its scale and bounce do not affect the next
            // one.
            int layerId = canvas.save();

            float progress_scale;
            if (enlarged) {
                progress_scale = mDynamicLyricsChild.SubLyricsScale[i].NormalizationRestrictions();
                // The scale grows by 10% times the scale progress times the tier factor. Example:
                // duration 2500 and scale progress 0.5 give 1 + 0.1 × 0.5 × 0.8 = 1.04.
                float process_scale = 1 + 0.1f * progress_scale * (scaleY);
                canvas.scale(process_scale, process_scale, focusX, focusY);
            } else {
                progress_scale = 0;
            }

            // The translation comes after the scale, so the bounce distance is scaled as well.
            canvas.translate(0, CurrentDynamicLyricsBounceHeight);

            float x1 = x + width_pre;
            float y1 = y;

            // Prefix width from the first character through the current one; it becomes the x
            // offset of the next character and the fade position of this one.
            float box2 = mPaint.measureText(stringLoop, indexCharAt, indexCharAtMax_i);//从起始字符到当前子歌词的宽度
            width_pre = box2;

            // Boundary for this character, from its right edge and progress.
            mLyricsFadeEffect.calculateProgress(x + box2, process);
            float mLyricsFadeEffectLeft = mLyricsFadeEffect.getLyricsFadeEffectLeft();
            float mLyricsFadeEffectRight = mLyricsFadeEffect.getLyricsFadeEffectRight();
            float mLyricsFadeEffectRight2 = mLyricsFadeEffectLeft;

            int layerId1 = canvas.save();
            // Unsung, sung and gradient passes as in the other painters, all inside this
            // character's scale and bounce.
            canvas.clipRect(mLyricsFadeEffectRight2, 0, lyricsX, lyricsY);
            drawText(canvas, mPaint, stringLoop, indexCharAt_i, indexCharAtMax_i, x1, y1, color1, null);
            canvas.restoreToCount(layerId1);

            layerId1 = canvas.save();
            canvas.clipRect(0, 0, mLyricsFadeEffectRight2, lyricsY);
            drawText(canvas, mPaint, stringLoop, indexCharAt_i, indexCharAtMax_i, x1, y1, process_anim, null);
            canvas.restoreToCount(layerId1);

            if (isLyricsFadeEffect) {

                mLyricsFadeEffect.postMatrixTranslate(mLyricsFadeEffectRight2);
                if (highLightTextColor_Shader != null)
                    highLightTextColor_Shader.setLocalMatrix(mLyricsFadeEffect.matrix_Draw);

                //progress_scale是当前子歌词放大进度
                if (isDrawShadow && enlarged) {

                    // Glow alpha follows the scale progress. Example: progress 0.5 in the
                    // 2000–2999 tier gives 75.
                    int alpha_i = (int) (progress_scale * alpha);

                    // White with the alpha applied by ColorHelper.ChangeColorOpacity.
                    int color = ColorHelper.ChangeColorOpacity(Color.WHITE, alpha_i);
                    // A shadow of radius 10 with no offset, drawn once without a clip using color
                    // 0 and the gradient shader.
                    mPaint.setShadowLayer((float) 10, (float) 0, (float) 0, color);

                    drawText(canvas, mPaint, stringLoop, indexCharAt_i, indexCharAtMax_i, x1, y1, 0, highLightTextColor_Shader);
                    // Cleared before the gradient pass, so only the glow pass carries the shadow.
                    mPaint.clearShadowLayer();
                }

                layerId1 = canvas.save();
                canvas.clipRect(mLyricsFadeEffectRight2, 0, mLyricsFadeEffectRight, lyricsY);
                drawText(canvas, mPaint, stringLoop, indexCharAt_i, indexCharAtMax_i, x1, y1, process_anim, highLightTextColor_Shader);
                canvas.restoreToCount(layerId1);
            }

            // Drops this character's scale and bounce.
            canvas.restoreToCount(layerId);

            indexCharAt_i = indexCharAtMax_i;
            indexCharAtMax_i++;
        }
    }

    /**
     * Same per-character emphasis as drawEmphasizeLyricsTextForUsePreciseTime, but without
     * per-character progress: the fade boundaries come from the group-level calculateProgress call
     * that draw makes first, so all characters share one boundary. Scale, bounce and glow still
     * vary per sub-lyric.
     */
    public void drawEmphasizeLyricsText(Canvas canvas,
                                        int lyricsX,
                                        int lyricsY,
                                        Paint mPaint,
                                        final LyricsRow lyricsRow,
                                        final int dynamicLyricsIndex,
                                        float animator,
                                        boolean isDrawShadow,
                                        float radius,
                                        int shadowColor,
                                        final int aggregationStart,
                                        final int aggregationEnd,
                                        String stringLoop,
                                        final int indexCharAt,
                                        final int indexCharAtMax,
                                        final float x,
                                        final float y,
                                        final float width,
                                        float DynamicLyricsBounceHeight,
                                        int color1,
                                        int process_anim,
                                        float process_anim_value,
                                        boolean isLyricsFadeEffect,
                                        LyricsFadeEffect mLyricsFadeEffect,
                                        LinearGradient highLightTextColor_Shader,
                                        LinearGradient textColor_Shader
    ) {

        DynamicLyrics mDynamicLyricsChild = lyricsRow.DynamicLyrics[dynamicLyricsIndex];

        int duration = mDynamicLyricsChild.Duration;//歌詞總時長

        // Same duration tiers as the precise variant.
        boolean enlarged = duration >= 1200;
        float scaleY = 0;
        float alpha = 0;

        if (duration >= 1200 && duration < 2000) {
            scaleY = 0.7f;
            alpha = 127;
        } else if (duration >= 2000 && duration < 3000) {
            scaleY = 0.8f;
            alpha = 150;
        } else if (duration >= 3000) {
            scaleY = 1;
            alpha = 200;
        }

        float focusX = x + width * .5f,
                focusY = y;

        int indexCharAt_i = indexCharAt;
        int indexCharAtMax_i = indexCharAt + 1;

        float width_pre = 0;

        //開始循環繪制子歌詞
        for (int i = aggregationStart; i <= aggregationEnd; i++) {
            //根据索引，计算跳起的高度
            float CurrentDynamicLyricsBounceHeight = mDynamicLyricsChild.CalculateDynamicLyricsBounceDistance(i, DynamicLyricsBounceHeight);

            int layerId = canvas.save();

            float progress_scale;
            // Enlarged groups scale each character by its own scale progress; otherwise
            // progress_scale stays 0 and no scale is applied.
            if (enlarged) {
                progress_scale = mDynamicLyricsChild.SubLyricsScale[i].NormalizationRestrictions();
                float process_scale = 1 + 0.1f * progress_scale * (scaleY);
                canvas.scale(process_scale, process_scale, focusX, focusY);
            } else {
                progress_scale = 0;
            }

            canvas.translate(0, CurrentDynamicLyricsBounceHeight);

            float x1 = x + width_pre;
            float y1 = y;

            // The prefix width offsets the next character; no fade position is computed from it
            // here.
            float box2 = mPaint.measureText(stringLoop, indexCharAt, indexCharAtMax_i);//从起始字符到当前子歌词的宽度
            width_pre = box2;

            // The boundaries are read without calling calculateProgress, so they are the ones draw
            // set for the group.
            float mLyricsFadeEffectLeft = mLyricsFadeEffect.getLyricsFadeEffectLeft();
            float mLyricsFadeEffectRight = mLyricsFadeEffect.getLyricsFadeEffectRight();
            float mLyricsFadeEffectRight2 = mLyricsFadeEffectLeft;

            int layerId1 = canvas.save();
            canvas.clipRect(mLyricsFadeEffectRight2, 0, lyricsX, lyricsY);
            drawText(canvas, mPaint, stringLoop, indexCharAt_i, indexCharAtMax_i, x1, y1, color1, null);
            canvas.restoreToCount(layerId1);

            layerId1 = canvas.save();
            canvas.clipRect(0, 0, mLyricsFadeEffectRight2, lyricsY);
            drawText(canvas, mPaint, stringLoop, indexCharAt_i, indexCharAtMax_i, x1, y1, process_anim, null);
            canvas.restoreToCount(layerId1);

            if (isLyricsFadeEffect) {

                mLyricsFadeEffect.postMatrixTranslate(mLyricsFadeEffectRight2);

                if (highLightTextColor_Shader != null)
                    highLightTextColor_Shader.setLocalMatrix(mLyricsFadeEffect.matrix_Draw);

                //progress_scale是当前子歌词放大进度
                if (isDrawShadow && enlarged) {

                    // Glow alpha from the scale progress and the tier, as in the precise variant.
                    int alpha_i = (int) (progress_scale * alpha);

                    int color = ColorHelper.ChangeColorOpacity(Color.WHITE, alpha_i);
                    mPaint.setShadowLayer((float) 10, (float) 0, (float) 0, color);

                    drawText(canvas, mPaint, stringLoop, indexCharAt_i, indexCharAtMax_i, x1, y1, 0, highLightTextColor_Shader);
                    mPaint.clearShadowLayer();
                }

                layerId1 = canvas.save();
                canvas.clipRect(mLyricsFadeEffectRight2, 0, mLyricsFadeEffectRight, lyricsY);
                drawText(canvas, mPaint, stringLoop, indexCharAt_i, indexCharAtMax_i, x1, y1, process_anim, highLightTextColor_Shader);
                canvas.restoreToCount(layerId1);
            }

            canvas.restoreToCount(layerId);

            indexCharAt_i = indexCharAtMax_i;
            indexCharAtMax_i++;
        }
    }

    /**
     * 清除缓存的数据
     */
    public synchronized void clearCache() {
        // Drops both caches while holding the lock on this instance and on each array, and marks
        // the text for re-measurement if the buffer still holds text, so the next measureText
        // rebuilds instead of returning early.
        if (cacheMeasureText != null) {
            synchronized (cacheMeasureText) {
                int length = cacheMeasureText.length;
                if (length > 0) {
                    for (int i = 0; i < length; i++) cacheMeasureText[i] = null;
                }
                cacheMeasureText = null;
            }
        }

        if (cacheMeasureTextPosition != null) {
            synchronized (cacheMeasureTextPosition) {
                int length = cacheMeasureTextPosition.length;
                if (length > 0) {
                    for (int i = 0; i < length; i++) cacheMeasureTextPosition[i] = null;
                }
                cacheMeasureTextPosition = null;
            }
        }

        // measureText checks this flag first; with an empty buffer the flag keeps its current
        // value.
        if (stringBuffer != null && stringBuffer.length() > 0) isNeedMeasureText = true;

    }

    //恢复原始状态
    public void rest() {
        // Returns to an empty state: origin 0, no text, no caches, height 0. The buffer is emptied
        // before clearCache, so clearCache does not request a new measurement.
        baseX = 0;
        baseY = 0;
        stringBuffer.setLength(0);
        clearCache();
        measureTextMaxHeight = 0;
    }

    //释放内存
    public void release() {
        // After this, setText and rest would dereference the null buffer, so the instance is not
        // meant to be used again; measureText and clearCache check for null.
        stringBuffer.setLength(0);
        stringBuffer = null;
        cacheMeasureText = null;
        cacheMeasureTextPosition = null;
    }
}
