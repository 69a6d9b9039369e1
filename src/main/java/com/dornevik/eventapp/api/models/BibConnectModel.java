/*
 * Carries a response with an ok flag, a message, race, external and wave ids, and a numeric Status
 * that getStatusString turns into a localized message.
 */
package com.dornevik.eventapp.api.models;

import android.content.Context;

import com.dornevik.eventapp.scorerun.R;

public class BibConnectModel {
    public String Message;
    public boolean IsOk;
    public int RaceId;
    public String ExternalId;
    public String WaveId;
    private Integer Status;

    /**
     * Returns "" for a null status or any code outside 1 to 7, so getString is only reached with a
     * real resource. withBib only changes codes 3 and 5, choosing the variant that mentions the
     * bib; for example, Status 5 with withBib false gives the plain no-match string.
     */
    public String getStatusString(Context context, boolean withBib){
        if(Status == null)
            return "";

        int stringResource = 0;

        switch (Status){
            case 1:
                stringResource = R.string.onboarding_bibconnect_status_invalid_user;
                break;
            case 2:
                stringResource = R.string.onboarding_bibconnect_status_invalid_event;
                break;
            case 3:
                stringResource = withBib ? R.string.onboarding_bibconnect_status_missing_bib_or_name : R.string.onboarding_bibconnect_status_missing_name;
                break;
            case 4:
                stringResource = R.string.onboarding_bibconnect_status_missing_birthdate;
                break;
            case 5:
                stringResource = withBib ? R.string.onboarding_bibconnect_status_no_match_with_bib : R.string.onboarding_bibconnect_status_no_match;
                break;
            case 6:
                stringResource = R.string.onboarding_bibconnect_status_multiple_matches;
                break;
            case 7:
                stringResource = R.string.onboarding_bibconnect_status_bib_already_claim;
                break;
            default:
                return "";
        }
        return context.getString(stringResource);
    }
}
