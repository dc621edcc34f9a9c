package Lyrics;

import java.util.Locale;

/**
 * Tells Chinese, Japanese and Korean apart from other languages, by language tag or by the
 * characters of a text.
 */
public class LanguageHelper
{
    /**
     * True for tags whose language is Chinese, Japanese or Korean, such as "zh-Hans", "ja", "ko"
     * or "yue". Null and empty tags give false.
     */
    public static boolean isCJKLanguage(String language)
    {
        if (language == null || language.isEmpty())
            return false;
        int end = 0;
        while (end < language.length() && language.charAt(end) != '-' && language.charAt(end) != '_')
            ++end;
        switch (language.substring(0, end).toLowerCase(Locale.ROOT))
        {
            case "zh": case "zho": case "chi": case "cmn": case "yue": case "wuu": case "hak": case "nan":
            case "ja": case "jpn":
            case "ko": case "kor":
                return true;
            default:
                return false;
        }
    }

    /**
     * True when the text holds a Han, Hiragana, Katakana or Hangul character.
     */
    public static boolean hasCJK(String text)
    {
        if (text == null)
            return false;
        for (int i = 0; i < text.length(); )
        {
            int codePoint = text.codePointAt(i);
            Character.UnicodeScript script = Character.UnicodeScript.of(codePoint);
            if (script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA
                    || script == Character.UnicodeScript.KATAKANA || script == Character.UnicodeScript.HANGUL)
                return true;
            i += Character.charCount(codePoint);
        }
        return false;
    }
}
