/*
 * Base for wearable listener services: it keeps a Google API client with the Wearable API open for
 * the service's lifetime and asks once, at creation, for the connected nodes. The first node found
 * becomes the single destination of sendMessage, which subclasses send through.
 */
package nl.jalnedex.core.wear;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.List;

/**
 * Connects to the Wearable API and remembers the first connected node (the watch) as the target
 * of sendMessage.
 */
public abstract class ServiceBase extends WearableListenerService {
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Null until the node query answers, and stays null if no node was connected then; it is never
     * refreshed.
     */
    protected String mNodeId;

    @Override
    public void onCreate() {
        super.onCreate();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        mGoogleApiClient.connect();

        // Asked right after connect() without waiting for it; the answer arrives later through the
        // callback.
        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(@NonNull NodeApi.GetConnectedNodesResult result) {
                List<Node> nodes = result.getNodes();
                if (!nodes.isEmpty()) {
                    mNodeId = nodes.get(0).getId();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Dropped while no node is known.
     */
    protected void sendMessage(String message, String path) {
        if (mNodeId != null) {
            // The string is sent as its bytes in the platform default charset.
            Wearable.MessageApi.sendMessage(mGoogleApiClient, mNodeId, path, message.getBytes());
        }
    }
}
