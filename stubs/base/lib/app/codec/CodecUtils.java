// Stands in for the maker's base library: CodecUtils (URL encoding; text conversion).
package base.lib.app.codec;

import java.io.ByteArrayOutputStream;

public class CodecUtils {
    /** Percent-encodes the first len bytes so they travel as one query value. */
    public static byte[] encode(byte[] bytes, int len) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < len; i++) {
            int b = bytes[i] & 0xff;
            if (Character.isLetterOrDigit(b) && b < 128 || "-_.*".indexOf(b) >= 0) out.write(b);
            else if (b == ' ') out.write('+');
            else out.write(String.format("%%%02X", b).getBytes(), 0, 3);
        }
        return out.toByteArray();
    }

    /** Returns the text unchanged: this stand-in decodes nothing. */
    public static String convert(String text) {
        return text;
    }
}
