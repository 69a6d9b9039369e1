package com.sybelix.trainingplans.interfaces;

/**
 * EventBus event for the end of an in-app purchase; the plan screens save the plan when isOk is set.
 */
public class PurchaseCompleteEvent {

    public boolean isOk;
}
