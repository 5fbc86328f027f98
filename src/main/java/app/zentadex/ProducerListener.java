/*
 * Records the timing and identity of image pipeline producer steps into one shared AppPreferences
 * object. A producer start stamps the start time and caller context, while success, failure and
 * reaching the ultimate producer stamp an end time from the same clock. Each callback overwrites
 * the previous values, so the object holds only the latest producer's data.
 */
package app.zentadex;

import app.clock.TimeSource;
import app.listener.RequestListenerAdapter;
import app.perf.AppPreferences;

import com.facebook.imagepipeline.request.ImageRequest;

public class ProducerListener extends RequestListenerAdapter {
	private final TimeSource clock;
	private final AppPreferences perfData;

	public ProducerListener(TimeSource clock, AppPreferences perfData) {
		this.clock = clock;
		this.perfData = perfData;
	}

	@Override
	public void onProducerStart(ImageRequest request, Object callerContext, String producerName, boolean isIntermediateAttemptOperation) {
		perfData.setRequestStartTime(clock.now());
		perfData.setImageRequest(request);
		perfData.setCallerContext(callerContext);
		perfData.setProducerName(producerName);
		perfData.setIntermediateAttempt(isIntermediateAttemptOperation);
	}

	@Override
	public void onProducerFinishWithSuccess(ImageRequest request, String producerName, boolean isIntermediateAttemptOperation) {
		perfData.setRequestEndTime(clock.now());
		perfData.setImageRequest(request);
		perfData.setProducerName(producerName);
		perfData.setIntermediateAttempt(isIntermediateAttemptOperation);
	}

	@Override
	public void onProducerFinishWithFailure(ImageRequest request, String producerName, Throwable t, boolean isIntermediateAttemptOperation) {
		// The throwable is not stored; a failure records the same fields as a success.
		perfData.setRequestEndTime(clock.now());
		perfData.setImageRequest(request);
		perfData.setProducerName(producerName);
		perfData.setIntermediateAttempt(isIntermediateAttemptOperation);
	}

	@Override
	public void onUltimateProducerReached(String producerName) {
		// Only the end time and producer name change here; the request and intermediate flag keep
		// their earlier values.
		perfData.setRequestEndTime(clock.now());
		perfData.setProducerName(producerName);
	}
}
