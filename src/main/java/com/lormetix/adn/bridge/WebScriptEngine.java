/*
 * Puts a BaseEngine on top of a web page, with one ScriptScope per engine. create returns null
 * when the host is not ready or refuses to attach. Asynchronous calls go straight to the scope.
 * evaluateSync pushes its request to the main thread through runOnMain, then blocks on a
 * BlockingCallback until the page, or a failure, reports. Teardown starts either in destroy,
 * started by the engine, or in onDetached, started by the host. Both set destroyed first, and only
 * onDetached runs the detach listener.
 */
package com.lormetix.adn.bridge;

import android.os.Handler;
import android.os.Looper;

import com.lormetix.adn.engine.BaseEngine;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class WebScriptEngine extends BaseEngine {
	public static final byte[] emptyBytes = new byte[0];
	public static final Object lock = new Object();

	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Holds the task runOnMain last handed to the main thread, so that awaitAndRun can run it
	 * directly.
	 */
	public final AtomicReference<FutureTask> currentTask = new AtomicReference<>();
	/**
	 * signalTask drains this before each release, so repeated signals do not build up permits.
	 */
	public final Semaphore signal = new Semaphore(0);
	public final ScriptHost host;
	public final ScriptScope scope;

	/**
	 * The detach listener. onDetached runs it once, and destroy drops it without running it.
	 */
	public Runnable pendingTask;
	public volatile boolean destroyed;

	public WebScriptEngine(ScriptHost host, ScriptScope scope) {
		this.host = host;
		this.scope = scope;
	}

	public static BaseEngine create(ScriptHost host, WebViewBridge bridge) {
		if (!host.isReady()) {
			return null;
		}

		WebScriptEngine engine = new WebScriptEngine(host, new ScriptScope(host, bridge));

		return host.attach(engine) ? engine : null;
	}

	@Override
	public void destroy() {
		if (destroyed) return;

		destroyed = true;

		host.detach(this);

		pendingTask = null;
		scope.close();
	}

	@Override
	public boolean isReady() {
		return !destroyed && host.isReady();
	}

	public void onDetached() {
		if (destroyed) return;

		destroyed = true;

		host.detach(this);
		scope.destroy();
		// Runs after destroyed is set, so if the listener detaches again it returns early.
		Runnable task = pendingTask;
		pendingTask = null;

		if (task != null) task.run();
	}

	public void signalTask() {
		signal.drainPermits();
		signal.release();
	}

	@Override
	public void setDetachListener(Runnable task) {
		this.pendingTask = task;
	}

	@Override
	public void bind(String globalName, Class<?> declaredType, Object target) {
		// ThreadMode.MAIN makes calls from the page to this object run on the main handler.
		bindOn(globalName, declaredType, target, ThreadMode.MAIN);
	}

	public void bindOn(String globalName, Class<?> declaredType, Object target, ThreadMode threadMode) {
		if (isReady()) scope.bind(globalName, declaredType, target, threadMode);
	}

	public void evaluate(String script) {
		if (isReady() && script != null && !script.isEmpty()) scope.evaluate(script);
	}

	public void evaluateWithCallback(String script, final ResultCallback callback) {
		// With no callback, the request falls back to fire-and-forget evaluation.
		if (callback == null) {
			evaluate(script);

			return;
		}

		if (!isReady()) {
			callback.onResult(null, new IllegalStateException("WebView script engine is not ready"));

			return;
		}

		if (script != null && !script.isEmpty()) {
			scope.evaluateWithCallback(script, callback);
		} else {
			// A null or empty script reports a null result with no error.
			callback.onResult(null, null);
		}
	}

	// Runs on the main thread and blocks until done; a main thread waiting in awaitAndRun may run the task itself.
	public final void runOnMain(final Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();

			return;
		}

		FutureTask task = new FutureTask(runnable, null) {
			@Override
			public void done() {
				// compareAndSet clears the slot only if it still holds this task, so a newer task
				// stays in place.
				currentTask.compareAndSet(this, null);
			}
		};

		// The task is stored before it is posted and signalled, so a waiting awaitAndRun finds it.
		// Whoever runs it first wins, because a FutureTask runs only once.
		currentTask.set(task);
		mainHandler.post(task);
		signalTask();

		try {
			task.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		} catch (ExecutionException e) {
			// The ExecutionException is unwrapped, so callers see what the runnable threw.
			throw new IllegalStateException(e.getCause());
		}
	}

	@Override
	public Object evaluateSync(String script) {
		BlockingCallback callback = new BlockingCallback();

		try {
			runOnMain(() -> evaluateWithCallback(script, callback));
		} catch (Throwable e) {
			// BlockingCallback keeps only the first result, so if the page has already answered,
			// this failure is ignored.
			callback.onResult(null, e);
		}

		// Blocks with no timeout until the callback receives a result or an error.
		return callback.await();
	}

	public void awaitAndRun(long timeout) throws InterruptedException {
		// The timeout is in milliseconds. When no signal arrives in time, nothing runs.
		if (signal.tryAcquire(timeout, TimeUnit.MILLISECONDS)) {
			Runnable task = currentTask.get();

			if (task != null) task.run();
		}
	}

	public interface ResultCallback {
		void onResult(Object result, Throwable error);
	}

	/**
	 * Fields are written before countDown, and the latch makes them visible to the thread waiting
	 * in await.
	 */
	public static final class BlockingCallback implements ResultCallback {
		public Object value;
		public Throwable error;
		public final CountDownLatch latch = new CountDownLatch(1);
		public final AtomicBoolean done = new AtomicBoolean();

		@Override
		public void onResult(Object result, Throwable throwable) {
			if (!done.compareAndSet(false, true)) {
				return;
			}

			this.value = result;
			this.error = throwable;
			latch.countDown();
		}

		public Object await() {
			try {
				latch.await();

				Throwable failure = error;

				if (failure != null) {
					throw failure;
				}

				return value;
			} catch (Throwable throwable) {
				// The original throwable is rethrown as is, without wrapping. An
				// InterruptedException from the latch wait also comes out this way.
				throw sneakyThrow(throwable);
			}
		}

		// Rethrows any throwable without declaring it.
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
