/*
 * Reports USB library failures as an IOException and turns numeric result codes into readable
 * messages. The constants copy libusb's error codes, and the int constructor feeds a code through
 * ValueOf to build its message, while the other constructors pass straight through to IOException.
 */
package USB;

import java.io.IOException;

public class LibusbException extends IOException {
    public LibusbException() {
        super();
    }

    public LibusbException(String Message) {
        super(Message);
    }

    public LibusbException(String Message, Throwable Cause) {
        super(Message, Cause);
    }

    public LibusbException(Throwable Cause) {
        super(Cause);
    }

    /**
     * The int is used only to build the message text and is not kept as a field, so callers cannot
     * read the code back from the exception.
     */
    public LibusbException(int code) {
        super(ValueOf(code));
    }

    public static final int SUCCESS = 0;
    public static final int ERROR_IO = -1;
    public static final int ERROR_INVALID_PARAM = -2;
    public static final int ERROR_ACCESS = -3;
    public static final int ERROR_NO_DEVICE = -4;
    public static final int ERROR_NOT_FOUND = -5;
    public static final int ERROR_BUSY = -6;
    public static final int ERROR_TIMEOUT = -7;
    public static final int ERROR_OVERFLOW = -8;
    public static final int ERROR_PIPE = -9;
    public static final int ERROR_INTERRUPTED = -10;
    public static final int ERROR_NO_MEM = -11;
    public static final int ERROR_NOT_SUPPORTED = -12;
    public static final int ERROR_OTHER = -99;

    /**
     * Maps a code to its constant's name and falls back to Unknown for anything else, positive
     * values included; for example -7 gives ERROR_TIMEOUT,（-7） and 5 gives Unknown,（5）.
     */
    public static String ValueOf(int code) {
        String Message = "Unknown";
        switch (code) {
            case SUCCESS:
                Message = "SUCCESS";
                break;
            case ERROR_IO:
                Message = "ERROR_IO";
                break;
            case ERROR_INVALID_PARAM:
                Message = "ERROR_INVALID_PARAM";
                break;
            case ERROR_ACCESS:
                Message = "ERROR_ACCESS";
                break;
            case ERROR_NO_DEVICE:
                Message = "ERROR_NO_DEVICE";
                break;
            case ERROR_NOT_FOUND:
                Message = "ERROR_NOT_FOUND";
                break;
            case ERROR_BUSY:
                Message = "ERROR_BUSY";
                break;
            case ERROR_TIMEOUT:
                Message = "ERROR_TIMEOUT";
                break;
            case ERROR_OVERFLOW:
                Message = "ERROR_OVERFLOW";
                break;
            case ERROR_PIPE:
                Message = "ERROR_PIPE";
                break;
            case ERROR_INTERRUPTED:
                Message = "ERROR_INTERRUPTED";
                break;
            case ERROR_NO_MEM:
                Message = "ERROR_NO_MEM";
                break;
            case ERROR_NOT_SUPPORTED:
                Message = "ERROR_NOT_SUPPORTED";
                break;
            case ERROR_OTHER:
                Message = "ERROR_OTHER";
                break;
        }
        // The number is always appended, so two different unknown codes still give distinct
        // messages.
        Message += ",（" + code + "）";
        return Message;
    }
}
