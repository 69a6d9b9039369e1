// Stand-in for com.microsoft.windowsazure.notifications.NotificationsHandler (Azure notifications
// handler for Android, not served): the app's subclass gets each push's extras in onReceive. It
// needs a public no-argument constructor, as NotificationsManager makes it by its class.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {
    public void onReceive(Context context, Bundle bundle) {
    }
}
