// Stands in for the maker's base library: AdCallback2 (success/failure callback of ad loads).
package lib.common.core.callback;

public interface AdCallback2 {
    void success();

    void fail(int code);

    default void onError(int code) {
        fail(code);
    }
}
