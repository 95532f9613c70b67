// Stands in for the maker's base library: TextDecoder (bytes to text in a charset).
package lib.common.core.text;

import java.io.UnsupportedEncodingException;

public class TextDecoder {
    public String decode(byte[] bytes, String charset) throws UnsupportedEncodingException {
        return new String(bytes, charset);
    }
}
