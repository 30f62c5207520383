/*
 * Converts an ad revenue record into the JSON parameters of a TikTok ad revenue event, with a
 * different field layout per mediation channel. buildAdRevenue lowercases the channel and
 * dispatches to the AdMob, MAX or generic builder; any exception is logged and turned into null,
 * which the caller treats as nothing to send. The builders read extra fields from
 * revenueValue.content through SGTools.getMapString with defaults. They share commonFormat for ad
 * type names, and the AdMob builder uses precisionValue for precision codes.
 */
package com.welrevio.tiktokadapter;

import com.welrevio.core.executor.ad.Ad;
import com.welrevio.core.executor.ad.SGAdEnum;
import com.welrevio.core.tools.SGLog;
import com.welrevio.core.tools.SGTools;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

final class TikTokParams {
	private static final String TAG = "TikTokParams";

	private TikTokParams() {}

	/** 构建广告收益事件 */
	static JSONObject buildAdRevenue(Ad.RevenueValue revenueValue) {
		try {
			// A null channel becomes an empty string and so takes the default branch, reporting an
			// empty platform; Locale.ROOT keeps lowercasing independent of the device language.
			String channel = revenueValue.channel == null ? "" : revenueValue.channel.toLowerCase(Locale.ROOT);
			switch (channel) {
				case "admob":
				case "admobnext":
					return buildAdmob(revenueValue);
				case "max":
					return buildMax(revenueValue);
				default:
					return buildOther(revenueValue, channel);
			}
		} catch (Exception e) {
			SGLog.error(TAG, "buildAdRevenue err:" + e);
			return null;
		}
	}

	/** 构建 admob */
	private static JSONObject buildAdmob(Ad.RevenueValue revenueValue) throws JSONException {
		JSONObject eventParams = new JSONObject();
		// Converted to micro units and rounded, so a price of 0.0123 gives 12300.
		eventParams.put("value", Math.round(revenueValue.price * 1_000_000d));
		eventParams.put("currency_code", revenueValue.currency);
		eventParams.put("precision", precisionValue(SGTools.getMapString(revenueValue.content, "precisionType", "")));
		eventParams.put("ad_unit_id", revenueValue.arg);
		eventParams.put("ad_source_name", revenueValue.adSource);
		eventParams.put("ad_source_id", SGTools.getMapString(revenueValue.content, "adSourceId", ""));
		eventParams.put("ad_source_instance_name", SGTools.getMapString(revenueValue.content, "adSourceInstanceName", ""));
		eventParams.put("ad_source_instance_id", SGTools.getMapString(revenueValue.content, "adSourceInstanceId", ""));
		eventParams.put("mediation_group_name", SGTools.getMapString(revenueValue.content, "mediationGroupName", ""));
		eventParams.put("mediation_ab_test_name", SGTools.getMapString(revenueValue.content, "mediationAbTestName", ""));
		eventParams.put("mediation_ab_test_variant", SGTools.getMapString(revenueValue.content, "mediationAbTestVariant", ""));
		eventParams.put("device_ad_mediation_platform", "admob_sdk");
		eventParams.put("ad_format", commonFormat(revenueValue.adType));
		return eventParams;
	}

	/** 构建 max */
	private static JSONObject buildMax(Ad.RevenueValue revenueValue) throws JSONException {
		JSONObject eventParams = new JSONObject();
		eventParams.put("revenue", revenueValue.price);
		// Falls back to the device locale's country when content has no countryCode.
		eventParams.put("country_code", SGTools.getMapString(revenueValue.content, "countryCode", Locale.getDefault().getCountry()));
		eventParams.put("network_name", revenueValue.adSource);
		// Falls back to revenueValue.arg when content has no adUnitId.
		eventParams.put("ad_unit_id", SGTools.getMapString(revenueValue.content, "adUnitId", revenueValue.arg));
		// The format string is taken from content as given, not from commonFormat.
		eventParams.put("ad_format", SGTools.getMapString(revenueValue.content, "formatStr", ""));
		eventParams.put("placement", SGTools.getMapString(revenueValue.content, "placement", ""));
		eventParams.put("network_placement", SGTools.getMapString(revenueValue.content, "networkPlacement", ""));
		eventParams.put("device_ad_mediation_platform", "applovin_max_sdk");
		return eventParams;
	}

	/** 构建 其他 */
	private static JSONObject buildOther(Ad.RevenueValue revenueValue, String channel) throws JSONException {
		JSONObject eventParams = new JSONObject();
		// The lowercased channel name itself is reported as the platform.
		eventParams.put("device_ad_mediation_platform", channel);
		// The price is sent unchanged, without the micro conversion of the AdMob path.
		eventParams.put("value", revenueValue.price);
		eventParams.put("currency", revenueValue.currency);
		eventParams.put("location_country", SGTools.getMapString(revenueValue.content, "countryCode", Locale.getDefault().getCountry()));
		eventParams.put("ad_revenue_network", revenueValue.adSource);
		eventParams.put("ad_format", commonFormat(revenueValue.adType));
		eventParams.put("precision", SGTools.getMapString(revenueValue.content, "precision", ""));
		return eventParams;
	}

	private static String commonFormat(SGAdEnum.AdType adType) {
		// Only Banner, Inter and Video have names; null and every other type map to unknown.
		if (adType == null) return "unknown";
		switch (adType) {
			case Banner:
				return "banner";
			case Inter:
				return "interstitial";
			case Video:
				return "rewarded";
			default:
				return "unknown";
		}
	}

	private static int precisionValue(String precisionType) {
		// Matching is exact and case-sensitive, and null or any other string gives 0; ESTIMATED
		// gives 1.
		if (precisionType == null) return 0;
		switch (precisionType) {
			case "PRECISE":
				return 3;
			case "PUBLISHER_PROVIDED":
				return 2;
			case "ESTIMATED":
				return 1;
			default:
				return 0;
		}
	}

}
