/*
 * Holds one event's leaderboard: the event id and name, its races, and an integer display mode
 * whose values the nested enum names (0 simplified, 1 grouped per timeline).
 */
package com.dornevik.eventapp.api.models.leaderboards;

public class Leaderboard {
    public int EventId;
    public String EventName;

    public int DisplayMode;
    public LeaderboardRace[] Races;

    public enum LeaderboardMode {
        Simplified(0),
        GroupedPerTimeline(1),;

        private final int value;

        LeaderboardMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
