// Stand-in for the event API's training-plan endpoints (which cannot be had here): catalogue, wizard plans, the user's plan.
package eventapi;

import com.google.gson.JsonObject;

import eventapi.EventApiServer.Req;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import static eventapi.EventApiServer.obj;
import static eventapi.EventApiServer.refused;

/**
 * Plans come from the catalogue (data/trainingplans.json) or from the wizard's answers; either way
 * the workouts are generated week by week from the level, the number of workouts a week and the
 * goal pace. A saved plan is kept per user; a workout is completed by a saved run with its id.
 */
final class TrainingPlanApi {
    private static final String[] LEVELS = {"", "Beginner", "Basic", "Intermediate", "Advanced"};
    private static final double[] EASY_PACE = {0, 450, 400, 350, 310};

    private final EventApiServer server;
    private final List<Map<String, Object>> catalogue;
    private final Map<String, Plan> plans = new HashMap<>();
    private int lastPlanId;

    static final class Catalogue {
        List<Map<String, Object>> Schemas;
    }

    static final class Plan {
        int schemaUserId;
        Map<String, Object> schema;
        List<Workout> workouts;
    }

    static final class Workout {
        int id;
        int week;
        int phase;
        LocalDate date;
        String title;
        int heartRateZone;
        double paceS;
        final List<Map<String, Object>> exercises = new ArrayList<>();

        int seconds() {
            return exercises.stream().mapToInt(e -> (Integer) e.get("DuurInSecondes")).sum();
        }
    }

    TrainingPlanApi(EventApiServer server) throws IOException {
        this.server = server;
        catalogue = server.read("trainingplans.json", Catalogue.class).Schemas;
        for (Map<String, Object> s : catalogue) {
            int level = ((Number) s.get("Niveau")).intValue(), weeks = ((Number) s.get("AmountOfWeeks")).intValue();
            s.put("Id", ((Number) s.get("Id")).intValue());
            s.put("Type", ((Number) s.get("Type")).intValue());
            s.put("Niveau", level);
            s.put("AmountOfWeeks", weeks);
            s.put("AmountOfWorkouts", weeks * ((Number) s.remove("WorkoutsPerWeek")).intValue());
            s.put("NiveauForDisplay", LEVELS[level]);
            if (s.get("AfstandInM") != null) s.put("AfstandInM", ((Number) s.get("AfstandInM")).intValue());
            s.put("ImageUrl", server.event.media("plan-" + s.get("Id")));
        }
        server.on("GET", "android/trainingplans", r -> obj("Schemas", catalogue.stream()
                .filter(s -> s.get("Type").equals(Integer.parseInt(r.q("type")))
                        && (r.q("distance") == null || String.valueOf(s.get("AfstandInM")).equals(r.q("distance"))))
                .collect(Collectors.toList())));
        server.on("POST", "api/trainingplans/generate", r -> plan(r, false));
        server.on("POST", "api/trainingplans/save", r -> plan(r, true));
        server.on("GET", "android/getmijnschema", r -> {
            Plan plan = plans.get(r.user());
            return plan == null ? obj("SchemaUserId", 0) : obj("Schema", plan.schema, "SchemaUserId", plan.schemaUserId);
        });
        server.on("GET", "android/getmijntrainingen", r -> {
            Plan plan = plans.get(r.user());
            List<Object> rows = new ArrayList<>();
            if (plan != null) for (Workout w : plan.workouts) {
                rows.add(obj("Id", w.id, "Titel", w.title, "Date", w.date.toString(), "WeekInPlan", w.week,
                        "IsCompleted", completed(r.user(), w), "IsAvailable", true));
            }
            return obj("Inschrijvingen", rows);
        });
        server.on("GET", "android/getinschrijvingdetails", this::workoutDetails);
        server.on("POST", "android/DeleteMijnSchema", r -> {
            Plan plan = plans.get(r.user());
            if (plan == null || !String.valueOf(plan.schemaUserId).equals(r.q("SchemaUserId"))) return refused("No such training plan");
            plans.remove(r.user());
            return EventApiServer.ok("Training plan deleted");
        });
    }

    private boolean completed(String user, Workout w) {
        return server.backend.runsOf(user).stream().anyMatch(run -> run.saved.has("trainingId")
                && run.saved.get("trainingId").getAsString().equals(String.valueOf(w.id)));
    }

    private static Integer optInt(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : null;
    }

    private static LocalDate optDate(JsonObject o, String key) {
        if (!o.has(key) || o.get(key).isJsonNull()) return null;
        String text = o.get(key).getAsString();
        return text.length() == 10 ? LocalDate.parse(text) : OffsetDateTime.parse(text).toLocalDate();
    }

    /** Generates the plan the options ask for; saving keeps it as the user's plan. */
    private Object plan(Req r, boolean save) {
        if (save && r.user() == null) return refused("Log in to save a training plan");
        JsonObject o = r.jsonObject();
        LocalDate start = optDate(o, "StartDate");
        if (start == null) start = LocalDate.now(server.event.zone()).with(TemporalAdjusters.next(DayOfWeek.MONDAY));
        Integer schemaId = optInt(o, "SchemaId");
        Map<String, Object> schema;
        int weeks, perWeek, level, min, max;
        double racePaceS;
        String message;
        if (schemaId != null) {
            schema = catalogue.stream().filter(s -> s.get("Id").equals(schemaId)).findFirst().orElse(null);
            if (schema == null) return refused("No training plan " + schemaId);
            weeks = (Integer) schema.get("AmountOfWeeks");
            perWeek = (Integer) schema.get("AmountOfWorkouts") / weeks;
            min = max = perWeek;
            level = (Integer) schema.get("Niveau");
            racePaceS = EASY_PACE[level] / 1.2;
            message = schema.get("Naam") + ": " + weeks + " weeks, " + perWeek + " workouts a week";
        } else {
            Integer distance = optInt(o, "GoalRaceDistanceInM");
            LocalDate race = optDate(o, "GoalRaceDate");
            if (distance == null || distance <= 0 || race == null) return refused("Choose a goal race: its distance and date");
            weeks = (int) Math.ceil(ChronoUnit.DAYS.between(start, race) / 7.0);
            if (weeks < 3) return refused("The goal race is too close: choose a later race or an earlier start");
            if (weeks > 52) return refused("The goal race is more than a year away");
            int years = optInt(o, "YearsTrainingExperience") == null ? 0 : optInt(o, "YearsTrainingExperience");
            level = Math.min(4, 1 + years);
            min = 2;
            max = Math.min(6, 3 + years);
            Integer wanted = optInt(o, "WorkoutsPerWeek");
            perWeek = Math.max(min, Math.min(max, wanted == null ? min + 1 : wanted));
            Integer goalTime = optInt(o, "GoalRaceTimeInS"), prevDistance = optInt(o, "PreviousRaceDistanceInM"), prevTime = optInt(o, "PreviousRaceTimeInS");
            if (goalTime != null && goalTime > 0) racePaceS = goalTime * 1000.0 / distance;
            else if (prevDistance != null && prevTime != null && prevDistance > 0) racePaceS = prevTime * Math.pow((double) distance / prevDistance, 1.06) * 1000 / distance;
            else racePaceS = EASY_PACE[level] / 1.2 * Math.pow(distance / 10000.0, 0.06);
            schema = obj("Id", 0, "Naam", "Personal plan - " + distance / 1000.0 + " km", "Niveau", level, "NiveauForDisplay", LEVELS[level],
                    "AfstandForDisplay", distance / 1000.0 + " km", "AfstandInM", distance, "ImageUrl", server.event.media("plan-personal"),
                    "AmountOfWeeks", weeks, "AmountOfWorkouts", weeks * perWeek);
            message = String.format(Locale.US, "%d weeks, %d workouts a week, race pace %s /km", weeks, perWeek, LiveApi.clock(Math.round(racePaceS)));
            schema.put("Omschrijving", message);
        }
        int planId = save ? ++lastPlanId : 0;
        List<Workout> workouts = workouts(planId, start, weeks, perWeek, level, racePaceS);
        if (save) {
            Plan plan = new Plan();
            plan.schemaUserId = planId;
            plan.schema = schema;
            plan.workouts = workouts;
            plans.put(r.user(), plan);
        }
        List<Object> summaries = workouts.stream().map(w -> obj("Phase", w.phase, "Date", w.date.toString(),
                "Summary", w.title + " at about " + LiveApi.clock(Math.round(w.paceS)) + " /km")).collect(Collectors.toList());
        return obj("IsOk", true, "Message", message, "Options", o,
                "Schedule", obj("Workouts", summaries, "Message", message, "MinWorkoutsPerWeek", min, "MaxWorkoutsPerWeek", max));
    }

    /** Easy runs, intervals and (as the week's last workout) a long run, growing week by week; the last week tapers. */
    private static List<Workout> workouts(int planId, LocalDate start, int weeks, int perWeek, int level, double racePaceS) {
        List<Workout> out = new ArrayList<>();
        for (int week = 1; week <= weeks; week++) {
            double growth = week == weeks ? 0.3 : (double) week / weeks;
            for (int i = 0; i < perWeek; i++) {
                Workout w = new Workout();
                w.id = planId * 1000 + out.size() + 1;
                w.week = week;
                w.phase = week * 3 <= weeks ? 1 : week * 3 <= weeks * 2 ? 2 : 3;
                w.date = start.plusDays((week - 1) * 7L + i * 7L / perWeek);
                int warmUp = 300 + 60 * level;
                if (i == perWeek - 1) {
                    int minutes = (int) Math.round(20 + 8 * level + 40 * growth);
                    w.title = "Long run " + minutes + " min";
                    w.heartRateZone = 3;
                    w.paceS = racePaceS * 1.15;
                    w.exercises.add(exercise("Long run", minutes * 60, 3, 3));
                } else if (i % 2 == 1) {
                    int reps = 3 + level + (int) Math.round(4 * growth);
                    w.title = "Intervals " + reps + " x 2 min";
                    w.heartRateZone = 4;
                    w.paceS = racePaceS * 0.95;
                    w.exercises.add(exercise("Warm-up", warmUp, 3, 2));
                    for (int k = 0; k < reps; k++) {
                        w.exercises.add(exercise("Fast", 120, 4, 4));
                        w.exercises.add(exercise("Recover", 60 + 30 * (4 - level), level == 1 ? 2 : 3, 1));
                    }
                    w.exercises.add(exercise("Cool-down", 300, 3, 1));
                } else {
                    int minutes = (int) Math.round(15 + 5 * level + 15 * growth);
                    w.title = "Easy run " + minutes + " min";
                    w.heartRateZone = 2;
                    w.paceS = racePaceS * 1.2;
                    if (level == 1) {
                        for (int k = 0; k < minutes / 5; k++) {
                            w.exercises.add(exercise("Jog", 240, 3, 2));
                            w.exercises.add(exercise("Walk", 60, 2, 1));
                        }
                    } else w.exercises.add(exercise("Easy run", minutes * 60, 3, 2));
                }
                out.add(w);
            }
        }
        return out;
    }

    private static Map<String, Object> exercise(String title, int seconds, int type, int intensity) {
        return obj("Titel", title, "DuurInSecondes", seconds, "Type", type, "Intensiteit", intensity);
    }

    private Object workoutDetails(Req r) {
        String id = r.q("id") != null ? r.q("id") : r.q("trainingId");
        Plan plan = plans.get(r.user());
        Workout w = plan == null || id == null ? null
                : plan.workouts.stream().filter(x -> String.valueOf(x.id).equals(id)).findFirst().orElse(null);
        if (w == null) throw new EventApiServer.ApiError(404, "No workout " + id + " in your plan");
        int seconds = w.seconds();
        return obj("Datum", w.date.format(DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.ENGLISH)), "Titel", w.title,
                "Omschrijving", "Week " + w.week + " of " + plan.schema.get("Naam") + ": " + w.title.toLowerCase(Locale.ROOT)
                        + " at about " + LiveApi.clock(Math.round(w.paceS)) + " /km",
                "Date", w.date.toString(), "TrainingId", w.id, "Oefeningen", w.exercises, "Waypoints", new Object[0],
                "DoelSnelheid", (float) (3600 / w.paceS), "DoelHartslagZone", w.heartRateZone, "DoelKcal", 0,
                "StreeftijdInSecondes", seconds, "AfstandInMeters", (int) Math.round(seconds * 1000 / w.paceS),
                "FundrunnerSummary", obj(), "HasHiddenStreven", false, "HasHiddenOefeningen", false,
                "DoelHardloopspelFixedTegelId", false, "DoelHardloopspelTegelId", 0);
    }
}
