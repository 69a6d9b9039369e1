/*
 * Holds one tile's server standings plus the distance run in it this session. The constructor
 * scans the Klassement list once to find the user's entry and the first holder of each badge, and
 * marks the announcement for a badge the user already holds as done. Queries read the list in its
 * given order: getMaxKm takes entry 0 and getPositie counts down from the top.
 */
package nl.jalnedex.core.activity;

import java.util.List;

import nl.jalnedex.core.BaseApplication;
import nl.jalnedex.core.api.models.HexagonTile;
import nl.sybelix.common.api.models.HardloopspelTegelModel;

public class HexagonState
{
    /**
     * Meters, added by HardloopspelManager; getMijnKm divides by 1000.
     */
    public float afstandInTegel = 0;
    /**
     * Mutable flags for audio coaching; the constructor and clear set the three booleans.
     */
    public int laatstePositieAudiocoaching = 0;
    public boolean audiocoachingPluskoning = false;
    public boolean audiocoachingTegelkoning = false;
    public boolean audiocoachingTegelkoningin = false;

    private final BaseApplication _app;
    private final HexagonTile _hexagon;
    private final List<HardloopspelTegelModel.HardloopspelTegelPositie> _standen;
    private HardloopspelTegelModel.HardloopspelTegelPositie _mijnStand;
    private HardloopspelTegelModel.HardloopspelTegelPositie _tegelkoningStand;
    private HardloopspelTegelModel.HardloopspelTegelPositie _tegelkoninginStand;
    private HardloopspelTegelModel.HardloopspelTegelPositie _pluskoningStand;

    public HexagonState(BaseApplication app, HexagonTile hexagon, HardloopspelTegelModel standen)
    {
        _standen = standen.Klassement;
        _hexagon = hexagon;
        _app = app;

        // For each badge only the first holder is kept; for IsIk the last matching entry wins.
        for (HardloopspelTegelModel.HardloopspelTegelPositie positie : _standen)
        {
            if (positie.IsIk)
            {
                _mijnStand = positie;
            }
            if (_tegelkoningStand == null && positie.PositieBadge != null && positie.PositieBadge == HardloopspelManager.BADGE_KONING)
            {
                _tegelkoningStand = positie;
            }
            if (_tegelkoninginStand == null && positie.PositieBadge != null && positie.PositieBadge == HardloopspelManager.BADGE_KONINGIN)
            {
                _tegelkoninginStand = positie;
            }
            if (_pluskoningStand == null && positie.PositieBadge != null && positie.PositieBadge == HardloopspelManager.BADGE_PLUSKONING)
            {
                _pluskoningStand = positie;
            }
        }

        // Do not annonce next crown if already owned
        if (_mijnStand != null && _mijnStand.PositieBadge != null && _mijnStand.PositieBadge == HardloopspelManager.BADGE_KONING)
        {
            audiocoachingTegelkoning = true;
        }
        if (_mijnStand != null && _mijnStand.PositieBadge != null && _mijnStand.PositieBadge == HardloopspelManager.BADGE_KONINGIN)
        {
            audiocoachingTegelkoningin = true;
        }
        if (_mijnStand != null && _mijnStand.PositieBadge != null && _mijnStand.PositieBadge == HardloopspelManager.BADGE_PLUSKONING)
        {
            audiocoachingPluskoning = true;
        }
    }

    /**
     * Resets session progress and every announcement flag, including those the constructor set;
     * standings are kept.
     */
    public void clear()
    {
        afstandInTegel = 0;
        laatstePositieAudiocoaching = 0;

        audiocoachingPluskoning = false;
        audiocoachingTegelkoning = false;
        audiocoachingTegelkoningin = false;
    }

    public double getAfstandVoorPositie(int positie)
    {
        if (_standen == null || _standen.size() <= 0)
        {
            return 0;
        }

        // positie is 1-based, so position 1 reads index 0.
        return _standen.get(positie - 1).Kilometers;
    }

    public HexagonTile getHexagon()
    {
        return _hexagon;
    }

    public double getMaxKm()
    {
        if (_standen == null || _standen.size() <= 0)
        {
            return 0;
        }

        return _standen.get(0).Kilometers;
    }

    public double getMijnKm()
    {
        // Example: starting standing 12.3 km plus 850 m run here gives 13.15 km.
        return getMijnKmBeginstand() + afstandInTegel / 1000.0;
    }

    public double getMijnKmBeginstand()
    {
        if (_mijnStand == null)
        {
            return 0;
        }

        return _mijnStand.Kilometers;
    }

    /**
     * Returns the first 1-based position whose kilometres km reaches, equal counting as reached.
     * Example: 20, 15, 10 km with km 16 gives 2, and km 5 gives 0.
     */
    public int getPositie(double km)
    {
        if (_standen == null || _standen.size() <= 0)
        {
            return 0;
        }

        int positie = 1;
        for (HardloopspelTegelModel.HardloopspelTegelPositie stand : _standen)
        {
            if (km >= stand.Kilometers)
            {
                return positie;
            }
            positie++;
        }

        return 0;
    }

    public int getPosities()
    {
        if (_standen == null || _standen.size() <= 0)
        {
            return 0;
        }

        return _standen.size();
    }

    public boolean isPluskoning(int positie)
    {
        // True when nobody holds the badge or the holder's position number is at least the given
        // one. Example: holder at 3, positie 2 gives true and positie 4 gives false. The next two
        // methods follow the same rule.
        return _pluskoningStand == null || _pluskoningStand.Positie >= positie;
    }

    public boolean isTegelkoning(int positie)
    {
        return _tegelkoningStand == null || _tegelkoningStand.Positie >= positie;
    }

    public boolean isTegelkoningin(int positie)
    {
        return _tegelkoninginStand == null || _tegelkoninginStand.Positie >= positie;
    }


}
