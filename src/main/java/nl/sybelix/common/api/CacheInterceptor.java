package nl.sybelix.common.api;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import timber.log.Timber;

/**
 * A request with a Cache-Control header holding a number of seconds is served from a file cache.
 * The cache key is the MD5 of the URL, query included. Other requests pass through
 * processRequest.
 */
public abstract class CacheInterceptor implements Interceptor {

    private Context mContext;
    private File mCacheDir;

    protected abstract Request processRequest(Request request) throws IOException;

    public CacheInterceptor(Context context) {
        this.mContext = context;
        this.mCacheDir = context.getCacheDir();
    }

    /**
     * On failure, falls back to any readable cached copy. Otherwise the body is cached if it
     * parses as JSON and is rebuilt into a new response.
     */
    private  Response cacheAndExecute(Chain chain, Request request, String url) throws IOException {
        Response response = chain.proceed(request);
        final boolean isSuccess = response.isSuccessful();
        Timber.d(String.format("cacheAndExecute() %s isSuccessful = %s", request.url().encodedPath(), isSuccess));
        //if response is not successfull it means the API has returned a bad response
        //what you do here is ask if there was a cached file
        //we only do this here because if the response is already successfull
        //We wont be needing the cache file
        if(!isSuccess) {
            Timber.d("response not successful try to load from cache");
            // Integer.MAX_VALUE seconds makes the age check always pass, so any parseable cached
            // copy is preferred over the error.
            Response cachedResponse = getCachedResponse(request, Integer.MAX_VALUE, url);
            if(cachedResponse != null) {
                response.close();
                return cachedResponse;
            }
        }

        ResponseBody body = response.body();
        final Response.Builder builder;

        if(body != null) {
            MediaType mediaType = body.contentType();
            // string() consumes the body, so a fresh body is built from content below.
            String content = body.string();
            Timber.d(String.format("cache and execute reponse string = %s", content));
            // -- cache response data
            if (isSuccess && CacheManager.isValidJson(content)) {
                try {
                    File cacheFile = new File(mCacheDir, url);
                    CacheManager.writeFile(cacheFile, content);
                    Timber.d("OK, created cache file: " + url);
                } catch (Exception e) {
                    Timber.e("Cannot write to cache file: " + url, e);
                }
            }

            // The server's status is kept, but the original headers
            // are not carried over.
            builder = new Response.Builder()
                    .body(ResponseBody.create(mediaType, content))
                    .code(response.code()) // status code
                    .protocol(Protocol.HTTP_1_1)
                    .request(request)
                    .message(response.message());
        } else {
            // A missing body becomes a 404 without a body.
            builder = new Response.Builder()
                    .code(404) // status code
                    .protocol(Protocol.HTTP_1_1)
                    .message(response.message())
                    .request(request);
        }
        return builder.build();
    }

    private Response getCachedResponse(Request request, int cacheExpiration, String url) {
        File cacheFile = new File(mCacheDir, url);
        if (CacheManager.isValidCacheFile(cacheFile, cacheExpiration, mContext)) {
            try (final InputStream inputStream = new FileInputStream(cacheFile)) {
                // Reads the whole file into one array sized from the file length.
                final byte[] buffer = new byte[(int) cacheFile.length()];
                inputStream.read(buffer);
                final Response response = new Response.Builder()
                        .request(request)
                        .body(ResponseBody.create(MediaType.parse("application/json"), buffer))
                        .protocol(Protocol.HTTP_1_1)
                        .code(200)
                        .message("OK")
                        .build();
                return response;
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        return null;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // The header is parsed as a plain integer count of seconds, so e.g. "max-age=60" fails to
        // parse and leaves the expiration at 0.
        final String cacheControl = request.header("Cache-Control");

        if (cacheControl == null) {
            Log.d("API_TEST", "API call for " + request.url().newBuilder().query(null).build());
            // processRequest runs only on this uncached path. Cached requests go out unchanged.
            return chain.proceed(processRequest(request));
        }
        // With an expiration of 0, a cached copy is used only while offline.
        int cacheExpiration = 0;
        try {
            final String time = cacheControl;
            cacheExpiration = Integer.parseInt(time);
        } catch (Exception e) {
            Timber.e(e);
        }

        String url = request.url().toString();

        url = CacheManager.generateMD5(url);

        final Response cachedResponse = getCachedResponse(request, cacheExpiration, url);

        // return cached response if its present and still valid
        if (cachedResponse != null) {
            Log.d("API_TEST", "Cached reply for " + url);
            return cachedResponse;
        }

        Log.d("API_TEST", "API call for " + url);

        return cacheAndExecute(chain, request, url);
    }
}
