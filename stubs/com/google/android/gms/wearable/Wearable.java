// Stand-in for com.google.android.gms.wearable.Wearable (Play services Wear OS, not served at an
// android.support version): the entry points of the data layer. No watch is connected here.
// API lets the real GoogleApiClient connect an in-process client (WearableClient).
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public class Wearable {
    private static final Api.ClientKey<WearableClient> CLIENT_KEY = new Api.ClientKey<>();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Wearable.API",
            new Api.AbstractClientBuilder<WearableClient, Api.ApiOptions.NoOptions>() {
                @Override
                public WearableClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                                  GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                                  GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
                    return new WearableClient(context.getPackageName(), looper, connectionCallbacks);
                }
            }, CLIENT_KEY);

    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();

    private Wearable() {
    }
}
