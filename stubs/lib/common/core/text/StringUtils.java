// Stands in for the maker's base library: StringUtils.
package lib.common.core.text;

public class StringUtils {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
