/*
 * Turns image controller callbacks into performance records: each request stage stamps a clock
 * time into an AppPreferences object and reports it to an IconPack listener with a numeric event
 * code, and start, failure and cancellation also report lifecycle codes 1 or 2. When the enabled
 * supplier returns true, reports are posted to a lazily started background thread; otherwise the
 * listener is called on the caller's thread. The sampling supplier decides on each call whether a
 * fresh record or the one reusable record is filled.
 */
package app.zentadex;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.base.Checks;
import app.base.ValueSource;
import app.clock.TimeSource;
import app.controller.ControllerEvents;
import app.controller.ControllerListenerAdapter;
import app.image.ImageDetails;
import app.perf.AppPreferences;
import app.perf.IconPack;

import java.io.Closeable;

public class ZentaDexControllerListener extends ControllerListenerAdapter<ImageDetails> implements Closeable {

	private final TimeSource clock;
	private final AppPreferences reusablePerfData;
	private final IconPack listener;
	private final ValueSource<Boolean> enabledSupplier;
	private final ValueSource<Boolean> samplingSupplier;

	/**
	 * Static, so the first enabled instance starts one worker thread that every instance then
	 * posts to.
	 */
	private static Handler handler;

	public ZentaDexControllerListener(
			TimeSource clock,
			AppPreferences reusablePerfData,
			IconPack listener,
			ValueSource<Boolean> enabledSupplier,
			ValueSource<Boolean> samplingSupplier) {
		this.clock = clock;
		this.reusablePerfData = reusablePerfData;
		this.listener = listener;
		this.enabledSupplier = enabledSupplier;
		this.samplingSupplier = samplingSupplier;
	}

	@Override
	public void onRequestStart(String requestId, Object callerContext, ControllerEvents.RequestExtras imageOriginRequestListener) {
		long now = clock.now();
		AppPreferences perfData = acquirePerfData();
		// Clears earlier timestamps before the submit time is set, so a reused record does not
		// carry values from a previous request.
		perfData.clearTimestamps();

		perfData.setSubmitTime(now);
		perfData.setRequestId(requestId);
		perfData.setCallerContext(callerContext);
		perfData.setExtras(imageOriginRequestListener);

		// Event 0 is sent before lifecycle 1; when posted, both go to the same looper in that
		// order.
		dispatchEvent(perfData, 0);
		markStart(perfData, now);
	}

	@Override
	public void onRequestSuccess(String requestId, ImageDetails imageInfo) {
		long now = clock.now();
		AppPreferences perfData = acquirePerfData();

		perfData.setIntermediateTime(now);
		perfData.setRequestId(requestId);
		perfData.setImageDetails(imageInfo);

		dispatchEvent(perfData, 2);
	}

	@Override
	public void onRequestFailure(String requestId, Throwable throwable, ControllerEvents.RequestExtras imageOriginRequestListener) {
		long now = clock.now();
		AppPreferences perfData = acquirePerfData();

		perfData.setExtras(imageOriginRequestListener);
		perfData.setFailureTime(now);
		perfData.setRequestId(requestId);
		perfData.setError(throwable);

		dispatchEvent(perfData, 5);
		markEnd(perfData, now);
	}

	@Override
	public void onRequestCancellation(String requestId, ControllerEvents.RequestExtras imageOriginRequestListener) {
		long now = clock.now();
		AppPreferences perfData = acquirePerfData();

		perfData.setExtras(imageOriginRequestListener);
		perfData.setRequestId(requestId);

		int imageLoadStatus = perfData.getStatus();
		// Event 4 is reported only when the stored status is not 3, 5 or 6; the lifecycle end is
		// reported either way.
		boolean notCancelled = (imageLoadStatus != 3)
				&& (imageLoadStatus != 5)
				&& (imageLoadStatus != 6);

		// Cancelling after an error or success is not considered a cancellation
		if (notCancelled) {
			perfData.setCancelTime(now);
			dispatchEvent(perfData, 4);
		}
		markEnd(perfData, now);
	}

	@Override
	public void onRequestFinish(String requestId, ImageDetails imageInfo, ControllerEvents.RequestExtras imageOriginRequestListener) {
		long now = clock.now();
		AppPreferences perfData = acquirePerfData();

		perfData.setExtras(imageOriginRequestListener);
		perfData.setFinishTime(now);
		// Finish and request end time get the same instant; unlike failure and cancellation,
		// finishing does not call markEnd.
		perfData.setRequestEndTime(now);
		perfData.setRequestId(requestId);
		perfData.setImageDetails(imageInfo);

		dispatchEvent(perfData, 3);
	}

	public void markStart(AppPreferences perfData, long now) {
		perfData.setActive(true);
		perfData.setActiveTime(now);
		dispatchLifecycle(perfData, 1);
	}

	private void markEnd(AppPreferences perfData, long now) {
		perfData.setActive(false);
		perfData.setInactiveTime(now);
		dispatchLifecycle(perfData, 2);
	}

	private boolean isEnabledAndReady() {
		// The flag is read on every dispatch, so turning it on later starts the thread at the next
		// event; get() returning null would throw on unboxing.
		boolean enabled = enabledSupplier.get().booleanValue();
		if (enabled && handler == null) {
			initHandler();
		}
		return enabled;
	}

	private void dispatchEvent(AppPreferences perfData, int eventOnSubmit) {
		if (isEnabledAndReady()) {
			Message msg = Checks.notNull(handler).obtainMessage();
			// Message what 1 marks an event, with the code in arg1 and the record in obj, matching
			// ListenerHandler's switch.
			msg.what = 1;
			msg.arg1 = eventOnSubmit;
			msg.obj = perfData;
			handler.sendMessage(msg);
		} else {
			this.listener.onEvent(perfData, eventOnSubmit);
		}
	}

	private void dispatchLifecycle(AppPreferences perfData, int lifecycle) {
		if (isEnabledAndReady()) {
			Message msg = Checks.notNull(handler).obtainMessage();
			msg.what = 2;
			msg.arg1 = lifecycle;
			msg.obj = perfData;
			handler.sendMessage(msg); // Using a handler on another thread
		} else {
			// Calling directly on the same thread
			this.listener.onLifecycle(perfData, lifecycle);
		}
	}

	/* Create a new worker thread if needed */
	private synchronized void initHandler() {
		// Returns early when an earlier call has already created the handler.
		if (handler != null) {
			return;
		}
		HandlerThread backgroundThread =
				new HandlerThread("ImagePerfControllerListener2Thread");
		// The thread is started before getLooper, which waits until the thread has a looper.
		backgroundThread.start();
		handler =
				new ListenerHandler(Checks.notNull(backgroundThread.getLooper()), listener);
	}

	private AppPreferences acquirePerfData() {
		boolean sampled = samplingSupplier.get().booleanValue();
		// When sampled, each call gets a new record, so fields set in one callback are not seen by
		// the next; otherwise all callbacks share reusablePerfData.
		return (sampled) ? new AppPreferences() : reusablePerfData;
	}

	// Handles events on the worker thread
	static class ListenerHandler extends Handler {
		private final IconPack listener;

		public ListenerHandler(Looper looper, IconPack listener) {
			super(looper);
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			AppPreferences perfData = (AppPreferences) Checks.notNull(msg.obj);
			// Messages with a what other than 1 or 2 are ignored.
			switch (msg.what) {
				case 1:
					listener.onEvent(perfData, msg.arg1);
					break;

				case 2:
					listener.onLifecycle(perfData, msg.arg1);
					break;
			}
		}
	}

	public void release() {
		AppPreferences perfData = acquirePerfData();
		// Which record is reset depends on the sampling supplier at this moment: the shared one
		// when it returns false, a new one when true.
		perfData.reset();
	}

	@Override
	public void close() {
		release();
	}
}
