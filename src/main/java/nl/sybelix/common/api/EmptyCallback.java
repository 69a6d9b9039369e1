package nl.sybelix.common.api;

/**
 * For calls whose answer nobody reads: both results are dropped.
 */
public class EmptyCallback<T> extends ApiCallback<T> {

    @Override
    public void onFailure(Throwable throwable) {
    }

    @Override
    public void onSuccess(T result) {
    }
}
