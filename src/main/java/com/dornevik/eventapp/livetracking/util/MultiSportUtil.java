/*
 * Looks up a leg summary by id and converts result legs into live leg summaries, keeping their
 * order.
 */
package com.dornevik.eventapp.livetracking.util;

import com.dornevik.eventapp.api.models.results.ResultLeg;
import com.dornevik.eventapp.livetracking.models.LiveLegSummary;

import java.util.ArrayList;
import java.util.List;

public class MultiSportUtil {
    /**
     * Returns the first leg with a matching id. It returns null for a null or empty list, or when
     * no leg matches.
     */
    public static LiveLegSummary getLegById(List<LiveLegSummary> list, int id) {
        if(list == null || list.isEmpty())
            return null;

        for(LiveLegSummary leg : list)
        {
            if(leg.id == id)
                return leg;
        }

        return null;
    }

    /**
     * resultLegs must not be null; an empty list gives an empty result.
     */
    public static List<LiveLegSummary> resultToLiveLegs(List<ResultLeg> resultLegs) {
        List<LiveLegSummary> liveLegSummaryList = new ArrayList<>();
        for(ResultLeg resultLeg : resultLegs) {
            LiveLegSummary liveLegSummary = resultLeg.toLiveLeg();
            liveLegSummaryList.add(liveLegSummary);
        }

        return liveLegSummaryList;
    }

}
