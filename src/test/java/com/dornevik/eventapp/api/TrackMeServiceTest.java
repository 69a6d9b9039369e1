/*
 * Checks how the bib claim calls of the tracking service are encoded and how a claim answer is
 * parsed, with no network: an OkHttp interceptor records each request and answers it with a fixed
 * JSON body. Each test builds a fresh Retrofit service with its own answer, then reads the
 * recorded request from the shared slot.
 */
package com.dornevik.eventapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dornevik.eventapp.api.models.BibConnectModel;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The bib claim requests as the API receives them, and the claim answer as the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackMeServiceTest {

    /**
     * One-slot array so the interceptor lambda can store the last request; a plain local would
     * have to be effectively final.
     */
    private final Request[] sent = new Request[1];

    private TrackMeService service(String answer) {
        // The interceptor never calls chain.proceed, so nothing reaches localhost; the response it
        // builds carries the given answer as a 200 JSON body.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            sent[0] = chain.request();
            return new Response.Builder().request(sent[0]).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), answer)).build();
        }).build();
        // Retrofit needs a base URL even though no call leaves the interceptor; the Gson converter
        // turns the answer into the model.
        return new Retrofit.Builder().baseUrl("http://localhost/").client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(TrackMeService.class);
    }

    @Test
    public void connectSendsBibBirthDateGpsAndEmail() throws Exception {
        BibConnectModel model = service("{\"IsOk\": true, \"RaceId\": 3, \"WaveId\": \"w1\", \"ExternalId\": \"x9\"}")
                .connectBib(42, "1234", "1980-01-31", true, "a@b.example").execute().body();

        // The claim goes as a POST with the event id in the path and bib, birth date, GPS consent
        // and email as query parameters, the boolean written as the text true.
        assertEquals("POST", sent[0].method());
        assertEquals("/event/connectbib/42", sent[0].url().encodedPath());
        assertEquals("1234", sent[0].url().queryParameter("bibTag"));
        assertEquals("1980-01-31", sent[0].url().queryParameter("birthDate"));
        assertEquals("true", sent[0].url().queryParameter("gps"));
        assertEquals("a@b.example", sent[0].url().queryParameter("email"));
        // Fields of the fixed answer come back on the parsed model.
        assertTrue(model.IsOk);
        assertEquals("x9", model.ExternalId);
    }

    @Test
    public void unconnectNamesTheClaimedRegistration() throws Exception {
        // Only the sent request matters here, so the body is not read.
        service("{\"IsOk\": true}").unconnectBib(42, "x9").execute();

        assertEquals("POST", sent[0].method());
        // The claimed registration's external id follows the event id in the path.
        assertEquals("/event/unconnectbib/42/x9", sent[0].url().encodedPath());
    }
}
