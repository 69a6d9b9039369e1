/*
 * A shared number format with thousands grouping and at most one decimal digit, and a symmetric
 * ordered list of negative and positive playback speeds.
 */
package com.dornevik.eventapp.livetracking.settings;

import java.text.DecimalFormat;

public class Constants {
    public static final DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("#,##0.#");
    public static final int[] PLAYBACK_SPEEDS = {-240, -120, -60, -45, -30, -15, -10, -5, -1, 1, 5, 10, 15, 30, 45, 60, 120, 240};
}
