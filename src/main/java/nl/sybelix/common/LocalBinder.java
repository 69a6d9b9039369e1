package nl.sybelix.common;

import android.content.Intent;
import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder holding a weak reference to a locally running service
 * together with the intent it was bound with
 */
public class LocalBinder<S> extends Binder {

    private String TAG = "LocalBinder";

    public Intent intent;

    /**
     * Weak, so the binder does not keep the service alive. The intent is the one passed at
     * construction.
     */
    private WeakReference<S> mService;

    public LocalBinder(S service, Intent intent) {
        mService = new WeakReference<>(service);
        this.intent = intent;
    }

    public S getService() {
        return mService.get();
    }
}
