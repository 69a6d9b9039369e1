/*
 * One row of a leaderboard, either a section row or a participant's position with chip code, rank,
 * time, difference and passing details.
 */
package com.dornevik.eventapp.api.models.leaderboards;

import com.dornevik.eventapp.api.models.Registration;

import java.math.BigDecimal;
import java.util.Date;

public class LeaderboardPosition {
    public boolean isSection;
    public String ChipCode;
    public Registration Registration;
    public int Rank;
    public BigDecimal TimeInS;
    public BigDecimal DiffInS;
    public Date PassingTime;
    public boolean NotYetPassed;
    public String LastTimelineName;

    public static final int SECTION = 0;
    public static final int ITEM = 1;

    /**
     * Maps the flag to a row type: true gives SECTION (0), false gives ITEM (1).
     */
    public int getItemType() {
        return isSection ? SECTION : ITEM;
    }
}
