// Stands in for the maker's base library: PathUtils.
package base.lib.app.file;

public class PathUtils {
    /** Joins the parts with exactly one '/' between them. */
    public static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p == null) continue; // a part not known yet (e.g. the package name before init)
            if (sb.length() > 0) {
                boolean slash = sb.charAt(sb.length() - 1) == '/';
                if (p.startsWith("/")) p = slash ? p.substring(1) : p;
                else if (!slash) sb.append('/');
            }
            sb.append(p);
        }
        return sb.toString();
    }
}
