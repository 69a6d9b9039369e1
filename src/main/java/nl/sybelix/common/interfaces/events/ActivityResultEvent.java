package nl.sybelix.common.interfaces.events;

import android.content.Intent;

/**
 * An activity's onActivityResult, posted on the EventBus for its fragments.
 */
public class ActivityResultEvent {
    public final int requestCode;
    public final int resultCode;
    public final Intent data;

    public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
