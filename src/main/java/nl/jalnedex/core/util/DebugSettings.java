/*
 * Reads the debug choices kept in the private "GeneralSettings" shared preferences and turns the
 * stored integers into a Server value.
 */
package nl.jalnedex.core.util;

import android.content.Context;

public class DebugSettings {

    public enum Server {
        live(0),
        staging(1),
        hostmachine(2);

        private final int value;

        private Server(final int value) {
            this.value = value;
        }

        /**
         * Any integer other than 1 or 2 falls through the default label to live, so 7 or -1 both
         * give live.
         */
        public static Server fromInt(int value) {
            switch (value) {
                default:
                case 0:
                    return live;
                case 1:
                    return staging;
                case 2:
                    return hostmachine;
            }
        }

        public int getValue() {
            return value;
        }
    }

    public static boolean getForceLiveRanking(Context context) {
        // This is false when the key has never been written.
        return context.getSharedPreferences("GeneralSettings", Context.MODE_PRIVATE).getBoolean("debug_live_ranking", false);
    }

    public static Server getLiveServer(Context context){
        // When "debug_live_server" is unset, the stored default is live's value 0, which maps back
        // to live.
        return Server.fromInt(context.getSharedPreferences("GeneralSettings", Context.MODE_PRIVATE).getInt("debug_live_server", Server.live.getValue()));
    }

    public static Server getServer(Context context){
        return Server.fromInt(context.getSharedPreferences("GeneralSettings", Context.MODE_PRIVATE).getInt("debug_server", Server.live.getValue()));
    }
}
