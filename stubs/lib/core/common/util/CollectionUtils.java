// Stands in for the maker's base library: CollectionUtils.
package lib.core.common.util;

import java.util.Collection;
import java.util.List;

import base.core.common.func.Filter;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /** Index of the first element the filter accepts, else -1. */
    public static <T> int indexOf(List<T> list, Filter<T> filter) {
        for (int i = 0; list != null && i < list.size(); i++) {
            if (filter.accept(list.get(i))) return i;
        }
        return -1;
    }
}
