package com.dornevik.eventapp.interfaces;

/**
 * Implemented by a fragment that wants to hear about the toolbar's back arrow before the activity
 * handles it.
 */
public interface ActivityKeyListener {
    Boolean onMenuBackDown();
}
