/*
 * Forms the Java side of a bridge that the page calls through @JavascriptInterface. Bound objects
 * are keyed "scopeId::globalName" and pending callbacks "scopeId::n", and both are cleared for a
 * scope by that prefix. invoke finds a bound method by name, converts the JSON arguments by
 * parameter type and runs the method on the calling thread or the main thread. It answers with a
 * JSON envelope: "t" is "null", "v" or "error", with "v" or "m" holding the value or the message,
 * plus any "scripts" queued through recordScriptResult during the call. complete finishes requests
 * made by evaluateWithCallback.
 */
package com.lormetix.adn.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebViewBridge {
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public final Map<String, BoundTarget> boundObjects = new ConcurrentHashMap<>();
	/**
	 * Both thread-locals are set only while invokeDirect runs a method on this thread.
	 */
	public final ThreadLocal<String> currentBridgeId = new ThreadLocal<>();
	public final ThreadLocal<JSONArray> currentScripts = new ThreadLocal<>();
	public final ConcurrentMap<String, WebScriptEngine.ResultCallback> pendingCallbacks = new ConcurrentHashMap<>();

	public static final class BoundTarget {
		public final Object target;
		public final Map<String, Method> methods;
		public final ThreadMode mode;

		public BoundTarget(Object target, Map<String, Method> methods, ThreadMode mode) {
			this.target = target;
			this.methods = methods;
			this.mode = mode;
		}
	}

	public void registerCallback(String callbackId, WebScriptEngine.ResultCallback callback) {
		pendingCallbacks.put(callbackId, callback);
	}

	public void destroyScope(String scopeId) {
		String prefix = scopeId + "::";
		// The concurrent map's key view tolerates the removals that completeCallback makes during
		// the loop.
		for (String key : pendingCallbacks.keySet()) {
			if (key.startsWith(prefix)) {
				completeCallback(key, null, new IllegalStateException("WebView script scope is destroyed"));
			}
		}
	}

	public boolean hasCallback(String callbackId) {
		return pendingCallbacks.containsKey(callbackId);
	}

	@JavascriptInterface
	public void complete(String callbackId, String snapshot, final String error) {
		Object value = null;
		Throwable throwable = null;

		if (error != null) {
			throwable = new IllegalStateException(error);
		} else {
			try {
				value = new JSONArray(snapshot).get(0);

				if (value == JSONObject.NULL) {
					value = null;
				}
			} catch (JSONException e) {
				throwable = e;
			}
		}

		completeCallback(callbackId, value, throwable);
	}

	public void clearScope(String scopeId) {
		String prefix = scopeId + "::";

		Iterator<String> iterator = boundObjects.keySet().iterator();

		while (iterator.hasNext()) {
			if (iterator.next().startsWith(prefix)) {
				iterator.remove();
			}
		}
	}

	@JavascriptInterface
	public String invoke(String bridgeId, String methodName, String argumentsJson) {
		JSONObject output = new JSONObject();

		try {
			BoundTarget boundTarget = boundObjects.get(bridgeId);

			// An unknown bridge id or method name answers {"t":"null"} rather than an error.
			if (boundTarget == null) {
				output.put("t", "null");
				return output.toString();
			}

			Method method = boundTarget.methods.get(methodName);

			if (method == null) {
				output.put("t", "null");
				return output.toString();
			}

			JSONArray arguments = new JSONArray(argumentsJson);
			Class<?>[] parameterTypes = method.getParameterTypes();
			Object[] javaArguments = new Object[parameterTypes.length];

			// Extra arguments are ignored. A missing argument gets its opt default: false, 0, ""
			// or null.
			for (int i = 0; i < parameterTypes.length; i++) {
				javaArguments[i] = convertArgument(arguments, i, parameterTypes[i]);
			}

			// CURRENT runs the method on the calling bridge thread, and every other mode runs it
			// on the main thread.
			if (boundTarget.mode == ThreadMode.CURRENT) {
				return invokeDirect(bridgeId, method, boundTarget.target, javaArguments).toString();
			}

			return invokeOnMain(bridgeId, method, boundTarget.target, javaArguments).toString();
		} catch (Throwable e) {
			writeError(output, e);
		}

		return output.toString();
	}

	public void completeCallback(String callbackId, Object value, Throwable error) {
		// Removing the entry first makes each callback complete at most once. A second completion,
		// say from destroyScope after the page answered, finds nothing.
		WebScriptEngine.ResultCallback callback = pendingCallbacks.remove(callbackId);

		if (callback != null) {
			callback.onResult(value, error);
		}
	}

	public String bindObject(String bridgeId, Class<?> declaredType, Object target, ThreadMode threadMode) {
		Map<String, Method> methods = new LinkedHashMap<>();

		for (Method method : declaredType.getMethods()) {
			// Methods that share a name keep one entry, the one getMethods returns last.
			methods.put(method.getName(), method);
		}

		boundObjects.put(bridgeId, new BoundTarget(target, methods, threadMode));

		// Returns the names as a JSON array such as ["foo","bar"], which bind inserts into the
		// page script as is.
		return new JSONArray(methods.keySet()).toString();
	}

	public final JSONObject invokeOnMain(final String bridgeId, final Method method, final Object target, final Object[] arguments) {
		final AtomicReference<JSONObject> result = new AtomicReference<>();
		final CountDownLatch latch = new CountDownLatch(1);

		// The caller waits on the latch, so calling this on the main thread would wait forever.
		// The finally block releases the latch even when invokeDirect throws.
		mainHandler.post(() -> {
			try {
				result.set(invokeDirect(bridgeId, method, target, arguments));
			} finally {
				latch.countDown();
			}
		});

		try {
			latch.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return errorResult("interrupted: " + method.getName());
		}

		JSONObject value = result.get();
		// The result is null only if invokeDirect threw before returning.
		return value != null ? value : errorResult("no result: " + method.getName());
	}

	// Queues a script to be returned with the result of the call currently running on this thread.
	public boolean recordScriptResult(Object original, String replacement) {
		String bridgeId = currentBridgeId.get();

		// Scripts are queued only during an invokeDirect on this thread for a scope of this object
		// that is still bound. currentScripts is set together with currentBridgeId, so it is non-null
		// here.
		if (bridgeId == null || !bridgeId.startsWith(original + "::") || !boundObjects.containsKey(bridgeId)) {
			return false;
		}

		Objects.requireNonNull(currentScripts.get()).put(replacement);

		return true;
	}

	public final JSONObject invokeDirect(String bridgeId, Method method, Object target, Object[] arguments) {
		JSONObject output = new JSONObject();
		JSONArray scripts = new JSONArray();

		// Set before the call, so the target method can queue scripts through recordScriptResult
		// while it runs.
		currentBridgeId.set(bridgeId);
		currentScripts.set(scripts);

		try {
			Object result = method.invoke(target, arguments);

			if (result == null) {
				output.put("t", "null");
			} else {
				output.put("t", "v");
				output.put("v", result);
			}
		} catch (Throwable e) {
			writeError(output, e);
		} finally {
			// Removed in finally so a reused thread carries no stale id into a later call.
			currentBridgeId.remove();
			currentScripts.remove();
		}

		try {
			// When the binding was removed during the call, for example because its scope was torn
			// down, the queued scripts are dropped.
			if (boundObjects.containsKey(bridgeId)) {
				output.put("scripts", scripts);
			}

			return output;
		} catch (JSONException e) {
			writeError(output, e);
			return output;
		}
	}

	public static void writeError(JSONObject output, Throwable throwable) {
		// Unwraps reflection's wrapper, so "m" shows the target's own exception, for example
		// "java.lang.IllegalStateException: boom".
		Throwable error = throwable instanceof InvocationTargetException && throwable.getCause() != null ? throwable.getCause() : throwable;

		try {
			output.put("t", "error");
			output.put("m", String.valueOf(error));
		} catch (JSONException ignored) {
		}
	}

	public static JSONObject errorResult(String message) {
		JSONObject error = new JSONObject();

		try {
			error.put("t", "error");
			error.put("m", message);
		} catch (JSONException ignored) {
		}

		return error;
	}

	public static Object convertArgument(JSONArray arguments, int index, Class<?> type) {
		if (arguments == null) {
			return null;
		}

		// Boxed types get opt defaults too, so they never receive null. For double the default is
		// set to 0.0 explicitly.
		if (type == boolean.class || type == Boolean.class) {
			return arguments.optBoolean(index);
		}

		if (type == int.class || type == Integer.class) {
			return arguments.optInt(index);
		}

		if (type == long.class || type == Long.class) {
			return arguments.optLong(index);
		}

		if (type == double.class || type == Double.class) {
			return arguments.optDouble(index, 0.0);
		}

		if (type == String.class) {
			return arguments.optString(index);
		}

		if (type == JSONObject.class) {
			return arguments.optJSONObject(index);
		}

		if (type == JSONArray.class) {
			return arguments.optJSONArray(index);
		}

		// Any other parameter type receives null.
		return null;
	}
}
