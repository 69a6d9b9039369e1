/*
 * List-row model for a participant, built from a registration, a result or a live position,
 * holding whichever of three identifiers that source had. getRegistration resolves the
 * registration lazily through the live-tracking manager, caches it and refreshes the identifiers
 * from it. setRegistration does the same refresh eagerly.
 */
package com.dornevik.eventapp.livetracking.models;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dornevik.eventapp.EventApp;
import com.dornevik.eventapp.api.models.Registration;
import com.dornevik.eventapp.api.models.results.ParticipantResult;

import nl.sybelix.common.util.StringUtil;

public class OverviewItemViewModel {
    private String externalId;
    private String chipCode;
    private String bibTag;

    public int position;
    private Registration registration;
    public ParticipantResult result;
    public LiveRacePosition livePosition;

    public OverviewItemViewModel(Registration registration) {
        setRegistration(registration);
    }

    /**
     * Requires result.Registration to be non-null; only the bib tag is kept as an identifier,
     * while the registration itself is stored directly.
     */
    public OverviewItemViewModel(ParticipantResult result) {
        if (StringUtil.isNotNullOrEmpty(result.Registration.Bibtag)) {
            this.bibTag = result.Registration.Bibtag;
        }

        this.registration = result.Registration;
        this.result = result;
    }

    /**
     * Keeps only the chip code, so the registration is looked up later by chip code.
     */
    public OverviewItemViewModel(LiveRacePosition position) {
        if (!TextUtils.isEmpty(position.chipCode)) {
            this.chipCode = position.chipCode;
        }

        this.livePosition = position;
    }

    @Nullable
    public Registration getRegistration() {
        if (registration == null) {

            // Only the first available identifier is tried, in the order external id, chip code,
            // bib tag. A failed lookup leaves registration null, so the next call tries again.
            if (externalId != null) {
                registration = EventApp.getApp().getLiveTrackingManager().getRegistrationByExternalId(externalId);
            } else if (chipCode != null) {
                registration = EventApp.getApp().getLiveTrackingManager().getRegistrationByChipcode(chipCode);
            } else if (bibTag != null) {
                registration = EventApp.getApp().getLiveTrackingManager().getRegistrationByBibTag(bibTag);
            }

            if (registration != null) {
                if (!TextUtils.isEmpty(registration.ExternalId)) {
                    this.externalId = registration.ExternalId;
                }
                if (!TextUtils.isEmpty(registration.Chipcode)) {
                    this.chipCode = registration.Chipcode;
                }
                if (!TextUtils.isEmpty(registration.Bibtag)) {
                    this.bibTag = registration.Bibtag;
                }
            }
        }
        return registration;
    }

    /**
     * Empty identifiers don't overwrite ones already held; registration must be non-null.
     */
    public void setRegistration(Registration registration) {
        if (!TextUtils.isEmpty(registration.ExternalId)) {
            this.externalId = registration.ExternalId;
        }
        if (!TextUtils.isEmpty(registration.Chipcode)) {
            this.chipCode = registration.Chipcode;
        }
        if (!TextUtils.isEmpty(registration.Bibtag)) {
            this.bibTag = registration.Bibtag;
        }

        this.registration = registration;
    }
}
