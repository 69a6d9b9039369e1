package nl.jalnedex.core.session;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import nl.jalnedex.core.R;
import nl.jalnedex.core.workout.WorkoutViewModel;

/**
 * Keeps the process in the foreground while a workout runs, with an ongoing notification that
 * opens the workout screen on top of the main screen. Started from the wearable, it is also the
 * context the workout view model runs in.
 */
public class TrackActivityService extends Service {
    private static final int NOTIFICATION_ID = 4711;
    private static final String CHANNEL_ID = "workout";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Extras: KEY_RETURN_ACTIVITY_BACKSTACK_ONE_LEVEL and KEY_RETURN_ACTIVITY (activity classes),
     * KEY_STARTED_FROM_WEAR (boolean).
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.getBooleanExtra("KEY_STARTED_FROM_WEAR", false)) {
            WorkoutViewModel.getInstance().attach(this);
        }
        startForeground(NOTIFICATION_ID, createNotification(
                (Class<?>) intent.getSerializableExtra("KEY_RETURN_ACTIVITY_BACKSTACK_ONE_LEVEL"),
                (Class<?>) intent.getSerializableExtra("KEY_RETURN_ACTIVITY")));
        // The run lives in this process only, so a killed service is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    private Notification createNotification(Class<?> backStackActivity, Class<?> returnActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.core_workout_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_workout)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.core_workout_notification_text))
                .setOngoing(true);

        // Either class may be unset by the application (see BaseApplication).
        TaskStackBuilder stack = TaskStackBuilder.create(this);
        if (backStackActivity != null) {
            stack.addNextIntent(new Intent(this, backStackActivity));
        }
        if (returnActivity != null) {
            stack.addNextIntent(new Intent(this, returnActivity));
        }
        if (stack.getIntentCount() > 0) {
            builder.setContentIntent(stack.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }
}
