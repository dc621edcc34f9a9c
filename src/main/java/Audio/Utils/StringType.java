/*
 * Lists text encodings, each with a numeric code and the matching Java charset name. toString
 * returns that charset name, so a constant can be passed where a charset name is expected.
 */
package Audio.Utils;

public enum StringType {
    Latin1(0), UTF16(1), UTF16BE(2), UTF8(3), UTF16LE(4);

    public int type;
    public String charsetName;

    StringType(int type) {
        this.type = type;

        switch (type) {
            // The default label shares case 3, so any unlisted code gets UTF-8.
            default:
            case 3:
                charsetName = "UTF-8";
                break;
            case 0:
                charsetName = "ISO-8859-1";
                break;
            case 1:
                charsetName = "UTF-16";
                break;
            case 2:
                charsetName = "UTF-16BE";
                break;
            case 4:
                charsetName = "UTF-16LE";
                break;
        }
    }

    public static StringType fromInt(int stringType) {
        // Codes 0, 1 and 2 return their constants; any other value falls to the default and
        // returns UTF8.
        switch (stringType) {
            default:
            case 3: return UTF8;
            case 0: return Latin1;
            case 1: return UTF16;
            case 2: return UTF16BE;
        }
    }

    @Override
    public String toString() {
        return charsetName;
    }
}
