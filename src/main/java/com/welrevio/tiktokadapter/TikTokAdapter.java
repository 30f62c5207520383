/*
 * Starts the TikTok Business SDK from config values and, once the SDK reports success, forwards
 * paid-ad revenue to it as ad revenue events. initModule validates config, builds the SDK config,
 * optionally enables debug logging and starts asynchronous SDK init; the success callback
 * registers this object with SGAdExecutor so on_adCycle_adPaid begins receiving revenue. A stored
 * debug flag is read only during init and toggled from the debugger panel that onInitModule
 * registers, so a change takes effect on the next start.
 */
package com.welrevio.tiktokadapter;

import android.app.Activity;
import android.app.Application;

import com.welrevio.core.SGException;
import com.welrevio.core.classs.Debugger;
import com.welrevio.core.executor.SGActivityExecutor;
import com.welrevio.core.executor.SGAdExecutor;
import com.welrevio.core.executor.SGApplicationExecutor;
import com.welrevio.core.executor.SGConfigExecutor;
import com.welrevio.core.executor.SGDebuggerExecutor;
import com.welrevio.core.executor.SGStorageExecutor;
import com.welrevio.core.executor.SGSystemExecutor;
import com.welrevio.core.executor.ad.Ad;
import com.welrevio.core.executor.ad.SGAdCycle;
import com.welrevio.core.kit.SGKitPop;
import com.welrevio.core.module.SGModuleBase;
import com.welrevio.core.tools.SGLog;
import com.welrevio.core.tools.SGTools;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.TTAdRevenueEvent;

import org.json.JSONObject;

public class TikTokAdapter extends SGModuleBase implements SGAdCycle, SGDebuggerExecutor.Handle {
	private static final String TAG = "TikTokAdapter";

	private static final String KEY_APP_ID = "tiktok_app_id";
	private static final String KEY_APP_SECRET = "tiktok_app_secret";

	@Override
	public String moduleName() {
		return "tiktok";
	}

	@Override
	protected void initModule(SGModuleBase.Listener listener) {
		String appId = SGConfigExecutor.getStringValue(KEY_APP_ID, "");
		String appSecret = SGConfigExecutor.getStringValue(KEY_APP_SECRET, "");
		// Both values are required; if either is missing, failure is reported and SDK setup is
		// skipped entirely.
		if (SGTools.isEmpty(appId) || SGTools.isEmpty(appSecret)) {
			SGException err = new SGException("config missing, need tiktok_app_id and tiktok_app_secret");
			listener.onInitFail(err);
			return;
		}
		String packageName = SGSystemExecutor.getSystemInfo().packageName;
		Application application = SGApplicationExecutor.getApplication();
		// The SDK app id is set to the package name, while the configured id goes to setTTAppId.
		TikTokBusinessSdk.TTConfig config = new TikTokBusinessSdk.TTConfig(application, appSecret)
			.setAppId(packageName)
			.setTTAppId(appId);
		// Read only here; toggling it later in the debugger block changes just the stored value.
		boolean isDebug = SGStorageExecutor.getStorageValue("tikTok_debug_mode", Boolean.class, false);
		if (isDebug) {
			config.openDebugMode();
			config.setLogLevel(TikTokBusinessSdk.LogLevel.DEBUG);
			SGKitPop.showToast(SGActivityExecutor.mainActivity(), "tiktok 已开启调试模式");
		}
		TikTokBusinessSdk.initializeSdk(config, new TikTokBusinessSdk.TTInitCallback() {
			@Override
			public void fail(int code, String msg) {
				SGLog.error(TAG, "TikTok SDK init fail. code:" + code + " message:" + msg);
			}

			@Override
			public void success() {
				SGLog.info(TAG, "TikTok SDK init success");
				// Because registration happens only on success, revenue is not forwarded when SDK
				// init fails.
				SGAdExecutor.registerAdCycle(TikTokAdapter.this);
			}
		});
		// Reported right after init is started, without waiting for either SDK callback.
		listener.onInitSuccess();
	}

	@Override
	protected void onInitModule() {
		SGDebuggerExecutor.registerHandle(this);
	}

	@Override
	public Debugger.Block debuggerBlock(Activity activity) {
		return new Debugger.Block("TikTok 配置", new Debugger.Item[] {
			Debugger.BuildButton("开启调试模式")
				.setValue("切换")
				.setListener(v -> {
					boolean isDebug = SGStorageExecutor.getStorageValue("tikTok_debug_mode", Boolean.class, false);
					SGStorageExecutor.setStorageValue("tikTok_debug_mode", !isDebug);
					// msg describes the new value, the negation of the one just read.
					String msg = !isDebug ? "已开启" : "已关闭";
					msg += "\n重启生效";
					SGKitPop.showToast(activity, msg);
				}),
		});
	}

	@Override
	public void on_adCycle_adPaid(Ad.RevenueValue revenueValue) {
		try {
			JSONObject eventParams = TikTokParams.buildAdRevenue(revenueValue);
			// Null means building the params failed and was already logged, so nothing is sent.
			if (eventParams == null) {
				return;
			}
			TikTokBusinessSdk.trackTTEvent(TTAdRevenueEvent.newBuilder(eventParams).build());
			SGLog.info(TAG, "track ad revenue:" + eventParams);
		} catch (Throwable error) {
			SGLog.error(TAG, "track ad revenue err:" + error);
		}
	}
}
