/*
 * Copies each image load status and byte range into a shared AppPreferences object, then passes
 * that object to the StatusListener with the fixed code 1; the image id and low-resolution flag
 * are ignored.
 */
package app.zentadex;

import app.perf.AppPreferences;
import app.perf.LoadStatusListener;
import app.perf.StatusListener;

public class StatusReporter implements LoadStatusListener {
	private final AppPreferences perfData;
	private final StatusListener listener;

	public StatusReporter(AppPreferences perfData, StatusListener listener) {
		this.perfData = perfData;
		this.listener = listener;
	}

	@Override
	public void onStatus(String nextImageId, int imageLoadStatus, boolean lowRes, String bytesRange) {
		perfData.setStatus(imageLoadStatus);
		perfData.setBytesRange(bytesRange);
		listener.onStatusEvent(perfData, 1);
	}
}
