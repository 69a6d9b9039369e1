package nl.sybelix.common.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.joda.time.format.ISODateTimeFormat;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Dates as ISO-8601 text. Writes "2017-01-12T18:21:34.123+01:00" in the device's zone. Reads
 * that form with or without millis, with "Z", an offset or no zone (then the device's zone), and
 * a date alone ("2017-01-12", midnight), and the .NET form "/Date(ms)/".
 */
public class ISODateSerializer implements JsonSerializer<Date>, JsonDeserializer<Date> {

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(ISODateTimeFormat.dateTime().print(src.getTime()));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The event configuration answer is also the config cache that GsonHelper reads, so its dates are
        // "/Date(ms)/" ones; ConfigApi reads that answer through this client too.
        if (json.getAsString().startsWith("/Date(")) {
            return new Date(Long.parseLong(json.getAsString().replaceAll("[^0-9]", "")));
        }
        try {
            return ISODateTimeFormat.dateTimeParser().parseDateTime(json.getAsString()).toDate();
        } catch (IllegalArgumentException e) {
            throw new JsonParseException("Not an ISO-8601 date: " + json, e);
        }
    }
}
