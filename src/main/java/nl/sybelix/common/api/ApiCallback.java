/*
 * Turns Retrofit's callbacks into onSuccess with a non-null body or into the one-argument
 * onFailure. A response without a body, which includes HTTP error responses, counts as a failure
 * with a generic exception.
 */
package nl.sybelix.common.api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * default handler for api calls
 */
public abstract class ApiCallback<T> implements Callback<T>{

    public abstract void onFailure(Throwable throwable);

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFailure(t);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T result = response.body();
        if (result == null) {
            onFailure(new Exception("response body is null"));
        } else {
            onSuccess(result);
        }
    }

    public abstract void onSuccess(T result);
}
