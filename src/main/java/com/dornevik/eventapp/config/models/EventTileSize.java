package com.dornevik.eventapp.config.models;

/**
 * Values of EventTileSummary.Size; any other value gets the extra large tile height.
 */
public enum EventTileSize {
    Mini(1),
    Normal(2),
    Large(3);

    private final int value;

    EventTileSize(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
