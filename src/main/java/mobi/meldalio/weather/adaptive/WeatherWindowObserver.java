/*
 * Tracks the size of a view and any fold or hinge that crosses it, and reports each result to a
 * listener as a WindowLayoutState. The constructor picks a layout backend: the extension backend
 * if there is one, otherwise a process-wide sidecar backend that is built once under a lock. It
 * then wraps that backend in a tracker. onStart loads an optional window hint, from a cache or the
 * launching intent, and registers a consumer that collects layout info on the main executor;
 * onStop cancels that consumer and unposts all callbacks. scheduleUpdate leads to
 * dispatchLayoutState, which builds the state from the view size, the fold feature or hint, and
 * the density and layout direction.
 */
package mobi.meldalio.weather.adaptive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.BaseDispatcher;
import unnamed.ChannelLayoutFlow;
import unnamed.CollectJob;
import unnamed.ConsumerRegistry;
import unnamed.ContextHelper;
import unnamed.CoroutineLauncher;
import unnamed.DispatcherContext;
import unnamed.DispatcherRegistry;
import unnamed.EmptyContext;
import unnamed.ExecutorDispatcher;
import unnamed.ExtensionApi;
import unnamed.ExtensionVersion;
import unnamed.ExtensionVersionReader;
import unnamed.FlowCollectTask;
import unnamed.FlowOperators;
import unnamed.FoldFeature;
import unnamed.FoldOrientation;
import unnamed.FoldRegion;
import unnamed.HandlerExecutor;
import unnamed.HostActivity;
import unnamed.JobElement;
import unnamed.LayoutBackend;
import unnamed.LayoutChangeHandler;
import unnamed.LayoutConsumer;
import unnamed.LayoutFlow;
import unnamed.LayoutInfoProducer;
import unnamed.LayoutTracker;
import unnamed.LifecycleCallbacks;
import unnamed.LifecycleHost;
import unnamed.MainDispatcher;
import unnamed.MetricsCalculator;
import unnamed.MetricsCalculators;
import unnamed.ObserverTask;
import unnamed.OverflowStrategy;
import unnamed.PendingLayout;
import unnamed.PreDrawHandler;
import unnamed.ScopeFactory;
import unnamed.SidecarAdapter;
import unnamed.SidecarBackend;
import unnamed.TrackerInit;
import unnamed.TrackerOptions;
import unnamed.WindowBounds;
import unnamed.WindowHint;
import unnamed.WindowHints;
import unnamed.WindowLayoutListener;
import unnamed.WindowLayoutState;
import unnamed.WindowTrackerAdapter;
import unnamed.WindowTrackerProvider;

public final class WeatherWindowObserver implements LifecycleCallbacks {
  public final HostActivity activity;
  public final View view;
  public final WindowLayoutListener listener;
  public final boolean supportsHinge;
  public final WindowTrackerAdapter stateHolder;
  public ViewTreeObserver viewTreeObserver;
  /**
   * Stops a second update from being posted while one is pending; dispatchLayoutState and onStop
   * clear it.
   */
  public boolean updateScheduled;
  public PendingLayout pendingTask;
  public boolean firstStart = true;
  public WindowLayoutState lastState;
  /**
   * Bumped by both onStart and onStop, so the value handed to each new consumer differs from that
   * of any earlier start or stop.
   */
  public int generation;
  public boolean started;
  /**
   * Set in onStart to 200 ms after the start, the same delay used for posting hintTimeout.
   */
  public long hintDeadline;
  public final ObserverTask hintTimeout = new ObserverTask(this, 0);
  public LayoutConsumer layoutConsumer;
  public WindowHint windowHint;
  public final LayoutChangeHandler layoutChangeListener = new LayoutChangeHandler(2, this);
  public final PreDrawHandler preDrawListener = new PreDrawHandler(this);
  /**
   * Cleared on start and destroy; when set, dispatchLayoutState takes its bounds in preference to
   * the hint's hinge bounds.
   */
  public FoldFeature windowInfo;
  public final ObserverTask drawRunnable = new ObserverTask(this, 1);

  public WeatherWindowObserver(
      HostActivity activity,
      View view,
      WindowLayoutListener listener,
      boolean supportsHinge) {
    this.activity = activity;
    this.view = view;
    this.listener = listener;
    this.supportsHinge = supportsHinge;
    Object adapterCompanion = WindowTrackerAdapter.COMPANION;
    int i = ExtensionApi.VERSION;
    // A null extension backend falls through to the shared SidecarBackend.
    LayoutBackend backend = (LayoutBackend) WindowTrackerProvider.extensionBackend.getValue();
    if (backend == null) {
      SidecarBackend cachedBackend = SidecarBackend.instance;
      // Double-checked: the unlocked test skips the lock once the instance exists, and the test
      // inside the lock keeps two threads from each building one.
      if (SidecarBackend.instance == null) {
        ReentrantLock reentrantLock = SidecarBackend.LOCK;
        reentrantLock.lock();
        try {
          if (SidecarBackend.instance == null) {
            SidecarAdapter adapter;
            try {
              ExtensionVersion version = ExtensionVersionReader.getVersion();
              if (version != null) {
                ExtensionVersion minimum = ExtensionVersion.MINIMUM;
                Object value = version.number.getValue();
                BigInteger bigInteger = (BigInteger) value;
                Object value2 = minimum.number.getValue();
                // An extension version below the minimum gets no adapter.
                if (bigInteger.compareTo((BigInteger) value2) < 0) {
                  adapter = null;
                } else {
                  SidecarAdapter tracer = new SidecarAdapter(activity);
                  adapter = !tracer.isValid() ? null : tracer;
                }
              } else {
                adapter = null;
              }
            } catch (Throwable unused) {
              adapter = null;
            }
            SidecarBackend.instance = new SidecarBackend(adapter);
          }
        } finally {
          reentrantLock.unlock();
        }
      }
      backend = SidecarBackend.instance;
    }
    Object trackerCompanion = LayoutTracker.COMPANION;
    MetricsCalculator calculator = new MetricsCalculator();
    TrackerOptions options = new TrackerOptions(9);
    TrackerInit.ensureInitialized();
    LayoutTracker tracker = new LayoutTracker(calculator, backend, options);
    this.stateHolder = new WindowTrackerAdapter(tracker);
    // The view reports layout changes to this observer from construction until onDestroy removes
    // the listener.
    view.addOnLayoutChangeListener(this.layoutChangeListener);
  }

  public final void scheduleUpdate() {
    // Does nothing while stopped, or while an update is already pending.
    if (this.started && !this.updateScheduled) {
      this.updateScheduled = true;
      View view = this.view;
      if (this.supportsHinge) {
        // With hinge support, invalidating makes the next draw pass call the pre-draw listener
        // that onStart registered; without it, drawRunnable runs on the next animation frame.
        view.postInvalidateOnAnimation();
      } else {
        view.postOnAnimation(this.drawRunnable);
      }
    }
  }

  /**
   * Returns true only when the listener was notified.
   */
  public final boolean dispatchLayoutState() {
    FoldOrientation portrait = FoldOrientation.VERTICAL;
    // Cleared first so that scheduleUpdate can post again, even when this call reports nothing.
    this.updateScheduled = false;
    boolean commit = false;
    View view = this.view;
    if (this.started && view.isAttachedToWindow()) {
      HostActivity activity = this.activity;
      Rect windowBounds =
          ((MetricsCalculator) MetricsCalculators.get()).computeMetrics(activity).bounds.toRect();
      // Falls back to the window size while the view has not been laid out yet.
      int width = view.getWidth() > 0 ? view.getWidth() : windowBounds.width();
      int height = view.getHeight() > 0 ? view.getHeight() : windowBounds.height();
      // A zero size in either dimension, from both the view and the window, reports nothing.
      if (width > 0 && height > 0) {

        WindowHint hintToUse = this.windowHint;
        // A hint that no longer matches the activity is dropped for good, not just skipped for
        // this pass.
        if (hintToUse != null && !hintToUse.matches(activity)) {
          hintToUse = null;
          this.windowHint = null;
        }

        boolean vertical = false;
        FoldRegion fold = null;

        FoldFeature currentWind = this.windowInfo;
        if (currentWind != null || (hintToUse != null && hintToUse.hingeBounds != null)) {
          Rect foldingBounds =
              new Rect(currentWind != null ? currentWind.bounds.toRect() : hintToUse.hingeBounds);
          int[] location = new int[2];
          view.getLocationInWindow(location);
          // Turns window coordinates into view-local ones: a hinge at window x 1000 in a view
          // placed at x 400 gets left 600.
          foldingBounds.offset(-location[0], -location[1]);
          if (currentWind != null) {
            WindowBounds featureBounds = currentWind.bounds;
            // Wider than tall means HORIZONTAL, and anything else, a square included, means
            // vertical; a 20x1800 feature is vertical.
            vertical =
                (featureBounds.getWidth() > featureBounds.getHeight()
                        ? FoldOrientation.HORIZONTAL
                        : portrait)
                    == portrait;
          } else {
            vertical = hintToUse.vertical;
          }
          // A vertical fold must lie fully inside the view's width and overlap its height; the
          // region then spans the whole view height at the fold's x and width.
          if (vertical
              && foldingBounds.left >= 0
              && foldingBounds.right <= width
              && foldingBounds.bottom > 0
              && foldingBounds.top < height) {
            fold = new FoldRegion(foldingBounds.left, 0, foldingBounds.width(), height);
          } else if (!vertical
              && foldingBounds.top >= 0
              && foldingBounds.bottom <= height
              && foldingBounds.right > 0
              && foldingBounds.left < width) {
            fold = new FoldRegion(0, foldingBounds.top, width, foldingBounds.height());
          }
        }

        WindowLayoutState currentState = WindowLayoutState.create(
            width,
            height,
            view.getResources().getDisplayMetrics().density,
            fold,
            vertical,
            view.getLayoutDirection() == 1);
        // Without hinge support every pass is reported; with it, only a state that differs from
        // the last one reported.
        if (!this.supportsHinge || !currentState.equals(this.lastState)) {
          this.lastState = currentState;
          this.listener.onLayoutChanged(currentState);
          commit = true;
        }
      }
    }
    return commit;
  }

  @Override
  public final void onCreate(LifecycleHost owner) {}

  @Override
  public final void onResume(LifecycleHost owner) {}

  @Override
  public final void onPause(LifecycleHost owner) {}

  @Override
  public final void onDestroy(LifecycleHost owner) {
    // Runs onStop first, so the consumer is cancelled and the callbacks are removed before the
    // layout listener goes.
    onStop(owner);
    this.view.removeOnLayoutChangeListener(this.layoutChangeListener);
    this.windowInfo = null;
  }

  @Override
  public final void onStart(LifecycleHost owner) {
    this.started = true;
    this.windowInfo = null;
    // Captured after the increment; the consumer built below receives this value.
    int gen = ++this.generation;
    WindowHint currentWindowHint;

    if (this.supportsHinge) {
        Activity activity = this.activity;
        boolean firstStart = this.firstStart;
        WeakHashMap weakHashMap = WindowHints.CACHE;
        // The hint cache is shared and keyed weakly by activity, so reads take its lock.
        synchronized (weakHashMap) {
          currentWindowHint = (WindowHint) weakHashMap.get(activity);
        }
        // The intent is consulted only when there is no usable cached hint, and only on this
        // observer's first start.
        if (currentWindowHint == null || !currentWindowHint.matches(activity)) {
            // On the first start, a window hint may come with the launching intent.
            if (firstStart) {
                Intent intent = activity.getIntent();
                if (intent != null && intent.hasExtra("forecast.window.hint.bounds")) {
                    Rect bounds = (Rect) intent.getParcelableExtra("forecast.window.hint.bounds");
                    Rect hinge = (Rect) intent.getParcelableExtra("forecast.window.hint.hinge");
                    // The hint needs bounds, and its hinge, if present, must pass
                    // WindowHints.contains against those bounds; int extras that are absent become
                    // -1.
                    currentWindowHint = (bounds != null && (hinge == null || WindowHints.contains(hinge, bounds)))
                        ? new WindowHint(bounds, hinge,
                            intent.getBooleanExtra("forecast.window.hint.vertical", false),
                            intent.getIntExtra("forecast.window.hint.display", -1),
                            intent.getIntExtra("forecast.window.hint.rotation", -1),
                            intent.getIntExtra("forecast.window.hint.density", -1))
                        : null;
                    if (currentWindowHint != null && !currentWindowHint.matches(activity)) {
                        currentWindowHint = null;
                    }
                } else {
                    currentWindowHint = null;
                }
            } else {
                currentWindowHint = null;
            }
        }
    } else {
        currentWindowHint = null;
    }
    this.windowHint = currentWindowHint;
    // Because this is cleared here, later starts never read the intent hint again.
    this.firstStart = false;
    this.hintDeadline = SystemClock.uptimeMillis() + 200L;
    if (this.windowHint != null) {
      // The timeout is posted only when there is a hint to expire.
      view.postDelayed(this.hintTimeout, 200L);
    }

    if (this.supportsHinge) {
      // The observer is kept so that onStop can remove the listener from this same instance.
      this.viewTreeObserver = view.getViewTreeObserver();
      this.viewTreeObserver.addOnPreDrawListener(this.preDrawListener);
    }

    this.layoutConsumer = new LayoutConsumer(this, gen);
    WindowTrackerAdapter stateHolder = this.stateHolder;
    HostActivity activity = this.activity;
    // getMainExecutor exists from API 28; older versions use a Handler on the main looper instead.
    Executor executor =
        Build.VERSION.SDK_INT >= 28
            ? ContextHelper.getMainExecutor(activity)
            : new HandlerExecutor(new Handler(activity.getMainLooper()), 0);
    LayoutConsumer layoutConsumer = this.layoutConsumer;
    ConsumerRegistry flowRoot = (ConsumerRegistry) stateHolder.registry;
    LayoutTracker provider = (LayoutTracker) stateHolder.tracker;
    LayoutInfoProducer flowSource = new LayoutInfoProducer(provider, activity, null, 5);
    EmptyContext emptyContext = EmptyContext.INSTANCE;
    ChannelLayoutFlow channelFlow =
        new ChannelLayoutFlow(flowSource, emptyContext, -2, OverflowStrategy.SUSPEND);
    LayoutFlow flow = channelFlow;

    BaseDispatcher defaultDispatcher = DispatcherRegistry.DEFAULT;
    DispatcherContext dispatcher = MainDispatcher.INSTANCE;

    // A dispatcher context that carries a job is rejected before any flow is launched.
    if (dispatcher.get(JobElement.KEY) != null) {
        throw new IllegalArgumentException(("Flow context cannot contain job in it. Had " + dispatcher).toString());
    }

    // flowOn is applied only when the dispatcher differs from the empty context; otherwise the
    // channel flow is used as is.
    if (!dispatcher.equals(emptyContext)) {
        flow = FlowOperators.flowOn(channelFlow, dispatcher, 0, null, 6);
    }

    LinkedHashMap flows = (LinkedHashMap) flowRoot.consumers;

    ReentrantLock lock = (ReentrantLock) flowRoot.lock;
    // This lock is shared with onStop, so registering and cancelling a consumer cannot interleave.
    lock.lock();
    try {
      // A consumer already in the map keeps its existing job rather than being launched twice.
      if (flows.get(layoutConsumer) == null) {
        flows.put(
            layoutConsumer,
            CoroutineLauncher.launch(
                ScopeFactory.create(new ExecutorDispatcher(executor)),
                new FlowCollectTask(flow, layoutConsumer, null, 0)));
      }
    } finally {
      lock.unlock();
    }
    // Asks for an initial update, since started is now true.
    this.scheduleUpdate();
  }

  @Override
  public final void onStop(LifecycleHost owner) {
    this.started = false;
    ++this.generation;
    if (this.layoutConsumer != null) {
      ConsumerRegistry flowRoot = (ConsumerRegistry) this.stateHolder.registry;
      LinkedHashMap flows = (LinkedHashMap) flowRoot.consumers;
      ReentrantLock lock = (ReentrantLock) flowRoot.lock;
      lock.lock();
      try {
        CollectJob flow = (CollectJob) flows.get(this.layoutConsumer);
        if (flow != null) {
          // The collection job is cancelled before its entry is removed, both under the registry
          // lock.
          flow.cancel(null);
        }
        flow = (CollectJob) flows.remove(this.layoutConsumer);
      } finally {
        lock.unlock();
      }
      this.layoutConsumer = null;
    }
    // Callbacks that are still pending are removed so that none of them runs after the stop.
    this.view.removeCallbacks(this.drawRunnable);
    this.view.removeCallbacks(this.hintTimeout);
    this.pendingTask = null;
    this.windowHint = null;
    this.updateScheduled = false;
    ViewTreeObserver viewTreeObserver = this.viewTreeObserver;
    PreDrawHandler preDrawListener = this.preDrawListener;
    // The stored observer may have died since onStart; removing a listener from a dead one would
    // throw.
    if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
      this.viewTreeObserver.removeOnPreDrawListener(preDrawListener);
    }
    ViewTreeObserver currentObserver = this.view.getViewTreeObserver();
    // The view's current observer can differ from the stored one, so the listener is removed from
    // it as well.
    if (this.viewTreeObserver != null
        && currentObserver.isAlive()
        && currentObserver != this.viewTreeObserver) {
      currentObserver.removeOnPreDrawListener(preDrawListener);
    }
    this.viewTreeObserver = null;
  }
}
