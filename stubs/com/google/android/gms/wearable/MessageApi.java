// Stand-in for com.google.android.gms.wearable.MessageApi (Play services Wear OS), reached as
// Wearable.MessageApi, for nl.jalnedex.core.wear.ServiceBase.sendMessage. Messages sent are kept
// (getSentMessages); as no watch is connected here, each one ends TARGET_NODE_NOT_CONNECTED.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class MessageApi {
    public static final int TARGET_NODE_NOT_CONNECTED = 4000;

    public interface SendMessageResult extends Result {
    }

    /** A message handed to sendMessage. */
    public static final class SentMessage {
        public final String nodeId;
        public final String path;
        public final byte[] data;

        SentMessage(String nodeId, String path, byte[] data) {
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }
    }

    private final List<SentMessage> sentMessages = new ArrayList<>();

    MessageApi() {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        synchronized (sentMessages) {
            sentMessages.add(new SentMessage(nodeId, path, data));
        }
        // Every send ends TARGET_NODE_NOT_CONNECTED whatever nodeId is given, unlike the library,
        // which delivers to a connected node and reports success.
        SendMessageResult result = () -> new Status(TARGET_NODE_NOT_CONNECTED);
        return PendingResults.immediatePendingResult(result);
    }

    public List<SentMessage> getSentMessages() {
        synchronized (sentMessages) {
            return new ArrayList<>(sentMessages);
        }
    }
}
