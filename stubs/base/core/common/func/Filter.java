// Stands in for the maker's base library: Filter (single-method predicate).
package base.core.common.func;

public interface Filter<T> {
    boolean accept(T item);
}
