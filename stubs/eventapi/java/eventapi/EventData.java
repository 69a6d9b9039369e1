// Stand-in for the event API (which cannot be had here): its made-up event and the race timing computed from it.
package eventapi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static eventapi.EventApiServer.iso;
import static eventapi.EventApiServer.obj;

/**
 * The event of data/event_4242.json with its configuration (data/event_configuration_4242.json).
 * A participant runs the first half of the race at PaceSPerKm and the second half at
 * PaceLateSPerKm (in a race with Legs, each leg at its LegPacesSPerKm), from the race start plus
 * StartDelayS; Status DNS, DNF (stops at StopAtM) or DQ.
 */
final class EventData {
    int EventId;
    String Name;
    String TimeZone;
    String MediaBaseUrl;
    String WebBaseUrl;
    List<Race> Races;
    List<Participant> Participants;
    List<JsonObject> News;
    List<JsonObject> Notifications;
    List<JsonObject> Photos;
    List<JsonObject> Videos;
    List<JsonObject> SelfieOverlays;
    List<Leaderboard> Leaderboards;
    List<Window> StatusMessages;
    Window LiveVideo;

    transient byte[] configurationJson;
    transient JsonObject configuration;

    static EventData load(EventApiServer server) throws IOException {
        EventData data = server.read("event_4242.json", EventData.class);
        data.configurationJson = Files.readAllBytes(server.dataDir.resolve("event_configuration_" + data.EventId + ".json"));
        data.configuration = new JsonParser().parse(new String(data.configurationJson, StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("Configuration");
        for (Race race : data.Races) race.init();
        for (Participant p : data.Participants) p.race = data.race(p.RaceId);
        return data;
    }

    void check(int eventId) {
        if (eventId != EventId) throw new EventApiServer.ApiError(404, "Unknown event " + eventId);
    }

    ZoneId zone() {
        return ZoneId.of(TimeZone);
    }

    Race race(int raceId) {
        for (Race race : Races) if (race.Id == raceId) return race;
        throw new EventApiServer.ApiError(404, "Unknown race " + raceId);
    }

    Participant byExternalId(String externalId) {
        for (Participant p : Participants) if (p.ExternalId.equalsIgnoreCase(externalId)) return p;
        return null;
    }

    Participant byChip(String chip) {
        for (Participant p : Participants) if (p.Chip.equalsIgnoreCase(chip)) return p;
        return null;
    }

    String statusAt(long time) {
        for (Window w : StatusMessages) if (w.contains(time)) return w.Text;
        return null;
    }

    String media(String name) {
        return MediaBaseUrl + name + ".png";
    }

    /** Runners of the participant's race in the group who passed the timeline at time t, fastest first. */
    List<Participant> passedAt(Race race, Timeline timeline, long time, Predicate<Participant> group) {
        return Participants.stream()
                .filter(q -> q.race == race && group.test(q) && q.passed(timeline, time))
                .sorted(Comparator.comparingDouble((Participant q) -> q.chipTimeAt(timeline.DistanceInM)).thenComparing(q -> q.Bib))
                .collect(Collectors.toList());
    }

    /** The groups a runner is ranked in: overall, gender, category, custom. */
    static Predicate<Participant> group(Participant p, String kind) {
        switch (kind) {
            case "gender": return q -> q.IsMale == p.IsMale;
            case "category": return q -> q.category().equals(p.category());
            case "custom": return q -> p.CustomRanking != null && p.CustomRanking.equals(q.CustomRanking);
            default: return q -> true;
        }
    }

    Map<String, Object> registration(Participant p, long now) {
        boolean finished = p.finished(now);
        return obj("Bibtag", p.Bib, "Chipcode", p.Chip, "DisplayName", p.GivenName + " " + p.FamilyName,
                "GivenName", p.GivenName, "FamilyName", p.FamilyName, "Initials", p.GivenName.charAt(0) + ".",
                "ProfilePictureUrl", media("runner-" + p.ExternalId), "City", p.City, "Country", p.Country,
                "CountryCode", p.CountryCode, "IsMale", p.IsMale, "Age", p.age(), "CustomRanking", p.CustomRanking,
                "CategoryInRace", p.category(), "Description", p.Description,
                "ExpectedFinishTimeInS", (double) Math.round(p.finishS()),
                "OfficialFinishTimeInS", finished && !p.is("DQ") ? (double) Math.round(p.finishS()) : null,
                "UnofficialFinishTimeInS", finished ? (double) Math.round(p.finishS()) : null,
                "ExternalId", p.ExternalId, "RaceId", p.RaceId, "EventId", EventId, "AthleteBioUrl", p.BioUrl,
                "StartTime", iso(p.startMs()));
    }

    static final class Window {
        String Text;
        String Url;
        String FromUtc;
        String TillUtc;

        boolean contains(long time) {
            return time >= Instant.parse(FromUtc).toEpochMilli() && time < Instant.parse(TillUtc).toEpochMilli();
        }
    }

    static final class Leaderboard {
        long Id;
        String Name;
        int RaceId;
        String Gender;
        boolean IsLive;
        int DisplayMode;
    }

    static final class Timeline {
        int Id;
        String Name;
        int DistanceInM;
        boolean Camera;
    }

    static final class Poi {
        int Id;
        int Type;
        int Importance;
        int DistanceInM;
        String Name;
        String Description;
    }

    /** A part of a multisport race, in course order. */
    static final class Leg {
        int Id;
        String Name;
        int SportType;
        int DistanceInM;
    }

    static final class Race {
        int Id;
        String Name;
        int DistanceInM;
        String StartTimeUtc;
        int SportType;
        boolean IsSecretCourse;
        double[][] Course;
        List<Timeline> Timelines;
        List<Poi> PointsOfInterest;
        List<Leg> Legs;

        transient long startMs;
        private transient double[] cumulative;

        void init() {
            startMs = Instant.parse(StartTimeUtc).toEpochMilli();
            cumulative = new double[Course.length];
            for (int i = 1; i < Course.length; i++) cumulative[i] = cumulative[i - 1] + metres(Course[i - 1], Course[i]);
        }

        /** Timelines past the start, where runners are timed. */
        List<Timeline> timingPoints() {
            return Timelines.stream().filter(t -> t.DistanceInM > 0).collect(Collectors.toList());
        }

        /** The index of the leg a race distance lies in (a leg's end belongs to it); 0 without legs. */
        int legAt(double distanceM) {
            if (Legs == null) return 0;
            int end = 0;
            for (int i = 0; i < Legs.size(); i++) {
                end += Legs.get(i).DistanceInM;
                if (distanceM <= end) return i;
            }
            return Legs.size() - 1;
        }

        /** The race distance where a leg starts. */
        int legStartM(int leg) {
            int from = 0;
            for (int i = 0; i < leg; i++) from += Legs.get(i).DistanceInM;
            return from;
        }

        Timeline finish() {
            List<Timeline> points = timingPoints();
            return points.get(points.size() - 1);
        }

        /** The point at a race distance; the drawn course is stretched to the race's length. */
        double[] pointAt(double distanceM) {
            double along = Math.max(0, Math.min(DistanceInM, distanceM)) * cumulative[Course.length - 1] / DistanceInM;
            for (int i = 1; i < Course.length; i++) {
                if (along <= cumulative[i]) {
                    double f = (along - cumulative[i - 1]) / (cumulative[i] - cumulative[i - 1]);
                    return new double[]{Course[i - 1][0] + f * (Course[i][0] - Course[i - 1][0]), Course[i - 1][1] + f * (Course[i][1] - Course[i - 1][1])};
                }
            }
            return Course[Course.length - 1];
        }

        /** The course in Google's encoded polyline form. */
        String encodedPath() {
            StringBuilder out = new StringBuilder();
            long lastLat = 0, lastLng = 0;
            for (double[] point : Course) {
                long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
                encode(lat - lastLat, out);
                encode(lng - lastLng, out);
                lastLat = lat;
                lastLng = lng;
            }
            return out.toString();
        }

        private static void encode(long value, StringBuilder out) {
            value = value < 0 ? ~(value << 1) : value << 1;
            while (value >= 0x20) {
                out.append((char) ((0x20 | (value & 0x1f)) + 63));
                value >>= 5;
            }
            out.append((char) (value + 63));
        }

        private static double metres(double[] a, double[] b) {
            double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
            return 2 * 6371000 * Math.asin(Math.sqrt(h));
        }
    }

    static final class Participant {
        String ExternalId;
        String Bib;
        String Chip;
        String GivenName;
        String FamilyName;
        boolean IsMale;
        String BirthDate;
        String Email;
        String City;
        String Country;
        String CountryCode;
        int RaceId;
        String Wave;
        int StartDelayS;
        double PaceSPerKm;
        double PaceLateSPerKm;
        String Status;
        int StopAtM;
        String BioUrl;
        String Description;
        String CustomRanking;
        boolean PhotosUnlocked;
        double[] LegPacesSPerKm;

        transient Race race;

        boolean is(String status) {
            return status.equals(Status);
        }

        long startMs() {
            return race.startMs + StartDelayS * 1000L;
        }

        /** Seconds from the runner's own start to the given distance. */
        double chipTimeAt(double distanceM) {
            if (race.Legs != null) {
                double seconds = 0;
                for (int i = 0; i < race.Legs.size(); i++) {
                    int from = race.legStartM(i);
                    seconds += Math.max(0, Math.min(distanceM - from, race.Legs.get(i).DistanceInM)) * LegPacesSPerKm[i] / 1000;
                }
                return seconds;
            }
            double half = race.DistanceInM / 2.0;
            return Math.min(distanceM, half) * PaceSPerKm / 1000 + Math.max(0, distanceM - half) * PaceLateSPerKm / 1000;
        }

        /** Distance covered after the given seconds from the runner's own start. */
        double distanceAt(double seconds) {
            if (race.Legs != null) {
                double d = race.DistanceInM;
                for (int i = 0; i < race.Legs.size(); i++) {
                    int from = race.legStartM(i);
                    double atStart = chipTimeAt(from);
                    if (seconds <= atStart + race.Legs.get(i).DistanceInM * LegPacesSPerKm[i] / 1000) {
                        d = from + (seconds - atStart) * 1000 / LegPacesSPerKm[i];
                        break;
                    }
                }
                return Math.max(0, Math.min(d, reach()));
            }
            double half = race.DistanceInM / 2.0, halfTime = half * PaceSPerKm / 1000;
            double d = seconds <= halfTime ? seconds * 1000 / PaceSPerKm : half + (seconds - halfTime) * 1000 / PaceLateSPerKm;
            return Math.max(0, Math.min(d, reach()));
        }

        double paceAt(double distanceM) {
            if (race.Legs != null) return LegPacesSPerKm[race.legAt(distanceM)];
            return distanceM < race.DistanceInM / 2.0 ? PaceSPerKm : PaceLateSPerKm;
        }

        double finishS() {
            return chipTimeAt(race.DistanceInM);
        }

        /** How far the runner gets: the finish, or where a DNF runner stops. */
        double reach() {
            return is("DNF") ? StopAtM : is("DNS") ? 0 : race.DistanceInM;
        }

        long passingMs(Timeline timeline) {
            return startMs() + Math.round(chipTimeAt(timeline.DistanceInM) * 1000);
        }

        boolean passed(Timeline timeline, long time) {
            return !is("DNS") && timeline.DistanceInM <= reach() && passingMs(timeline) <= time;
        }

        boolean finished(long time) {
            return passed(race.finish(), time);
        }

        /** Whether the runner's result is known at the given time (finished, stopped or not started). */
        boolean hasResult(long time) {
            if (is("DNS")) return time >= race.startMs;
            if (is("DNF")) return time >= startMs() + Math.round(chipTimeAt(StopAtM) * 1000);
            return finished(time);
        }

        Timeline lastPassed(long time) {
            Timeline last = null;
            for (Timeline t : race.timingPoints()) if (passed(t, time)) last = t;
            return last;
        }

        int age() {
            LocalDate raceDay = Instant.ofEpochMilli(race.startMs).atZone(ZoneId.of("UTC")).toLocalDate();
            return Period.between(LocalDate.parse(BirthDate), raceDay).getYears();
        }

        /** Age group on race day: JUN under 20, SEN under 35, then five-year groups (M40, F45, ...). */
        String category() {
            int age = age();
            String group = age < 20 ? "JUN" : age < 35 ? "SEN" : String.valueOf(age / 5 * 5);
            return (IsMale ? "M" : "F") + group;
        }
    }
}
