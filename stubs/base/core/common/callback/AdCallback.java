// Stands in for the maker's base library: AdCallback (generic two-argument result callback).
package base.core.common.callback;

public interface AdCallback<T> {
    T onResult(T data, Object extra);
}
