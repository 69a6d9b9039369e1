/*
 * Tracks which hexagon tile of the running game the runner is in and adds the distance run there
 * to that tile's state. Tile shapes come from a bundled JSON asset that is parsed into _tegels,
 * either directly or on a background thread. Per-tile standings are fetched from the server and
 * stored in the run data's hardloopspelTegelState map, keyed by tile id. handleNewDataPoint is the
 * per-GPS-point entry: it tests the point against the current tile, searches for a new tile with a
 * growing wait while outside, reuses known state or requests standings, then accumulates distance.
 * _isLoadingHexData is shared across threads to stop overlapping loads.
 */
package nl.jalnedex.core.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.api.models.HexagonTile;
import nl.jalnedex.core.api.service.HardloopSpelServiceApi;
import nl.jalnedex.core.gis.Coordinate;
import nl.sybelix.common.api.ApiCallback;
import nl.sybelix.common.api.GsonHelper;
import nl.sybelix.common.api.models.HardloopspelTegelModel;

import timber.log.Timber;

public class HardloopspelManager
{
    /**
     * Null until the asset is parsed, and an empty list if the asset could not be read; isEnabled
     * needs it non-empty.
     */
    private volatile List<HexagonTile> _tegels;
    private BaseApplication _app;
    /**
     * True while the asset parse or a server standings request is running; handleNewDataPoint
     * checks it so that it never starts a second load.
     */
    private volatile boolean _isLoadingHexData = false;
    /**
     * Seconds to wait between tile searches while outside a known tile: 1, then 2, 4, 8 and so on,
     * capped at 60.
     */
    private int _retryTimeout = 1;
    /**
     * Null means no search is pending, so the next out-of-tile point searches at once.
     */
    private Date _lastTry = null;

    /**
     * Badge codes compared with PositieBadge in HexagonState.
     */
    static final int BADGE_KONING = 1;
    static final int BADGE_KONINGIN = 2;
    static final int BADGE_PLUSKONING = 3;

    public HardloopspelManager(BaseApplication app)
    {
        _app = app;
    }

    /**
     * Als de inschrijving nog geen ander doel heeft, zet deze op 'hardloopspel doel' voor de gegeven tegel.
     */
    private void maybeCreateFakeDoel(final int tegelId, final String tegelNaam)
    {
        // The goal is only overwritten when there is no registration, or its goal is already the
        // running game or none; any other chosen goal is left alone.
        if (!_app.getRunData().hasInschrijving() || _app.getRunData().getInschrijving().getDoel() == Inschrijving.DOEL_HARDLOOPSPEL || _app.getRunData().getInschrijving().getDoel() == Inschrijving.DOEL_NONE)
        {
            // The existing registration is reused so that its other fields survive.
            Inschrijving newDoel = _app.getRunData().hasInschrijving() ? _app.getRunData().getInschrijving() : new Inschrijving();
            newDoel.setDoel(Inschrijving.DOEL_HARDLOOPSPEL);
            newDoel.DoelHardloopspelTegelId = tegelId;
            newDoel.DoelHardloopspelTegel = tegelNaam;
            _app.getRunData().setInschrijving(newDoel);

            ActivityNotificationHub.getInstance().notifyGoalChanged();
        }
    }

    /**
     * Synchronized so the background loader and loadTegelstand never parse twice; a second caller
     * waits, then returns on the null check.
     */
    public synchronized void ensureHardloopspelDataLoaded()
    {
        if (_tegels != null)
        {
            return;
        }

        _isLoadingHexData = true;

        Timber.i("Tegels laden...");

        GsonHelper gsonHelper = new GsonHelper();
        Gson gson = gsonHelper.createGson();
        Type listType = new TypeToken<ArrayList<HexagonTile>>(){}.getType();
        String fileContents = readHardloopspelJsonFromAssets();
        // An unreadable asset gives an empty list, which keeps isEnabled false.
        _tegels = fileContents == null ? new ArrayList<HexagonTile>() : (List<HexagonTile>)gson.fromJson(fileContents, listType);

        _isLoadingHexData = false;

        Timber.i("Tegels geladen: " + _tegels.size());
    }

    /**
     * Tiles that already have state are checked first, so where a point falls inside more than one
     * tile, a known tile wins over the full list.
     */
    public HexagonTile findHexByCoord(Coordinate position)
    {
        // Eerst kijken of die in de al geladen tegelstanden zit
        for (HexagonState tileState : _app.getRunData().hardloopspelTegelState.values())
        {
            if (HexagonMap.CoordInHex(position, tileState.getHexagon()))
            {
                return tileState.getHexagon();
            }
        }

        for (HexagonTile tile : _tegels)
        {
            if (HexagonMap.CoordInHex(position, tile))
            {
                return tile;
            }
        }
        return null;
    }

    /**
     * Linear scan; returns null for an id that is not in the asset.
     */
    public HexagonTile findHexById(int tegelId)
    {
        for (HexagonTile tile : _tegels)
        {
            if (tile.id == tegelId)
            {
                return tile;
            }
        }

        return null;
    }

    public HexagonState getCurrentHexagonState()
    {
        if (_app.getRunData().currentHardloopspelTegelId == null)
        {
            return null;
        }
        return getHexagonState(_app.getRunData().currentHardloopspelTegelId);
    }

    public HexagonState getHexagonState(int id)
    {
        if (!hasStateForHex(id))
        {
            return null;
        }

        return _app.getRunData().hardloopspelTegelState.get(id);
    }

    public void handleNewDataPoint(DataPoint dp, double nieuweAfstandInMeters)
    {
        RunData rd = _app.getRunData();
        // While disabled, the point is dropped, but the asset load is started if the game setting
        // is on.
        if (!isEnabled())
        {
            if (_app.getSettings().getIsEnabledAudioCoachHardloopspel() && !_isLoadingHexData)
            {
                startLoadingHexagonsInBackground();
            }
            return;
        }

        Coordinate position = new Coordinate(dp.latitude, dp.longitude);
        HexagonState currentHexState = getCurrentHexagonState();
        // Fast path: still inside the current tile needs no search.
        boolean isAlreadyInHex = currentHexState != null && HexagonMap.CoordInHex(position, currentHexState.getHexagon());

        if (!isAlreadyInHex)
        {
            if (_lastTry == null)
            {
                _lastTry = new Date();
                _retryTimeout = 1;
            }
            else
            {
                // Example: _retryTimeout 1 and the last try 0.4 s ago gives elapsed 0, below 1, so
                // return; once a second passes, search and double to 2.
                long elapsed = TimeUnit.MILLISECONDS.toSeconds(new Date().getTime() - _lastTry.getTime());
                if (elapsed < _retryTimeout)
                {
                    return;
                }

                _lastTry = new Date();
                _retryTimeout = Math.min(60, _retryTimeout * 2);
            }

            Timber.i("Out of hex, searching for new hexagon...");
            HexagonTile hex = findHexByCoord(position);
            if (hex == null)
            {
                Timber.i("Out of hexagon map, ignoring.");
                return;
            }

            // Als we de tegel al kennen, dan wordt deze gebruikt (ook als er nog een andere tegel geladen wordt)
            if (hasStateForHex(hex.id))
            {
                Timber.i("Reentering previous hexagon (" + hex.id +"), proceeding with state.");
                currentHexState = getHexagonState(hex.id);
                _lastTry = null;

                // A change is only announced when coming from a different tile, not when the id
                // was cleared.
                if (rd.currentHardloopspelTegelId != null && rd.currentHardloopspelTegelId != hex.id)
                {
                    Timber.i("Changed hexagon " + rd.currentHardloopspelTegelId + " -> " + hex.id + ".");
                    maybeCreateFakeDoel(hex.id, hex.name);
                    _app.getAudioCoach().hardloopspelNieuweTegel();
                }
                // Marks the point as inside so its distance is counted below.
                isAlreadyInHex = true;
            }
            else if (_app.getSettings().getIsEnabledAudioCoachHardloopspel() && !_isLoadingHexData)
            {
                Timber.i("Unknown hexagon (" + hex.id +"), loading data from server...");

                if (rd.currentHardloopspelTegelId != null && rd.currentHardloopspelTegelId != hex.id)
                {
                    _app.getAudioCoach().hardloopspelNieuweTegel();
                }
                _isLoadingHexData = true;
                // The id is set before the response, so when the tile is re-entered with state,
                // the change check sees the same id and does not announce twice.
                rd.currentHardloopspelTegelId = hex.id;

                HardloopSpelServiceApi.GetHardloopspelTegelStand(hex.id, new ApiCallback<HardloopspelTegelModel>()
                {
                    @Override
                    public void onSuccess(HardloopspelTegelModel result)
                    {
                        loadTegelstand(result);
                        if (result != null && result.Tegel != null)
                        {
                            maybeCreateFakeDoel(result.Tegel.Id, result.Tegel.Naam);
                        }
                        _isLoadingHexData = false;
                        // Clearing the wait lets the next point search at once and find the
                        // now-known tile.
                        _lastTry = null;
                    }

                    @Override
                    public void onFailure(Throwable problem)
                    {
                        // _lastTry is kept, so a new request waits for the current backoff.
                        _isLoadingHexData = false;
                    }
                });
                // This point's distance is not counted.
                return;
            }
        }

        if (currentHexState == null)
        {
            Timber.i("No state yet, ignoring for now.");
            return;
        }

        // False right after entering from another tile, because the stored id is still the old
        // one. Then only steps under 50 m count. Example: stored id 5, entering tile 7 with an 80
        // m step adds nothing, then the id becomes 7.
        boolean isStoreZone = (rd.currentHardloopspelTegelId != null && rd.currentHardloopspelTegelId == currentHexState.getHexagon().id);
        if (isAlreadyInHex && (isStoreZone || nieuweAfstandInMeters < 50))
        {
            currentHexState.afstandInTegel += nieuweAfstandInMeters;
        }
        // Outside every usable tile, the id is cleared, so the next point starts a search.
        rd.currentHardloopspelTegelId = isAlreadyInHex ? currentHexState.getHexagon().id : null;
    }

    public boolean hasStateForHex(int tegelId)
    {
        return _app.getRunData().hardloopspelTegelState.containsKey(tegelId);
    }

    public boolean isEnabled()
    {
        // Er moeten tegels geladen zijn
        if (_tegels == null || _tegels.size() <= 0)
        {
            return false;
        }

        // Enabled with tiles plus either stored standings or the game setting on.
        return _app.getRunData().hardloopspelTegelState.size() > 0 || _app.getSettings().getIsEnabledAudioCoachHardloopspel();
    }

    public void loadTegelstand(HardloopspelTegelModel model)
    {
        // Needed first because findHexById scans _tegels.
        ensureHardloopspelDataLoaded();

        if (model.Tegel == null)
        {
            return;
        }
        int currentHexId = model.Tegel.Id;
        Timber.i("Loaded hardloopstanden voor hexagon " + currentHexId);

        // Existing state is never replaced, so distance already run in the tile is kept.
        if (!_app.getRunData().hardloopspelTegelState.containsKey(currentHexId))
        {
            _app.getRunData().hardloopspelTegelState.put(currentHexId, new HexagonState(_app, findHexById(currentHexId), model));
        }
    }

    /**
     * Joins the asset's lines without line breaks; an IOException returns null, which becomes an
     * empty tile list.
     */
    public String readHardloopspelJsonFromAssets()
    {
        String json = null;

        final String path = "hardloopspel/hexagons.json";

        StringBuilder buf = new StringBuilder();
        try
        {
            InputStream in = _app.getAssets().open(path);
            if (in == null)
            {
                return null;
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            for (String line = reader.readLine(); line != null; line = reader.readLine())
            {
                buf.append(line);
            }
            reader.close();
        }
        catch (IOException ex)
        {
            return null;
        }

        json = buf.toString();
        return json;
    }

    public void startLoadingHexagonsInBackground()
    {
        if (_tegels != null)
        {
            return;
        }

        // Set before the thread starts so the next data point does not spawn another loader.
        _isLoadingHexData = true;
        Runnable loader = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    ensureHardloopspelDataLoaded();
                }
                finally
                {
                    // Reset in finally so a failed parse does not leave loading stuck on.
                    _isLoadingHexData = false;
                }
            }
        };
        new Thread(loader).start();
    }

}
