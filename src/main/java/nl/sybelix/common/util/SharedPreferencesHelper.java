/*
 * Reads and writes one integer counter in the private "userPreferences" store.
 */
package nl.sybelix.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {

    private static SharedPreferences sharedPreferences(Context context){
        return context.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
    }


    /**
     * Reads the key that setNotificationsCount writes, and gives 0 if it was never set.
     */
    public static int getAppOpenedCount(Context context){
        return sharedPreferences(context).getInt("notifsCounter", 0);
    }

    public static void setNotificationsCount(Context context, int count){
        SharedPreferences.Editor editor = sharedPreferences(context).edit();
        editor.putInt("notifsCounter", count);
        // apply() writes asynchronously, but a read right after this in the same process already
        // sees the new value.
        editor.apply();
    }


}
