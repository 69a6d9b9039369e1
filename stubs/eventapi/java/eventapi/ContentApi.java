// Stand-in for the event API's backend host (which cannot be had here): event content, selfies, bib claims, in-app purchases, web pages.
package eventapi;

import com.google.gson.JsonObject;

import eventapi.EventApiServer.ApiError;
import eventapi.EventApiServer.Reply;
import eventapi.EventApiServer.Req;
import eventapi.EventData.Participant;
import eventapi.EventData.Poi;
import eventapi.EventData.Race;
import eventapi.EventData.Timeline;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static eventapi.EventApiServer.esc;
import static eventapi.EventApiServer.html;
import static eventapi.EventApiServer.iso;
import static eventapi.EventApiServer.obj;
import static eventapi.EventApiServer.ok;
import static eventapi.EventApiServer.refused;

/**
 * The event's configuration, news, media and races; selfie uploads and bib claims are kept in
 * memory. Bib claims are checked against the participant's bib (or family name), birth date and,
 * in mode 2, e-mail address. Purchases are never verified: no payment can be had here.
 */
final class ContentApi {
    private final EventApiServer server;
    private final EventData ev;
    private final Map<String, String[]> pages;
    private final Map<String, String> claims = new HashMap<>();
    private final List<Map<String, Object>> selfies = new ArrayList<>();
    private final Map<String, String> purchases = new HashMap<>();

    static final class Pages {
        Map<String, String[]> Pages;
    }

    ContentApi(EventApiServer server) throws java.io.IOException {
        this.server = server;
        ev = server.event;
        pages = server.read("general.json", Pages.class).Pages;
        server.on("GET", "event/configuration/(\\d+)", r -> {
            ev.check(r.intP(1));
            return new Reply(200, "application/json; charset=utf-8", ev.configurationJson);
        });
        server.on("GET", "event/(newsupdates|facebookupdates|twitterupdates)/(\\d+)", r -> {
            ev.check(r.intP(2));
            String source = r.p(1).toLowerCase().replace("updates", "");
            return items(ev.News.stream().filter(n -> n.get("Source").getAsString().equals(source)).collect(Collectors.toList()));
        });
        server.on("GET", "event/notifications/(\\d+)", r -> {
            ev.check(r.intP(1));
            return items(ev.Notifications);
        });
        server.on("GET", "event/photos/(\\d+)", r -> media(r, ev.Photos));
        server.on("GET", "event/videos/(\\d+)", r -> media(r, ev.Videos));
        server.on("GET", "event/selfieoverlays/(\\d+)", r -> media(r, ev.SelfieOverlays));
        server.on("GET", "event/races/(\\d+)", this::races);
        server.on("POST", "event/selfie/(\\d+)", this::uploadSelfie);
        server.on("GET", "event/canconnectbib/(\\d+)", r -> {
            ev.check(r.intP(1));
            return obj("IsOk", bibMode() != 0, "AreBibsAvailable", !ev.Participants.isEmpty(),
                    "FacebookShareEnabled", feature("FeatureFacebookEnabled"), "TwitterShareEnabled", feature("FeatureTwitterEnabled"));
        });
        server.on("POST", "event/connectbib/(\\d+)", this::connectBib);
        server.on("POST", "event/unconnectbib/(\\d+)/([^/]+)", this::unconnectBib);
        server.on("POST", "inapp/startpurchase", r -> {
            if (r.q("productId") == null) return refused("No product");
            String payload = UUID.randomUUID().toString();
            purchases.put(payload, r.q("productId"));
            return obj("IsOk", true, "VerificationPayload", payload);
        });
        server.on("POST", "inapp/completepurchase", r -> {
            String product = purchases.get(r.q("verificationPayload"));
            if (product == null || !product.equals(r.q("productId"))) return refused("Unknown purchase");
            return refused("The purchase of " + product + " could not be verified: no payment was received");
        });
    }

    private boolean feature(String name) {
        return ev.configuration.has(name) && ev.configuration.get(name).getAsBoolean();
    }

    private int bibMode() {
        return ev.configuration.has("FeatureBibConnectMode") ? ev.configuration.get("FeatureBibConnectMode").getAsInt() : 0;
    }

    /** Items dated up to now, newest first. */
    private static Object items(List<JsonObject> all) {
        long now = System.currentTimeMillis();
        List<JsonObject> items = all.stream().filter(n -> Instant.parse(n.get("Date").getAsString()).toEpochMilli() <= now)
                .sorted(Comparator.comparing((JsonObject n) -> Instant.parse(n.get("Date").getAsString())).reversed())
                .map(n -> {
                    JsonObject item = n.deepCopy();
                    item.remove("Source");
                    return item;
                }).collect(Collectors.toList());
        return obj("Items", items);
    }

    private Object media(Req r, List<JsonObject> items) {
        ev.check(r.intP(1));
        return obj("Items", items);
    }

    private Object races(Req r) {
        ev.check(r.intP(1));
        List<Object> races = new ArrayList<>();
        for (Race race : ev.Races) {
            List<Object> timelines = new ArrayList<>();
            for (Timeline tl : race.Timelines) timelines.add(poi(race, tl.Id, 101, 3, tl.DistanceInM, tl.Name, null));
            List<Object> pois = new ArrayList<>();
            for (Poi p : race.PointsOfInterest) pois.add(poi(race, p.Id, p.Type, p.Importance, p.DistanceInM, p.Name, p.Description));
            races.add(obj("Id", race.Id, "Name", race.Name, "DistanceInM", race.DistanceInM, "StartTimeUtc", iso(race.startMs),
                    "StartTimeLocal", DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(Instant.ofEpochMilli(race.startMs).atZone(ev.zone()).toLocalDateTime()),
                    "IsSecretCourse", race.IsSecretCourse, "PathEncoded", race.encodedPath(), "SportType", String.valueOf(race.SportType),
                    "Timelines", timelines, "PointsOfInterest", pois, "Legs", legs(race)));
        }
        return obj("Races", races);
    }

    /** A multisport race's legs with their share of the distance; none for a single-sport race. */
    private static List<Object> legs(Race race) {
        List<Object> legs = new ArrayList<>();
        if (race.Legs != null) for (EventData.Leg leg : race.Legs) legs.add(obj("Id", leg.Id, "Name", leg.Name,
                "SportType", String.valueOf(leg.SportType), "TotalDistanceInM", leg.DistanceInM,
                "DisplayPercentage", (int) Math.round(100.0 * leg.DistanceInM / race.DistanceInM)));
        return legs;
    }

    private static Object poi(Race race, int id, int type, int importance, int distance, String name, String description) {
        double[] at = race.pointAt(distance);
        return obj("Id", id, "Type", type, "Importance", importance, "DistanceFromStartInM", distance, "Name", name,
                "Description", description, "IncludeInTour", true, "Latitude", at[0], "Longitude", at[1]);
    }

    /** Keeps the uploaded picture with its capture time (multipart parts "captureTime" and "picture"). */
    private Object uploadSelfie(Req r) {
        ev.check(r.intP(1));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType == null ? "" : r.contentType);
        if (!boundary.find()) throw new ApiError(400, "A multipart upload was expected");
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String captureTime = null;
        int pictureBytes = -1;
        for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), value = part.substring(split + 4).replaceAll("\r\n$", "");
            if (head.contains("name=\"captureTime\"")) captureTime = value;
            if (head.contains("name=\"picture\"")) pictureBytes = value.length();
        }
        if (pictureBytes <= 0) return refused("No picture in the upload");
        selfies.add(obj("User", r.user(), "CaptureTime", captureTime, "Bytes", pictureBytes));
        return ok("Selfie " + selfies.size() + " stored (" + pictureBytes + " bytes)");
    }

    // ---- bib claims (status codes as BibConnectModel reads them)

    private Object connectBib(Req r) {
        if (r.user() == null) return claim(1, "Log in to claim a bib");
        if (r.intP(1) != ev.EventId || bibMode() == 0) return claim(2, "Bibs of this event cannot be claimed");
        String bib = r.q("bibTag"), birthDate = r.q("birthDate"), email = r.q("email");
        if (bib == null || bib.trim().isEmpty()) return claim(3, "Enter your bib number or family name");
        if (birthDate == null || birthDate.isEmpty()) return claim(4, "Enter your date of birth");
        List<Participant> matches = ev.Participants.stream()
                .filter(p -> (p.Bib.equalsIgnoreCase(bib.trim()) || p.FamilyName.equalsIgnoreCase(bib.trim())) && p.BirthDate.equals(birthDate)
                        && (bibMode() != 2 || p.Email.equalsIgnoreCase(email)))
                .collect(Collectors.toList());
        if (matches.isEmpty()) return claim(5, "No participant matches these details");
        if (matches.size() > 1) return claim(6, "More than one participant matches: enter your bib number");
        Participant p = matches.get(0);
        String owner = claims.get(p.ExternalId);
        if (owner != null && !owner.equals(r.user())) return claim(7, "This bib has been claimed already");
        claims.put(p.ExternalId, r.user());
        return obj("IsOk", true, "Message", "Bib " + p.Bib + " is yours, " + p.GivenName + (r.q("gps") != null && r.q("gps").equals("true") ? " (GPS sharing on)" : ""),
                "RaceId", p.RaceId, "ExternalId", p.ExternalId, "WaveId", p.Wave);
    }

    private static Object claim(int status, String message) {
        return obj("IsOk", false, "Message", message, "Status", status);
    }

    private Object unconnectBib(Req r) {
        ev.check(r.intP(1));
        String owner = claims.get(r.p(2));
        if (owner == null || !owner.equals(r.user())) return refused("You have not claimed this bib");
        claims.remove(r.p(2));
        return ok("Bib given back");
    }

    // ---- web pages

    Reply webPage(Req r) {
        String path = r.path.length() > 1 && r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
        String[] page = pages.get(path);
        if (page != null) return html(200, page[0], "<p>" + esc(page[1]) + "</p>");
        String event = ev.WebBaseUrl.replaceFirst("^https?://[^/]+", "");
        Matcher m = Pattern.compile(Pattern.quote(event) + "/(news|elite|photos)(?:/([^/]+))?").matcher(path);
        if (path.equals(event + "/results")) return resultsPage();
        if (m.matches() && m.group(1).equals("news") && m.group(2) != null && m.group(2).matches("\\d+")) {
            int n = Integer.parseInt(m.group(2));
            if (n >= 1 && n <= ev.News.size()) {
                JsonObject item = ev.News.get(n - 1);
                return html(200, item.get("Title").getAsString(), "<p>" + esc(item.get("Summary").getAsString()) + "</p>");
            }
        }
        if (m.matches() && !m.group(1).equals("news")) {
            StringBuilder out = new StringBuilder();
            for (Participant p : ev.Participants) {
                if (m.group(2) != null ? !p.ExternalId.equalsIgnoreCase(m.group(2)) : p.BioUrl == null) continue;
                out.append("<h2>").append(esc(p.GivenName + " " + p.FamilyName)).append(" (").append(esc(p.Bib)).append(")</h2>");
                if (m.group(1).equals("elite")) out.append("<p>").append(esc(p.Description)).append("</p>");
                else for (Object photo : (List<?>) server.live.photos(p, System.currentTimeMillis()).get("Photos"))
                    out.append("<img src=\"").append(esc((String) ((Map<?, ?>) photo).get("PhotoUrl"))).append("\">");
            }
            if (out.length() > 0) return html(200, m.group(1).equals("elite") ? "Elite field" : "Your photos", out.toString());
        }
        Reply runs = server.backend.runsPage(path, r.q("userGuid"));
        return runs != null ? runs : html(404, "Page not found", "<p>" + esc(path) + "</p>");
    }

    private Reply resultsPage() {
        long now = System.currentTimeMillis();
        StringBuilder out = new StringBuilder();
        for (Race race : ev.Races) {
            out.append("<h2 id=\"race-").append(race.Id).append("\">").append(esc(race.Name)).append("</h2><table>");
            for (Map<String, Object> row : server.live.raceResults(race, ev.Participants, now, Integer.MAX_VALUE)) {
                Map<?, ?> reg = (Map<?, ?>) row.get("Registration");
                Object position = row.get("OverallPosition");
                out.append("<tr id=\"").append(reg.get("ExternalId")).append("\"><td>").append(position.equals(0) ? "-" : position)
                        .append("</td><td>").append(reg.get("Bibtag")).append("</td><td>").append(esc((String) reg.get("DisplayName")))
                        .append("</td><td>").append(row.get("DisplayTime") != null ? row.get("DisplayTime") : new String[]{"", "DQ", "DNS", "DNF"}[Integer.parseInt((String) row.get("Validity"))]).append("</td></tr>");
            }
            out.append("</table>");
        }
        return html(200, ev.Name + " results", out.toString());
    }
}
