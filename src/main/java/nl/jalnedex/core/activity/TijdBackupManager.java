/*
 * Keeps the current run as a JSON file in the app's files directory and later uploads it, so the
 * run stays on the device until the server confirms it. runDataToModel gathers run data, settings
 * and sample lists into an ActivitySaveModel. createBackup serializes that model with Gson into a
 * file named after the run's backup id, and readAndParseBackup reads it back. trySaveBackupOnline
 * hands a stored backup to saveActivityOnline, which posts it through Retrofit and deletes the
 * file only when the server answers IsOk. Ids are recovered from file names, and the empty id
 * stands for the unsuffixed file.
 */
package nl.jalnedex.core.activity;

import android.support.annotation.NonNull;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.api.RetrofitApiClient;
import nl.jalnedex.core.interfaces.events.WearMessageEvent;
import nl.sybelix.common.StringFormatter;
import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.models.ActivitySaveModel;
import nl.sybelix.common.api.models.TijdOpslaanModel;
import nl.sybelix.common.api.models.fundrunner.FundrunnerSummary;
import nl.sybelix.common.util.FundsCalculator;
import nl.sybelix.common.util.MathUtils;
import nl.sybelix.common.util.MoneyFormatter;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class TijdBackupManager {
    /**
     * A null or empty id uses the unsuffixed name; any other id goes into the format, e.g. id 42
     * gives "BackupJalneDex-V1_42.tmp". The prefix only matches the formatted names.
     */
    public static final String BACKUP_FILE_NAME = "BackupJalneDex-V1.tmp";
    public static final String BACKUP_FILE_NAME_FORMAT = "BackupJalneDex-V1_%1$s.tmp";
    public static final String BACKUP_FILE_NAME_PREFIX = "BackupJalneDex-V1_";

    private BaseApplication mApp;

    /**
     * Maps an activity id to the word placed in the fundrunner Facebook message. runDataToModel
     * uses "gesport" for ids not listed here.
     */
    public static final Map<Integer, String> sportMap = new HashMap<>();

    static {
        sportMap.put(1, "hardgelopen");
        sportMap.put(2, "gefietst");
        sportMap.put(5, "gewandeld");
        sportMap.put(6, "geskeelerd");
        sportMap.put(7, "geroeid");
        sportMap.put(8, "geschaatst");
        sportMap.put(11, "gezeild");
        sportMap.put(12, "geskied");
        sportMap.put(13, "gesnowboard");
        sportMap.put(50, "gesport");
        sportMap.put(51, "gegolft");
        sportMap.put(52, "hond uitlaten");
        sportMap.put(99, "gesport");
    }

    public TijdBackupManager(final BaseApplication app) {
        mApp = app;
    }

    /**
     * Each data point becomes colon-separated fields closed by ';'. A heart rate of -1 leaves its
     * field empty, which gives two adjacent colons.
     */
    public static StringBuilder getMetingen() {
        StringBuilder progressBuilder = new StringBuilder();
        List<DataPoint> data = DataPointSafe.getCopyOfDataPoints();
        for (DataPoint dataPoint : data) {
            //[afst]:[tijd]:[lat]:[long]:[altitude]:[hartslag]:[accuracy]:[cadence];
            progressBuilder.append(dataPoint.afstandInMeters);
            progressBuilder.append(':');
            // Time and altitude are written as whole numbers, coordinates with five decimals.
            progressBuilder.append(MathUtils.round(dataPoint.tijdInSecondes));
            progressBuilder.append(':');
            progressBuilder.append(MathUtils.roundWithDecimals(dataPoint.latitude, 5));
            progressBuilder.append(':');
            progressBuilder.append(MathUtils.roundWithDecimals(dataPoint.longitude, 5));
            progressBuilder.append(':');
            progressBuilder.append(MathUtils.round(dataPoint.altitude));
            progressBuilder.append(':');

            if (dataPoint.hartslag != -1) {
                progressBuilder.append(dataPoint.hartslag);
            }
            progressBuilder.append(':');
            progressBuilder.append(dataPoint.accuracy);
            progressBuilder.append(':');
            progressBuilder.append(dataPoint.cadence);
            progressBuilder.append(';');
        }

        return progressBuilder;
    }

    public static int getOffsetOnDeviceFromUTC() {
        // Takes the offset of the default zone at the moment of the call, daylight saving
        // included, and converts it from milliseconds to minutes, e.g. UTC+2 gives 7200000 / 60000
        // = 120.
        return TimeZone.getDefault().getOffset(new Date().getTime()) / (60 * 1000);
    }

    protected static String readStringFromFile(File f) throws IOException {
        RandomAccessFile file = new RandomAccessFile(f, "r");
        // Reads the whole file into one array sized by its length. It is decoded with the platform
        // default charset, the same one writeStringToFile encodes with.
        byte[] bytes = new byte[(int) file.length()];
        file.readFully(bytes);
        file.close();
        return new String(bytes);
    }

    protected static void writeStringToFile(File f, String text) throws IOException {
        FileOutputStream fs = new FileOutputStream(f);
        // Any existing file is overwritten. The stream is closed even when write throws, and the
        // IOException still reaches the caller.
        try {
            fs.write(text.getBytes());
        } finally {
            fs.close();
        }
    }

    /**
     * Creates a backup of the current run data under the backup id of the run data.
     *
     * @return true if the backup was saved.
     */
    public boolean createBackup(boolean postToFacebook, boolean postToTwitter) {
        // Nothing is written for a logged-out user.
        if (!mApp.isLoggedIn())
            return false;

        // For these accounts every stored backup, for any id, is deleted first, so only the new
        // one remains.
        if (!mApp.getSettings().getHasPlusAccountSetting() || mApp.getApplicationVariant() == 201) {
            discardAllBackups();
        }

        String id = mApp.getRunData().getBackupId();
        Timber.d("Bezig met opslaan van backup:" + id);

        // A null or empty backup id writes the unsuffixed file.
        File backup = getBackupFile(id);
        try {
            Gson g = new Gson();
            String json = g.toJson(runDataToModel(postToFacebook, postToTwitter));

            writeStringToFile(backup, json);

            Timber.d("Backup opgeslagen.");
            return true;
        } catch (Exception e) {
            Timber.d("Kan backup niet opslaan", e);
        }
        return false;
    }

    public void createBackupInBackground() {
        // Runs createBackup off the calling thread without social posting. Its result is not
        // reported back.
        final Thread backup = new Thread() {
            public void run() {
                try {
                    createBackup(false, false);
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        };
        backup.start();
    }

    public void discardAllBackups() {
        // This includes the empty id, which addresses the unsuffixed file.
        for (String id : getBackupIds()) {
            discardBackup(id);
        }
    }

    public void discardBackup(String id) {
        // Returns early when no file exists for the id.
        if (!hasBackup(id))
            return;

        File backupFile = getBackupFile(id);
        try {
            backupFile.delete();
            Timber.d("Backup verwijderd: " + id);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    protected File getBackupFile(String id) {
        if (id == null || id.length() == 0)
            return new File(mApp.getFilesDir(), BACKUP_FILE_NAME);
        else
            return new File(mApp.getFilesDir(), String.format(BACKUP_FILE_NAME_FORMAT, id));
    }

    public List<String> getBackupIds() {
        List<String> ids = new ArrayList<>();

        // The prefix filter below does not match the unsuffixed file, so it is added here as the
        // empty id.
        if (hasBackup(null))
            ids.add("");

        if (mApp.getFilesDir() == null)
            return ids;

        File[] files = mApp.getFilesDir().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName() != null && file.getName().startsWith(BACKUP_FILE_NAME_PREFIX);
            }
        });

        // listFiles gives null when the directory cannot be listed; the ids found so far are
        // returned then.
        if (files == null)
            return ids;

        for (File file : files) {
            String name = file.getName();
            // The id is the text between the first "_" and the first ".".
            // "BackupJalneDex-V1_42.tmp" gives "42", so ids must not contain ".".
            String id = name.substring(name.indexOf("_") + 1, name.indexOf("."));

            Timber.d("Found id:" + id);

            ids.add(id);
        }
        return ids;
    }

    public boolean hasBackup() {
        // True when a backup exists under any id, the empty one included.
        List<String> ids = getBackupIds();
        return !ids.isEmpty();
    }

    public boolean hasBackup(String id) {
        File backupFile = getBackupFile(id);
        try {
            // Errors from the existence check are logged and treated as no backup.
            return backupFile.exists();
        } catch (Exception e) {
            Timber.e(e);
        }
        return false;
    }

    public ActivitySaveModel readAndParseBackup(String id) throws IOException {
        File f = getBackupFile(id);
        String content = readStringFromFile(f);

        Gson g = new Gson();
        // Reverses createBackup. Malformed JSON throws from fromJson, and trySaveBackupOnline
        // catches that.
        ActivitySaveModel saveModel = g.fromJson(content, ActivitySaveModel.class);
        return saveModel;
    }

    /**
     * Convert the current rundata to a rundata model that can be saved using the API
     */
    public ActivitySaveModel runDataToModel(boolean postToFacebook, boolean postToTwitter) {
        ActivitySaveModel data = new ActivitySaveModel();
        data.userGuid = mApp.getUserGuid();
        data.afstandInMeters = mApp.getRunData().getDistance();
        data.tijdInSecondes = mApp.getRunData().getRunningTime();
        // Without an inschrijving the three ids are empty strings. Otherwise each id is turned
        // into text by string concatenation.
        data.parcoursId = mApp.getRunData().hasInschrijving() ? (mApp.getRunData().getInschrijving().ParcoursId + "") : "";
        data.trainingId = mApp.getRunData().hasInschrijving() ? (mApp.getRunData().getInschrijving().TrainingId + "") : "";
        data.tijdId = mApp.getRunData().hasInschrijving() ? (mApp.getRunData().getInschrijving().TijdId + "") : "";
        // Set again from the parameters near the end of this method.
        data.postToTwitter = false;
        data.postToFacebook = false;

        if (mApp.getRunData().emiScore != null) {
            data.emi = mApp.getRunData().emiScore.toString();
        }

        if (mApp.getRunData().uitrustingId != null) {
            data.uitrustingId = mApp.getRunData().uitrustingId.toString();
        }

        data.activiteit = mApp.getSettings().getActiviteit();
        // Formatted as local wall-clock time with no zone. The zone goes separately as minutes
        // from UTC on the next line.
        data.starttijd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(mApp.getRunData().getStarttime());
        data.startTijdOffsetMinuten = getOffsetOnDeviceFromUTC();

        data.metingen = getMetingen().toString();

        StringBuilder tussentijdenBuilder = new StringBuilder();
        // Each split is written as startDistance:startTime:lat:long:altitude followed by ';', with
        // coordinates to five decimals and altitude rounded.
        for (IntervalBucket tussentijd : DataPointSafe.getCopyOfTussentijden()) {
            tussentijdenBuilder.append(tussentijd.startDistance);
            tussentijdenBuilder.append(':');
            tussentijdenBuilder.append(tussentijd.startTime);
            tussentijdenBuilder.append(':');
            tussentijdenBuilder.append(MathUtils.roundWithDecimals(tussentijd.latitude, 5));
            tussentijdenBuilder.append(':');
            tussentijdenBuilder.append(MathUtils.roundWithDecimals(tussentijd.longitude, 5));
            tussentijdenBuilder.append(':');
            tussentijdenBuilder.append(MathUtils.round(tussentijd.altitude));
            tussentijdenBuilder.append(';');
        }

        data.tussentijden = tussentijdenBuilder.toString();
        data.opmerkingen = mApp.getRunData().userComments;
        data.feeling = mApp.getRunData().activityFeeling;
        data.postToFacebook = postToFacebook;
        data.postToTwitter = postToTwitter;

        // For fundrunner runs, a ready-made Facebook message and campaign fields are added. The
        // campaign's activity id also replaces the activity taken from settings.
        if (mApp.getRunData().getInschrijving() != null && mApp.getRunData().getInschrijving().FundrunnerSummary.hasFundrunnerSummary()) {
            FundrunnerSummary s = mApp.getRunData().getInschrijving().FundrunnerSummary;

            // The distance in the message is always in kilometers. The amount is computed from the
            // price per kilometer, the run distance and the campaign maximum.
            data.facebookMessage = StringFormatter.from("{afstand} {gesport} = {bedrag} donatie {goeddoel}. Dank {sponsor}! {url} #fundrunner #spon")
                    .with("afstand", RunDataFormatter.getDistanceInKmFormatted(mApp.getRunData().getDistance(), true))
                    .with("gesport", sportMap.containsKey(s.activiteitSummary.Id) ? sportMap.get(s.activiteitSummary.Id) : "gesport")
                    .with("bedrag", MoneyFormatter.getFormattedEuro(FundsCalculator.getFundrunnerYield(s.campagneSummary.KilometerPrijs, mApp.getRunData().getDistance(), s.campagneSummary.MaxPrijs)))
                    .with("goeddoel", s.goedDoelSummary.NaamOpTwitter)
                    .with("sponsor", s.campagneSummary.Naam)
                    .with("url", "http://short.example/go/c/" + s.campagneSummary.Id)
                    .toString();

            data.activiteit = s.activiteitSummary.Id;
            data.goedDoelId = s.goedDoelSummary.Id;
            data.sponsorCampaignId = s.campagneSummary.Id;

            data.campagneNaam = s.campagneSummary.TagOnNaam;
            data.campagneOmschrijving = s.campagneSummary.TagOnOmschrijving;
            data.campagneWebsite = s.campagneSummary.TagOnWebsite;
            data.campagneLogoUrl = s.campagneSummary.LogoUrl;
        }

        return data;
    }

    public void saveActivityOnline(final String id, ActivitySaveModel data, final Callback<TijdOpslaanModel> callback) {
        // Enqueued asynchronously, so this method returns at once and the outcome reaches callback
        // later.
        RetrofitApiClient.getActivityService().TijdOpslaan(data).enqueue(new Callback<TijdOpslaanModel>() {
            @Override
            public void onResponse(@NonNull Call<TijdOpslaanModel> call, @NonNull Response<TijdOpslaanModel> response) {
                TijdOpslaanModel body = response.body();
                // When the body is null, no event fires, the callback gets a failure, and the
                // backup stays.
                if (body != null) {
                    if (body.IsOk) {
                        EventBus.getDefault().post(new WearMessageEvent("messsageActivitySavedOnlineSucces", true));
                        //Online opgeslagen, lokale backup verwijderen
                        discardBackup((id == null ? mApp.getRunData().getBackupId() : id));
                    } else {
                        EventBus.getDefault().post(new WearMessageEvent("messsageActivitySavedOnlineFailed", true));
                        // A refusal by the server becomes a failure carrying the server's message,
                        // and the backup file stays.
                        callback.onFailure(call, new Exception(body.Message));
                        return;
                    }

                    callback.onResponse(call, response);
                } else {
                    callback.onFailure(call, new Exception("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<TijdOpslaanModel> call, @NonNull Throwable t) {
                Timber.e(t);
                // Network and conversion errors are logged and passed on unchanged. The backup
                // file stays.
                callback.onFailure(call, t);
            }
        });
    }

    public boolean trySaveBackupOnline(String id, ApiCallback<TijdOpslaanModel> callback) {
        // True only means the upload was started, and the outcome comes through callback. With no
        // backup, or on a read or parse error, the result is false and callback is never called.
        if (hasBackup(id)) {
            Timber.d("Uitlezen backup: " + id);
            try {
                ActivitySaveModel data = readAndParseBackup(id);
                Timber.d("Backup is uigelezen.");

                saveActivityOnline(id, data, callback);
                return true;
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        return false;
    }
}
