package com.dornevik.eventapp.bibclaim;

import com.dornevik.eventapp.api.models.Registration;

/**
 * Implemented by the activity hosting the bib claim wizard; its step fragments talk to it through
 * this interface.
 */
public interface BibClaimListener {
    String getExternalId();

    void setExternalId(Registration registration);

    /**
     * True when the social shares step is part of the wizard.
     */
    boolean getSocialSharesEnabled();

    void finishWizard();
}
