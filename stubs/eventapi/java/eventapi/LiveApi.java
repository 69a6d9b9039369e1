// Stand-in for the event API's live host (which cannot be had here): participants, follows, positions, results, leaderboards, live ranking, photos, videos.
package eventapi;

import com.google.gson.JsonObject;

import eventapi.EventApiServer.ApiError;
import eventapi.EventApiServer.Req;
import eventapi.EventData.Leaderboard;
import eventapi.EventData.Participant;
import eventapi.EventData.Race;
import eventapi.EventData.Timeline;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static eventapi.EventApiServer.iso;
import static eventapi.EventApiServer.obj;
import static eventapi.EventApiServer.ok;
import static eventapi.EventApiServer.refused;

/**
 * Everything is computed at the time of the request (or at the t a position request names) from
 * the race start, the course and each runner's pace. Follows are kept per user (userguid).
 */
final class LiveApi {
    private static final String[] GROUPS = {"overall", "gender", "category", "custom"};
    private static final String[] SUMMARY_KEYS = {"o", "g", "c", "cust"};

    private final EventData ev;
    private final Map<String, Map<String, JsonObject>> follows = new HashMap<>();
    private final Map<String, JsonObject> postedPositions = new LinkedHashMap<>();

    LiveApi(EventApiServer server) {
        ev = server.event;
        server.on("GET", "api/v1/participants/(\\d+)", r -> registrations(r, search(r.q("q"))));
        server.on("GET", "api/v1/participants/(\\d+)/get", r -> registrations(r, byExternalIds(r.qs("id"))));
        server.on("GET", "api/v1/participants/(\\d+)/withbio", r -> registrations(r,
                ev.Participants.stream().filter(p -> p.BioUrl != null).collect(Collectors.toList())));
        server.on("POST", "api/v1/participants/(\\d+)/follow/([^/]+)", this::follow);
        server.on("POST", "api/v1/participants/(\\d+)/unfollow/([^/]+)", this::unfollow);
        server.on("GET", "api/v1/event/(\\d+)/registration/([^/]+)/followstatus", this::followStatus);
        server.on("GET", "api/v1/event/(\\d+)/registration/([^/]+)/photos", r -> photos(participant(r), System.currentTimeMillis()));
        server.on("GET", "api/v1/position/(\\d+)", this::positions);
        server.on("POST", "api/v1/position/(\\d+)", this::postPosition);
        server.on("GET", "api/v1/position/(\\d+)/([^/]+)/liveranking", this::liveRanking);
        server.on("GET", "api/v1/event/(\\d+)/status", r -> {
            ev.check(r.intP(1));
            return status(System.currentTimeMillis());
        });
        server.on("GET", "api/v1/results/(\\d+)/overall", this::overallResults);
        server.on("GET", "api/v1/results/(\\d+)/search", this::searchResults);
        server.on("GET", "api/v1/results/(\\d+)/find/bibs", r -> personalResults(r, ev.Participants.stream()
                .filter(p -> r.qs("bibs").contains(p.Bib)).collect(Collectors.toList())));
        server.on("GET", "api/v1/results/(\\d+)/find/externalIds", r -> personalResults(r, byExternalIds(r.qs("id"))));
        server.on("GET", "api/v1/leaderboard/list/(\\d+)", this::leaderboardList);
        server.on("GET", "api/v1/leaderboard/merged/(\\d+)/definition/(\\d+)", this::leaderboard);
    }

    // ---- participants and follows

    /** "chip:X" and "id:X" find one runner; other text matches a bib, or names holding every word. */
    List<Participant> search(String query) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return new ArrayList<>();
        if (q.startsWith("chip:")) return ev.Participants.stream().filter(p -> p.Chip.equalsIgnoreCase(q.substring(5).trim())).collect(Collectors.toList());
        if (q.startsWith("id:")) return ev.Participants.stream().filter(p -> p.ExternalId.equalsIgnoreCase(q.substring(3).trim())).collect(Collectors.toList());
        String[] words = q.split("\\s+");
        return ev.Participants.stream().filter(p -> {
            if (p.Bib.equalsIgnoreCase(q)) return true;
            String name = (p.GivenName + " " + p.FamilyName).toLowerCase(Locale.ROOT);
            for (String word : words) if (!name.contains(word)) return false;
            return true;
        }).collect(Collectors.toList());
    }

    private List<Participant> byExternalIds(List<String> ids) {
        return ev.Participants.stream().filter(p -> ids.stream().anyMatch(p.ExternalId::equalsIgnoreCase)).collect(Collectors.toList());
    }

    private Object registrations(Req r, List<Participant> found) {
        ev.check(r.intP(1));
        long now = System.currentTimeMillis();
        return obj("Registrations", found.stream().map(p -> ev.registration(p, now)).collect(Collectors.toList()),
                "RegistrationsAvailable", !ev.Participants.isEmpty());
    }

    private Participant participant(Req r) {
        ev.check(r.intP(1));
        Participant p = ev.byExternalId(r.p(2));
        if (p == null) throw new ApiError(404, "No participant " + r.p(2));
        return p;
    }

    private Object follow(Req r) {
        Participant p = participant(r);
        if (r.user() == null) return refused("Log in to follow participants");
        JsonObject request = r.body.length == 0 ? new JsonObject() : r.jsonObject();
        follows.computeIfAbsent(r.user(), u -> new LinkedHashMap<>()).put(p.ExternalId, request);
        return ok("You follow " + p.GivenName + " " + p.FamilyName);
    }

    private Object unfollow(Req r) {
        Participant p = participant(r);
        Map<String, JsonObject> mine = follows.get(r.user());
        if (mine == null || mine.remove(p.ExternalId) == null) return refused("You do not follow " + p.GivenName + " " + p.FamilyName);
        return ok("You no longer follow " + p.GivenName + " " + p.FamilyName);
    }

    /** Whether the user's follow of this runner shares on Facebook and Twitter. */
    private Object followStatus(Req r) {
        Participant p = participant(r);
        JsonObject request = follows.getOrDefault(r.user(), new HashMap<>()).get(p.ExternalId);
        return obj("FacebookEnabled", request != null && flag(request, "ShareFacebookPost"),
                "TwitterEnabled", request != null && flag(request, "ShareTwitterUpdate"));
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    // ---- positions

    private Object positions(Req r) {
        ev.check(r.intP(1));
        long time = r.q("t") == null ? System.currentTimeMillis() : Instant.parse(r.q("t")).toEpochMilli();
        Map<String, Object> answer = status(time);
        answer.put("LiveRacePositions", r.qs("cc").stream().map(cc -> position(cc, time)).collect(Collectors.toList()));
        return answer;
    }

    private Map<String, Object> status(long time) {
        boolean video = ev.LiveVideo != null && ev.LiveVideo.contains(time);
        return obj("status", ev.statusAt(time), "hasVideo", video, "videoUrl", video ? ev.LiveVideo.Url : null);
    }

    Map<String, Object> position(String chip, long time) {
        Participant p = ev.byChip(chip);
        if (p == null) return obj("cc", chip, "ts", time, "updated", false, "found", false);
        Race race = p.race;
        double elapsed = Math.max(0, (time - p.startMs()) / 1000.0);
        double distance = time < p.startMs() ? 0 : p.distanceAt(elapsed);
        String state;
        if (time < p.startMs()) state = "1";
        else if (p.is("DNS")) state = "5";
        else if (p.finished(time)) state = p.is("DQ") ? "6" : "3";
        else if (p.is("DNF") && distance >= p.StopAtM) state = "4";
        else state = "2";
        boolean running = state.equals("2");
        double timeFromStart = state.equals("3") || state.equals("6") ? p.finishS() : running || state.equals("4") ? Math.min(elapsed, p.chipTimeAt(distance)) : 0;
        Timeline last = p.lastPassed(time);
        double[] point = race.pointAt(distance);
        double sinceLast = last == null ? distance : distance - last.DistanceInM;
        boolean willFinish = !p.is("DNS") && !p.is("DNF");

        Map<String, Object> pos = obj("state", state, "t", (int) Math.round(timeFromStart), "st", iso(p.startMs()),
                "d", (int) Math.round(distance), "rank", last == null ? 0 : ev.passedAt(race, last, time, q -> true).indexOf(p) + 1,
                "spd", running ? 3600 / p.paceAt(distance) : 0.0, "alt", 0, "lat", point[0], "lng", point[1],
                "am", running ? (int) Math.round(sinceLast * 0.02) : 0,
                "as", running ? (int) Math.round((p.finishS() - elapsed) * 0.01) : 0,
                "ft", willFinish ? iso(p.passingMs(race.finish())) : null, "fs", willFinish ? (int) Math.round(p.finishS()) : 0);
        // Once the runner's own app has posted a fix taken by then, the latest one places the runner.
        JsonObject posted = postedPositions.get(p.ExternalId);
        if (posted != null && OffsetDateTime.parse(posted.get("Date").getAsString()).toInstant().toEpochMilli() <= time) {
            pos.put("lat", posted.get("Lat").getAsDouble());
            pos.put("lng", posted.get("Lon").getAsDouble());
        }
        List<Object> splits = new ArrayList<>();
        for (Timeline tl : race.timingPoints()) {
            boolean passed = p.passed(tl, time);
            int at = (int) Math.round(p.chipTimeAt(tl.DistanceInM));
            boolean reachable = willFinish || tl.DistanceInM <= p.reach();
            int leg = race.legAt(tl.DistanceInM), inLeg = race.Legs == null ? at : at - (int) Math.round(p.chipTimeAt(race.legStartM(leg)));
            splits.add(obj("Name", tl.Name, "Passed", passed, "LegId", race.Legs == null ? null : race.Legs.get(leg).Id,
                    "Status", passed ? null : reachable ? "Expected " + localTime(p.passingMs(tl)) : p.is("DNS") ? "Did not start" : "Did not finish",
                    "TimeFromStartInS", passed ? at : 0, "legTimeFromStartInS", passed ? inLeg : 0, "EstimatedTimeInS", at,
                    "DistanceFromStartInM", tl.DistanceInM, "Speed", tl.DistanceInM * 3.6 / at,
                    "TimeOfPassingInUtc", passed ? iso(p.passingMs(tl)) : null,
                    "EstimatedTimeOfPassingUtc", reachable ? iso(p.passingMs(tl)) : null));
        }
        // A multisport race: how far the runner is in each leg.
        List<Object> legs = race.Legs == null ? null : new ArrayList<>();
        for (int i = 0; legs != null && i < race.Legs.size(); i++) {
            int from = race.legStartM(i), length = race.Legs.get(i).DistanceInM;
            double in = Math.max(0, Math.min(distance - from, length));
            legs.add(obj("id", race.Legs.get(i).Id, "currentDistanceInM", (int) Math.round(in),
                    "durationInS", (int) Math.round(p.chipTimeAt(from + in) - p.chipTimeAt(from)),
                    "percentageCompleted", (int) (100 * in / length), "passed", in >= length));
        }
        Timeline finish = race.finish();
        return obj("eid", ev.EventId, "rid", race.Id, "cc", p.Chip, "legs", legs,
                "photourl", finish.Camera && p.finished(time) ? ev.media("photo-" + p.ExternalId + "-" + finish.Id) : null,
                "pos", pos, "lr", last == null ? null : rankSummary(p, last, time), "ts", time, "updated", true, "found", true,
                "splits", splits);
    }

    private String localTime(long epochMillis) {
        return DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochMilli(epochMillis).atZone(ev.zone()));
    }

    /** Keeps the last position the app posted for a runner (RegId) or user. */
    private Object postPosition(Req r) {
        ev.check(r.intP(1));
        JsonObject position = r.jsonObject();
        String who = position.has("RegId") && !position.get("RegId").isJsonNull() ? position.get("RegId").getAsString()
                : position.has("User") && !position.get("User").isJsonNull() ? position.get("User").getAsString() : r.user();
        if (who == null) return refused("A position needs a RegId or a user");
        postedPositions.put(who, position);
        return ok("Position of " + who + " kept");
    }

    // ---- live ranking

    private Map<String, Object> rankSummary(Participant p, Timeline tl, long time) {
        Map<String, Object> summary = obj("tid", tl.Id);
        for (int i = 0; i < GROUPS.length; i++) {
            if (GROUPS[i].equals("custom") && p.CustomRanking == null) continue;
            List<Participant> ranked = ev.passedAt(p.race, tl, time, EventData.group(p, GROUPS[i]));
            summary.put(SUMMARY_KEYS[i], obj("t", ranked.size(), "r", ranked.indexOf(p) + 1));
        }
        return summary;
    }

    private Object liveRanking(Req r) {
        ev.check(r.intP(1));
        Participant p = ev.byChip(r.p(2));
        if (p == null) throw new ApiError(404, "No participant with chip " + r.p(2));
        long now = System.currentTimeMillis();
        List<Object> perTimeline = new ArrayList<>();
        for (Timeline tl : p.race.timingPoints()) if (p.passed(tl, now)) perTimeline.add(rankSummary(p, tl, now));
        Timeline last = p.lastPassed(now);
        Map<String, Object> answer = obj("PerTimeline", perTimeline);
        String[] keys = {"EntriesOverall", "EntriesGender", "EntriesCategory", "EntriesCustom"};
        for (int i = 0; i < GROUPS.length; i++) {
            if (last == null || (GROUPS[i].equals("custom") && p.CustomRanking == null)) continue;
            answer.put(keys[i], neighbours(p, last, now, EventData.group(p, GROUPS[i])));
        }
        return answer;
    }

    /** The runners ranked around p (two ahead, two behind) at a timeline, with their gap to p. */
    private List<Object> neighbours(Participant p, Timeline tl, long time, Predicate<Participant> group) {
        List<Participant> ranked = ev.passedAt(p.race, tl, time, group);
        int at = ranked.indexOf(p);
        List<Object> rows = new ArrayList<>();
        for (int i = Math.max(0, at - 2); i < Math.min(ranked.size(), at + 3); i++) {
            Participant q = ranked.get(i);
            rows.add(obj("Rank", i + 1, "Registration", ev.registration(q, time), "TimeInS", Math.round(q.chipTimeAt(tl.DistanceInM)),
                    "DeltaInS", (double) Math.round(q.chipTimeAt(tl.DistanceInM) - p.chipTimeAt(tl.DistanceInM))));
        }
        return rows;
    }

    // ---- results

    /** Finishers of the race with a valid result at the time, fastest first. */
    private List<Participant> ranked(Race race, long time, Predicate<Participant> group) {
        return ev.Participants.stream().filter(q -> q.race == race && group.test(q) && q.finished(time) && !q.is("DQ"))
                .sorted(Comparator.comparingDouble(Participant::finishS)).collect(Collectors.toList());
    }

    /** Seconds a clip runs before and after the runner passes the camera. */
    static final int CLIP_LEAD_S = 10;

    Map<String, Object> result(Participant p, long time) {
        boolean valid = p.finished(time) && !p.is("DQ");
        int chip = (int) Math.round(p.finishS());
        List<Object> splits = new ArrayList<>();
        int previousM = 0, previousS = 0;
        for (Timeline tl : p.race.timingPoints()) {
            if (!p.passed(tl, time)) break;
            int at = (int) Math.round(p.chipTimeAt(tl.DistanceInM));
            double paceS = (at - previousS) * 1000.0 / (tl.DistanceInM - previousM);
            splits.add(obj("LegId", p.race.Legs == null ? 0 : p.race.Legs.get(p.race.legAt(tl.DistanceInM)).Id, "Name", tl.Name, "DistanceInM", tl.DistanceInM, "TimeInS", at,
                    "SpeedInKmH", 3600 / paceS, "Pace", clock(Math.round(paceS))));
            previousM = tl.DistanceInM;
            previousS = at;
        }
        // A multisport race: each leg the runner has completed.
        List<Object> legs = new ArrayList<>();
        for (int i = 0; p.race.Legs != null && i < p.race.Legs.size(); i++) {
            EventData.Leg leg = p.race.Legs.get(i);
            int from = p.race.legStartM(i), to = from + leg.DistanceInM;
            if (p.is("DNS") || p.distanceAt((time - p.startMs()) / 1000.0) < to) break;
            int duration = (int) Math.round(p.chipTimeAt(to) - p.chipTimeAt(from));
            legs.add(obj("Id", leg.Id, "Name", leg.Name, "DistanceInM", leg.DistanceInM, "DurationInS", duration,
                    "SpeedInKmH", leg.DistanceInM * 3.6 / duration, "Pace", clock(Math.round(duration * 1000.0 / leg.DistanceInM)),
                    "SportType", String.valueOf(leg.SportType)));
        }
        String validity = p.is("DQ") ? "1" : p.is("DNS") ? "2" : p.is("DNF") ? "3" : "0";
        return obj("Chipcode", p.Chip, "RaceId", p.RaceId, "ResultUrl", ev.WebBaseUrl + "/results#" + p.ExternalId,
                "Registration", ev.registration(p, time),
                "OverallPosition", valid ? ranked(p.race, time, q -> true).indexOf(p) + 1 : 0,
                "GenderPosition", valid ? ranked(p.race, time, EventData.group(p, "gender")).indexOf(p) + 1 : null,
                "CategoryPosition", valid ? ranked(p.race, time, EventData.group(p, "category")).indexOf(p) + 1 : null,
                "GunTimeInS", p.finished(time) ? chip + p.StartDelayS : 0, "ChipTimeInS", p.finished(time) ? chip : 0,
                "DisplayTime", p.finished(time) ? clock(chip) : null,
                "SpeedInKmH", p.finished(time) ? p.race.DistanceInM * 3.6 / chip : 0.0, "Validity", validity,
                "Photos", photos(p, time), "Video", video(p, time), "Splits", splits, "Legs", legs,
                "DetailsLoaded", true,
                "ExternalPhotoUrl", ev.WebBaseUrl + "/photos/" + p.ExternalId);
    }

    /** A race's results at the time: ranked finishers first, then the rest; at most max rows. */
    List<Map<String, Object>> raceResults(Race race, List<Participant> among, long time, int max) {
        List<Map<String, Object>> rows = among.stream().filter(p -> p.race == race && p.hasResult(time))
                .map(p -> result(p, time)).collect(Collectors.toList());
        rows.sort(Comparator.comparingInt(row -> {
            int position = (Integer) row.get("OverallPosition");
            return position == 0 ? Integer.MAX_VALUE : position;
        }));
        return rows.subList(0, Math.min(max, rows.size()));
    }

    private List<Object> perRace(List<Participant> among, long time, int max) {
        List<Object> races = new ArrayList<>();
        for (Race race : ev.Races) {
            List<Map<String, Object>> rows = raceResults(race, among, time, max);
            if (rows.isEmpty()) continue;
            races.add(obj("RaceId", race.Id, "Name", race.Name, "ResultsUrl", ev.WebBaseUrl + "/results#race-" + race.Id,
                    "TotalResults", (int) ev.Participants.stream().filter(p -> p.race == race).count(), "Results", rows));
        }
        return races;
    }

    private Object overallResults(Req r) {
        ev.check(r.intP(1));
        return obj("RaceResults", perRace(ev.Participants, System.currentTimeMillis(), 10), "ResultsUrl", ev.WebBaseUrl + "/results");
    }

    private Object searchResults(Req r) {
        ev.check(r.intP(1));
        List<Object> races = perRace(search(r.q("q")), System.currentTimeMillis(), Integer.MAX_VALUE);
        // No match is an error answer: the app says "no results" only from a failed search.
        if (races.isEmpty()) throw new ApiError(404, "No results for " + r.q("q"));
        return obj("RaceResults", races);
    }

    private Object personalResults(Req r, List<Participant> found) {
        ev.check(r.intP(1));
        long now = System.currentTimeMillis();
        return obj("Results", found.stream().filter(p -> p.hasResult(now)).map(p -> result(p, now)).collect(Collectors.toList()));
    }

    Map<String, Object> photos(Participant p, long time) {
        List<Object> photos = new ArrayList<>();
        for (Timeline tl : p.race.timingPoints()) {
            if (!tl.Camera || !p.passed(tl, time)) continue;
            double[] point = p.race.pointAt(tl.DistanceInM);
            String url = ev.media("photo-" + p.ExternalId + "-" + tl.Id);
            photos.add(obj("TimelineName", tl.Name, "Timestamp", iso(p.passingMs(tl)), "DistanceFromStartInM", tl.DistanceInM,
                    "PhotoUrl", url, "ThumbnailUrl", url, "Width", 320, "Height", 200, "DeviceName", "Camera " + tl.Name,
                    "Latitude", point[0], "Longitude", point[1]));
        }
        return obj("ExternalId", p.ExternalId, "AvailabilityStatus", p.PhotosUnlocked ? "Available" : "Locked", "Photos", photos);
    }

    /** The runner's clips: one per camera passed, starting CLIP_LEAD_S before the passing; none (null) without a passing. */
    private Map<String, Object> video(Participant p, long time) {
        List<Object> clips = new ArrayList<>();
        for (Timeline tl : p.race.timingPoints()) {
            if (!tl.Camera || !p.passed(tl, time)) continue;
            clips.add(obj("TimelineName", tl.Name, "Timestamp", iso(p.passingMs(tl) - CLIP_LEAD_S * 1000L), "CountdownToS", CLIP_LEAD_S,
                    "DurationInS", 2 * CLIP_LEAD_S, "DistanceFromStartInM", tl.DistanceInM,
                    "Caption", tl.Name + " " + clock(Math.round(p.chipTimeAt(tl.DistanceInM))),
                    "StreamUrl", ev.MediaBaseUrl + "video-" + p.ExternalId + "-" + tl.Id + ".ism/manifest", "DeviceName", "Camera " + tl.Name));
        }
        if (clips.isEmpty()) return null;
        return obj("ExternalId", p.ExternalId, "AvailabilityStatus", p.PhotosUnlocked ? "Available" : "Locked",
                "VideoDurationInS", 2 * CLIP_LEAD_S * clips.size(), "Clips", clips, "PosterImageUrl", ev.media("video-" + p.ExternalId));
    }

    // ---- leaderboards

    private Object leaderboardList(Req r) {
        ev.check(r.intP(1));
        return obj("Definitions", ev.Leaderboards.stream().map(l -> obj("Id", l.Id, "Name", l.Name, "IsLive", l.IsLive)).collect(Collectors.toList()));
    }

    private Object leaderboard(Req r) {
        ev.check(r.intP(1));
        Leaderboard board = ev.Leaderboards.stream().filter(l -> l.Id == Long.parseLong(r.p(2))).findFirst()
                .orElseThrow(() -> new ApiError(404, "No leaderboard " + r.p(2)));
        Race race = ev.race(board.RaceId);
        long now = System.currentTimeMillis();
        Predicate<Participant> gender = q -> board.Gender == null || q.IsMale == board.Gender.equals("M");
        List<Object> timelines = new ArrayList<>();
        // Grouped per timeline: one list, every runner at the last point passed, furthest first.
        boolean grouped = board.DisplayMode == 1;
        for (Timeline tl : grouped ? Collections.singletonList(race.finish()) : race.timingPoints()) {
            List<Participant> ranked = !grouped ? ev.passedAt(race, tl, now, gender) : ev.Participants.stream()
                    .filter(q -> q.race == race && gender.test(q) && q.lastPassed(now) != null)
                    .sorted(Comparator.comparingInt((Participant q) -> -q.lastPassed(now).DistanceInM)
                            .thenComparingDouble(q -> q.chipTimeAt(q.lastPassed(now).DistanceInM))).collect(Collectors.toList());
            List<Object> positions = new ArrayList<>();
            for (int i = 0; i < Math.min(10, ranked.size()); i++) {
                Participant q = ranked.get(i);
                Timeline point = grouped ? q.lastPassed(now) : tl;
                double at = Math.round(q.chipTimeAt(point.DistanceInM));
                positions.add(obj("ChipCode", q.Chip, "Registration", ev.registration(q, now), "Rank", i + 1, "TimeInS", at,
                        "DiffInS", at - Math.round(ev.passedAt(race, point, now, gender).get(0).chipTimeAt(point.DistanceInM)),
                        "PassingTime", iso(q.passingMs(point)), "NotYetPassed", false, "LastTimelineName", q.lastPassed(now).Name));
            }
            timelines.add(obj("Name", tl.Name, "DistanceFromStartInMeters", tl.DistanceInM, "Positions", positions));
        }
        return obj("Leaderboard", obj("EventId", ev.EventId, "EventName", ev.Name, "DisplayMode", board.DisplayMode,
                "Races", new Object[]{obj("TotalDistanceInM", race.DistanceInM, "Timelines", timelines)}));
    }

    static String clock(long seconds) {
        return seconds >= 3600 ? String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
