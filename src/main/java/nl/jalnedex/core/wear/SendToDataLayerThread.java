/*
 * A one-shot thread that writes a DataMap as a data item at the given path through the Wearable
 * Data API. It waits at most 2 seconds for the result and logs a failure.
 */
package nl.jalnedex.core.wear;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

public class SendToDataLayerThread extends Thread {
	private String mPath;
	private final GoogleApiClient mGoogleClient;
	private final DataMap mDataMap;

	public SendToDataLayerThread(String path, DataMap data, GoogleApiClient googleClient) {
		mPath = path;
		mDataMap = data;
		mGoogleClient = googleClient;
	}

	@Override
	public void run() {
		// Construct a DataRequest and send over the data layer
		PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(mPath);
		// Every entry of the caller's map is copied into the request's own DataMap.
		putDataMapRequest.getDataMap().putAll(mDataMap);
		PutDataRequest request = putDataMapRequest.asPutDataRequest();
		// await blocks this thread for up to 2 seconds. That is why the write runs here and not on
		// the caller's thread.
		DataApi.DataItemResult result = Wearable.DataApi.putDataItem(mGoogleClient, request).await(2, TimeUnit.SECONDS);

		// A failed or timed-out write is only logged and is not retried.
		if (!result.getStatus().isSuccess()) {
			Log.i("SendToDAtaLayerThread", "ERROR: failed to send DataMap");
		}
	}
}
