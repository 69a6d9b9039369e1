// Stand-in for the event API's backend host (which cannot be had here): accounts, saved runs, own live tracking, weather, tile game.
package eventapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import eventapi.EventApiServer.ApiError;
import eventapi.EventApiServer.Reply;
import eventapi.EventApiServer.Req;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static eventapi.EventApiServer.esc;
import static eventapi.EventApiServer.html;
import static eventapi.EventApiServer.obj;
import static eventapi.EventApiServer.ok;
import static eventapi.EventApiServer.refused;

/**
 * Accounts are made by register, by a first Facebook sign-in (and the demo account of
 * data/general.json) and checked by login; runs, profile changes and live tracks are kept in
 * memory per user. No account has Plus.
 */
final class BackendApi {
    private final EventData ev;
    private final General general;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    final List<Run> runs = new ArrayList<>();
    private final Map<Integer, LiveTrack> liveTracks = new LinkedHashMap<>();

    static final class General {
        List<Place> Weather;
        List<Tile> TileGameTiles;
        List<Rival> TileGameRivals;
        List<Account> Accounts;
    }

    static final class Place {
        String Name;
        double Latitude;
        double Longitude;
        double NowTemp;
        int NowType;
        List<Day> Week;
    }

    static final class Day {
        double Max;
        double Min;
        int Type;
        double Rain;
    }

    static final class Tile {
        int Id;
        String Naam;
        double Lat;
        double Lng;
    }

    static final class Rival {
        String Name;
        int TileId;
        double Km;
        boolean IsFemale;
        boolean HasPlus;
    }

    static final class Account {
        String Email;
        String Password;
        String Name;
        transient String guid;
        transient String userName;
        transient String facebookToken;
    }

    static final class Run {
        int id;
        String user;
        JsonObject saved;
    }

    static final class LiveTrack {
        int id;
        String user;
        int parcoursId;
        boolean paused;
        boolean stopped;
        final List<String> points = new ArrayList<>();
    }

    BackendApi(EventApiServer server) throws IOException {
        ev = server.event;
        general = server.read("general.json", General.class);
        for (Account account : general.Accounts) add(account);
        server.on("POST", "android/login", this::login);
        server.on("POST", "android/aanmelden", this::register);
        server.on("POST", "android/connectfacebook", this::connectFacebook);
        server.on("GET", "android/accountstatus", r -> {
            Account a = account(r);
            return obj("HasPlus", false, "PasfotoUrl", a == null ? null : ev.media("avatar-" + a.userName));
        });
        server.on("POST", "android/UpdateUserProfile", this::updateProfile);
        server.on("GET", "android/IsValidFacebookConnection", r -> {
            Account a = account(r);
            return a != null && a.facebookToken != null ? ok("Facebook is connected") : refused("Facebook is not connected");
        });
        server.on("GET", "android/IsValidTwitterConnection", r -> refused("Twitter is not connected"));
        server.on("POST", "android/TijdOpslaan", this::saveRun);
        server.on("POST", "android/LiveStart", r -> {
            LiveTrack track = new LiveTrack();
            track.id = liveTracks.size() + 1;
            track.user = requireUser(r);
            track.parcoursId = Integer.parseInt(r.q("parcoursId"));
            liveTracks.put(track.id, track);
            return obj("LiveTrackId", track.id, "HasCheer", false);
        });
        server.on("POST", "android/LiveUpdate", r -> {
            LiveTrack track = r.q("liveTrackId") != null ? liveTracks.get(Integer.parseInt(r.q("liveTrackId"))) : openTrack(requireUser(r));
            if (track == null || track.stopped) throw new ApiError(404, "No live track running");
            track.paused = false;
            track.points.add(r.q("runningTime") + ":" + r.q("distance") + ":" + r.q("latitude") + ":" + r.q("longitude"));
            return obj("LiveTrackId", track.id, "HasCheer", false);
        });
        server.on("POST", "android/(LivePause|LiveStop)", r -> {
            LiveTrack track = openTrack(requireUser(r));
            if (track == null) throw new ApiError(404, "No live track running");
            if (r.p(1).equalsIgnoreCase("LiveStop")) track.stopped = true;
            else track.paused = true;
            return obj("LiveTrackId", track.id, "HasCheer", false);
        });
        server.on("GET", "android/Weersinformatie", this::weather);
        server.on("GET", "android/HardloopspelTegelStand", this::tileStandings);
    }

    private void add(Account account) {
        account.guid = UUID.randomUUID().toString();
        account.userName = account.Name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        accounts.put(account.Email.toLowerCase(Locale.ROOT), account);
    }

    Account account(Req r) {
        for (Account a : accounts.values()) if (a.guid.equals(r.user())) return a;
        return null;
    }

    private static String requireUser(Req r) {
        if (r.user() == null) throw new ApiError(401, "Log in first");
        return r.user();
    }

    private LiveTrack openTrack(String user) {
        LiveTrack open = null;
        for (LiveTrack t : liveTracks.values()) if (t.user.equals(user) && !t.stopped) open = t;
        return open;
    }

    // ---- accounts

    private static Object login(Account a) {
        return obj("IsOk", true, "UserGuid", a.guid, "Naam", a.Name, "UserName", a.userName);
    }

    /** The user name is the e-mail address or the account's user name. */
    private Object login(Req r) {
        String name = r.q("username"), password = r.q("password");
        for (Account a : accounts.values()) {
            if (name != null && (a.Email.equalsIgnoreCase(name) || a.userName.equalsIgnoreCase(name)) && a.Password.equals(password)) return login(a);
        }
        return refused("Wrong user name or password");
    }

    private Object register(Req r) {
        String email = r.q("email"), password = r.q("password"), name = r.q("name");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return refused("Enter a valid e-mail address");
        if (password == null || password.length() < 6) return refused("The password needs at least 6 characters");
        if (name == null || name.trim().isEmpty()) return refused("Enter your name");
        Account existing = accounts.get(email.toLowerCase(Locale.ROOT));
        if (existing != null) {
            if ("true".equals(r.q("doNotCreateDuplicateAccount")) || !existing.Password.equals(password)) return refused("An account with this e-mail address exists already");
            return login(existing);
        }
        Account account = new Account();
        account.Email = email;
        account.Password = password;
        account.Name = name.trim();
        add(account);
        return login(account);
    }

    /**
     * Signs in the account that the Facebook token is linked to. Facebook itself is not asked: a token
     * that no account has makes a new account, linked to it, the way a first Facebook sign-in signs up.
     */
    private Object connectFacebook(Req r) {
        String token = r.q("accessToken");
        if (token == null || token.isEmpty()) return refused("No Facebook access token");
        for (Account a : accounts.values()) if (token.equals(a.facebookToken)) return login(a);
        Account account = new Account();
        account.Email = "facebook-" + token + "@facebook.example";
        account.Password = UUID.randomUUID().toString();
        account.Name = "Facebook Runner " + (accounts.size() + 1);
        add(account);
        account.facebookToken = token;
        return login(account);
    }

    private Object updateProfile(Req r) {
        Account a = account(r);
        if (a == null) return refused("Log in first");
        for (JsonElement update : r.json().getAsJsonArray()) {
            JsonObject field = update.getAsJsonObject();
            if (field.get("Field").getAsString().equals("FacebookAccessToken")) a.facebookToken = field.get("Value").getAsString();
        }
        return ok("Profile updated");
    }

    // ---- saved runs

    private Object saveRun(Req r) {
        JsonObject saved = r.jsonObject();
        String user = saved.has("userGuid") && !saved.get("userGuid").isJsonNull() ? saved.get("userGuid").getAsString() : r.user();
        if (user == null) return refused("Log in to save your run");
        int metres = saved.get("afstandInMeters").getAsInt();
        long seconds = saved.get("tijdInSecondes").getAsLong();
        if (metres <= 0 || seconds <= 0) return refused("A run needs a distance and a time");
        Run run = new Run();
        run.id = runs.size() + 1;
        run.user = user;
        run.saved = saved;
        runs.add(run);
        return ok(String.format(Locale.US, "Run %d saved: %.2f km in %s (%s /km)", run.id, metres / 1000.0,
                LiveApi.clock(seconds), LiveApi.clock(Math.round(seconds * 1000.0 / metres))));
    }

    List<Run> runsOf(String user) {
        List<Run> mine = new ArrayList<>();
        for (Run run : runs) if (run.user.equals(user)) mine.add(run);
        return mine;
    }

    /** The web pages of the user's runs (mobiel/mtijden, its tijddetails/{id} and mobiel/profiel/tijdlaatste). */
    Reply runsPage(String path, String user) {
        String lower = path.toLowerCase(Locale.ROOT);
        List<Run> mine = user == null ? new ArrayList<>() : runsOf(user);
        List<Run> shown;
        if (lower.equals("/mobiel/mtijden")) shown = mine;
        else if (lower.equals("/mobiel/profiel/tijdlaatste")) shown = mine.isEmpty() ? mine : mine.subList(mine.size() - 1, mine.size());
        else if (lower.matches("/mobiel/mtijden/tijddetails/\\d+")) {
            shown = new ArrayList<>();
            for (Run run : mine) if (lower.endsWith("/" + run.id)) shown.add(run);
        } else return null;
        StringBuilder out = new StringBuilder(shown.isEmpty() ? "<p>No runs saved yet.</p>" : "<table>");
        for (Run run : shown) {
            JsonObject s = run.saved;
            out.append("<tr><td>").append(esc(s.get("starttijd").getAsString())).append("</td><td>")
                    .append(String.format(Locale.US, "%.2f km", s.get("afstandInMeters").getAsInt() / 1000.0)).append("</td><td>")
                    .append(LiveApi.clock(s.get("tijdInSecondes").getAsLong())).append("</td></tr>");
        }
        return html(200, "My runs", out.append(shown.isEmpty() ? "" : "</table>").toString());
    }

    // ---- weather and tile game

    /** The forecast of the data place nearest to the coordinates (the event's place when they are left out). */
    private Object weather(Req r) {
        double lat = r.q("latitude") != null ? Double.parseDouble(r.q("latitude")) : ev.configuration.get("Latitude").getAsDouble();
        double lng = r.q("longitude") != null ? Double.parseDouble(r.q("longitude")) : ev.configuration.get("Longitude").getAsDouble();
        Place place = general.Weather.stream().min(Comparator.comparingDouble(p -> Math.hypot(p.Latitude - lat, p.Longitude - lng))).get();
        int today = LocalDate.now(ev.zone()).getDayOfWeek().getValue() - 1;
        Object[] days = new Object[3];
        for (int i = 0; i < 3; i++) {
            Day day = place.Week.get((today + i) % 7);
            days[i] = obj("TemperatuurMax", day.Max, "TemperatuurMin", day.Min, "WeerType", day.Type);
        }
        return obj("Nu", obj("Temperatuur", place.NowTemp, "WeerType", place.NowType), "Vandaag", days[0], "Morgen", days[1],
                "Overmorgen", days[2], "Neerslag", place.Week.get(today).Rain);
    }

    /**
     * The tile's standings: the data's rivals and the user, whose kilometres are the run distance
     * measured within 2.5 km of the tile's centre (the metingen "distance:time:lat:long:..." of saved runs).
     */
    private Object tileStandings(Req r) {
        int tileId = Integer.parseInt(r.q("tegelId"));
        Tile tile = general.TileGameTiles.stream().filter(t -> t.Id == tileId).findFirst()
                .orElseThrow(() -> new ApiError(404, "No tile " + tileId));
        List<Rival> standings = new ArrayList<>();
        for (Rival rival : general.TileGameRivals) if (rival.TileId == tileId) standings.add(rival);
        Rival me = null;
        if (r.user() != null) {
            double metres = 0;
            for (Run run : runsOf(r.user())) {
                double lastDistance = -1;
                for (String point : run.saved.has("metingen") ? run.saved.get("metingen").getAsString().split(";") : new String[0]) {
                    String[] f = point.split(":");
                    if (f.length < 4 || f[2].isEmpty()) continue;
                    double distance = Double.parseDouble(f[0]);
                    double dLat = (Double.parseDouble(f[2]) - tile.Lat) * 111320, dLng = (Double.parseDouble(f[3]) - tile.Lng) * 111320 * Math.cos(Math.toRadians(tile.Lat));
                    if (lastDistance >= 0 && Math.hypot(dLat, dLng) <= 2500) metres += distance - lastDistance;
                    lastDistance = distance;
                }
            }
            if (metres > 0) {
                me = new Rival();
                me.Km = Math.round(metres / 100) / 10.0;
                standings.add(me);
            }
        }
        standings.sort(Comparator.comparingDouble((Rival x) -> -x.Km));
        List<Object> rows = new ArrayList<>();
        boolean queen = false;
        for (int i = 0; i < standings.size(); i++) {
            Rival x = standings.get(i);
            Integer badge = null;
            if (i == 0) badge = x.HasPlus ? 3 : 1;
            else if (x.IsFemale && !queen) badge = 2;
            queen |= x.IsFemale;
            rows.add(obj("IsIk", x == me, "PositieBadge", badge, "Kilometers", x.Km, "Positie", i + 1));
        }
        return obj("Tegel", obj("Id", tile.Id, "Naam", tile.Naam), "Klassement", rows);
    }
}
