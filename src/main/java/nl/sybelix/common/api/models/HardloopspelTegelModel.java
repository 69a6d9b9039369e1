package nl.sybelix.common.api.models;

import java.util.List;

/**
 * Standings of one tile of the running game, highest kilometers first.
 */
public class HardloopspelTegelModel {
    public HardloopspelTegel Tegel;
    public List<HardloopspelTegelPositie> Klassement;

    public static class HardloopspelTegel {
        public int Id;
        public String Naam;
    }

    public static class HardloopspelTegelPositie {
        public boolean IsIk;
        /** 1 king, 2 queen, 3 plus king; null without a badge. */
        public Integer PositieBadge;
        public double Kilometers;
        public int Positie;
    }
}
