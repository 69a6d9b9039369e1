/*
 * Checks how TrainingPlanRequestInterceptor rewrites an outgoing plan API request from the config
 * provider's values. sentUrl builds a provider from a dynamic proxy that answers five methods and
 * fails on any other. It adds a second interceptor that records the rewritten request and returns
 * a canned 200 without touching the network, checks the JSON Accept header, and returns the
 * recorded URL.
 */
package com.sybelix.trainingplans.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sybelix.trainingplans.interfaces.TrainingPlanConfigProvider;

import java.lang.reflect.Proxy;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric: OkHttp finds android.os.Build on the class path and takes the Android platform.
@RunWith(RobolectricTestRunner.class)
public class TrainingPlanRequestInterceptorTest {

    /** The URL the interceptor sends, for a provider that is (not) logged in and has (no) event. */
    private static HttpUrl sentUrl(boolean loggedIn, Integer eventId) throws Exception {
        // Any provider method other than these five fails the test with its name, so a new
        // dependency of the interceptor shows up here.
        TrainingPlanConfigProvider provider = (TrainingPlanConfigProvider) Proxy.newProxyInstance(
                TrainingPlanConfigProvider.class.getClassLoader(), new Class[]{TrainingPlanConfigProvider.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isLoggedIn": return loggedIn;
                        case "getUserGuid": return "guid";
                        case "getDeviceGuid": return "device";
                        case "getEventId": return eventId;
                        case "getLCID": return "1043";
                        default: throw new AssertionError(method.getName());
                    }
                });
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand the request back.
        final Request[] sent = new Request[1];
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new TrainingPlanRequestInterceptor(provider))
                .addInterceptor(chain -> {
                    sent[0] = chain.request();
                    return new Response.Builder().request(sent[0]).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                            .body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build();
                })
                .build();
        // close() releases the canned response body.
        client.newCall(new Request.Builder().url("http://localhost/android/getmijnschema").build()).execute().close();
        assertEquals("application/json", sent[0].header("Accept"));
        return sent[0].url();
    }

    @Test
    public void userGuidOnlyWhenLoggedInAndEventIdOnlyWhenSet() throws Exception {
        // Logged out with no event, neither userguid nor eventId is added, while the device id and
        // lcid still are.
        HttpUrl anonymous = sentUrl(false, null);
        assertNull(anonymous.queryParameter("userguid"));
        assertNull(anonymous.queryParameter("eventId"));
        assertEquals("device", anonymous.queryParameter("uniqueDeviceId"));
        assertEquals("1043", anonymous.queryParameter("lcid"));

        HttpUrl user = sentUrl(true, 12);
        assertEquals("guid", user.queryParameter("userguid"));
        assertEquals("12", user.queryParameter("eventId"));
    }
}
