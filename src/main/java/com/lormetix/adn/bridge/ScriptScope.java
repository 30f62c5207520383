/*
 * Runs scripts, binds Java objects and tears down state for one numbered scope in a web page,
 * through a ScriptHost and a WebViewBridge. Each script goes to the page as a call to
 * window.__wvjs__.evalIn with the scope id, and a sourceURL comment names it. A callback
 * evaluation is registered with the bridge under "id::n", and the page reports back through the
 * bridge's complete method. The destroyed flag flips only once. After that, callback requests fail
 * at once, and destroy removes the scope's bindings, releases it on the host and fails its pending
 * callbacks.
 */
package com.lormetix.adn.bridge;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class ScriptScope {
	/**
	 * Shared by every scope, so scopes get the ids "1", "2", "3" and so on in creation order.
	 */
	public static final AtomicInteger scopeCounter = new AtomicInteger();

	public final ScriptHost host;
	public final WebViewBridge bridge;
	public final String id;
	/**
	 * Numbers the callback ids within this scope, so the second callback request of scope "3" gets
	 * "3::2".
	 */
	public final AtomicInteger callCounter = new AtomicInteger();
	public final AtomicBoolean destroyed = new AtomicBoolean();

	public ScriptScope(ScriptHost host, WebViewBridge bridge) {
		this.host = host;
		this.bridge = bridge;
		this.id = String.valueOf(scopeCounter.incrementAndGet());
	}

	public void evaluate(String script) {
		// The script shows up in page debugging tools as "wvjs/<id>.js". The `window.__wvjs__&&`
		// guard turns the call into a no-op when the page has no such object.
		String sourceURL = "\n//# sourceURL=wvjs/" + id + ".js";
		host.evaluate(id, "window.__wvjs__&&window.__wvjs__.evalIn(" + JSONObject.quote(id) + "," + JSONObject.quote(script + sourceURL) + ");");
	}

	public void evaluateWithCallback(String script, WebScriptEngine.ResultCallback callback) {
		if (destroyed.get()) {
			callback.onResult(null, new IllegalStateException("WebView script scope is destroyed"));

			return;
		}

		String callbackId = id + "::" + callCounter.incrementAndGet();

		bridge.registerCallback(callbackId, callback);

		// Checked again after registering, because destroy may have failed this scope's callbacks
		// before this entry existed; the entry would then never be completed.
		if (destroyed.get()) {
			bridge.completeCallback(callbackId, null, new IllegalStateException("WebView script scope is destroyed"));

			return;
		}

		try {
			// Indirect `(0,eval)` runs the script in global scope. The result goes into a
			// one-element array, and complete reads element 0. A thrown error becomes its string
			// form.
			String wrapper = "(function(){var result=null,error=null;try{result=JSON.stringify([(0,eval)("
					+ JSONObject.quote(script + "\n//# sourceURL=wvjs/" + id + ".js")
					+ ")]);}catch(e){error=String(e);}(window.tpljsb||window.parent.tpljsb).complete("
					+ JSONObject.quote(callbackId) + ",result,error);})();";

			host.evaluate(callbackId, "window.__wvjs__.evalIn(" + JSONObject.quote(id) + "," + JSONObject.quote(wrapper) + ");");
		} catch (Throwable e) {
			// Any failure while building or sending the wrapper fails the registered callback, so
			// it is not left pending.
			bridge.completeCallback(callbackId, null, e);
		}
	}

	public void bind(String globalName, Class<?> declaredType, Object target, ThreadMode threadMode) {
		// A key such as "3::foo" lets clearScope remove every binding of scope "3" by its prefix.
		String bridgeId = id + "::" + globalName;
		String methods = bridge.bindObject(bridgeId, declaredType, target, threadMode);

		host.evaluate(id, "window.__wvjs__&&window.__wvjs__.bind(" + JSONObject.quote(id)
				+ "," + JSONObject.quote(bridgeId)
				+ "," + JSONObject.quote(globalName)
				+ "," + methods + ");");
	}

	public void close() {
		destroy();

		host.evaluate(id, "window.__wvjs__&&window.__wvjs__.destroy(" + JSONObject.quote(id) + ");");
	}

	public void destroy() {
		// compareAndSet runs the teardown once, even when close and destroy are repeated or race.
		if (!destroyed.compareAndSet(false, true)) {
			return;
		}

		bridge.clearScope(id);
		host.releaseScope(id);
		bridge.destroyScope(id);
	}
}
