// Stand-in for com.google.android.gms.wearable.DataApi (Play services Wear OS data layer), reached
// as Wearable.DataApi. Putting an item keeps it in the local data layer, which is all a put does
// until a watch syncs; the puts can be read with getPutRequests.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class DataApi {
    public interface DataItemResult extends Result {
    }

    private final List<PutDataRequest> putRequests = new ArrayList<>();

    DataApi() {
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        synchronized (putRequests) {
            putRequests.add(request);
        }
        DataItemResult result = () -> Status.RESULT_SUCCESS;
        return PendingResults.immediatePendingResult(result);
    }

    public List<PutDataRequest> getPutRequests() {
        synchronized (putRequests) {
            return new ArrayList<>(putRequests);
        }
    }
}
