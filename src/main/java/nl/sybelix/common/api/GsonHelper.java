/*
 * Builds Gson instances whose Date fields use the "/Date(milliseconds)/" string form. Each
 * createGson call creates a new Gson.
 */
package nl.sybelix.common.api;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

/**
 * Gson helper creates the gson type adapters needed
 */
public class GsonHelper {

    public Gson createGson() {
        GsonBuilder builder = getDefaultBuilder();
        return builder.create();
    }

    public GsonBuilder getDefaultBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Returned unbuilt, so callers can add their own settings before calling create.
        gsonBuilder.registerTypeAdapter(Date.class, new NetDateTimeAdapter());
        return gsonBuilder;
    }

    class NetDateTimeAdapter extends TypeAdapter<Date> {

        @Override
        public Date read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String epochString = in.nextString();
            // Every non-digit is dropped, so "/Date(1234)/" becomes "1234" and parses as 1234 ms
            // after the epoch. A string with no digits, or with too many for a long, gives null.
            epochString = epochString.replaceAll("[^0-9]","");
            if(TextUtils.isEmpty(epochString)) {
                return null;
            }
            try {
                return new Date(Long.parseLong(epochString));
            } catch (NumberFormatException e) {
            }
            return null;
        }

        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            String dateString;
            if(value == null) {
                Log.e("GsonHelper", "Date value in write(...) is null");
                // A null Date is written as the string "null", not as JSON null, and is logged.
                dateString = "null";
            } else {
                dateString = "/Date(" + value.getTime() + ")/";
            }
            out.value(dateString);
        }
    }
}
