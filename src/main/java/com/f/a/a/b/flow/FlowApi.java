/*
 * Builds and sends the SDK's signed POST requests: phone-number lookup by IMSI, user check, user
 * flow info and the H5 URL list. Each public request method keeps the application context and
 * replaces the static SdkStatusStore. It then builds a header set of reqTime, channel, version,
 * sign and appid, plus a body of device and system fields, and passes both to
 * HttpRequester.sendAsync with a callback class that parses the reply. The store field is
 * package-visible and UrlListCallback writes into it, so a request method must set it before that
 * callback runs. Base URLs come from SdkConfig.host when it is set, and otherwise from the store's
 * debug mode.
 */
package com.f.a.a.b.flow;

import android.content.Context;

import cn.jiajixin.nuwa.Hack;

import com.f.a.a.b.device.SdkInfo;
import com.f.a.a.b.http.HttpConnector;
import com.f.a.a.b.http.HttpRequester;
import com.f.a.a.b.http.RequestParams;
import com.f.a.a.b.listener.ResultCallback;
import com.f.a.a.b.listener.StatusCallback;
import com.flow.sdk.client.core.phone.PhoneListener;
import com.f.a.a.b.store.impl.SdkStatusStore;
import com.flow.sdk.client.core.util.DeviceIds;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Flow management apis.
 *
 */
public class FlowApi
{
	private static final String TAG = FlowApi.class.getSimpleName();

	/**
	 * Only the application context is kept here, so an activity passed by the caller is not held
	 * by this static field.
	 */
	private static Context context;

	/**
	 * Starts as null and is replaced by every request method; getChannel and both base URL methods
	 * read it, so they work only after a request method has set it.
	 */
	static SdkStatusStore store;

	public FlowApi()
	{
		// Reference to the Nuwa hack class.
		Class<Hack> hackClass = Hack.class;
	}

	/**
	 * Format timestamp.
	 *
	 * @return formatted time.
	 */
	public static String formatTimestamp()
	{
		// Gives ten digits, two each for month, day, hour, minute and second, with no year, in the
		// device's default time zone. The same string is sent as reqTime and fed into the sign.
		return new SimpleDateFormat("MMddHHmmss").format(new Date());
	}

	/**
	 * Get channel.
	 *
	 * @param context
	 * 		The application context.
	 *
	 * @return the channel.
	 */
	private static String getChannel(Context context)
	{
		// Reads the channel from the store, which the calling request method must already have
		// created.
		return store.getCpid();
	}

	/**
	 *  Sign api.
	 *
	 * @param channel
	 * 		channel
	 * @param timestamp
	 * 		timestamp
	 * @param code
	 * 		code
	 *
	 * @return the signature.
	 */
	public static String buildSign(String channel, String timestamp, String code)
	{
		// This version string must match the "version" header value "1" that every request sends,
		// or the server-side signature would differ.
		String version = "1";

		new String();

		// The digest input is the four parts joined with no separator, in this order: for
		// timestamp T, channel C and code A it is T + C + "1" + A.
		StringBuilder sb = new StringBuilder();

		sb.append(timestamp);
		sb.append(channel);
		sb.append(version);
		sb.append(code);

		return DeviceIds.digest(sb.toString());
	}

	/**
	 * Get phone number by imsi.
	 *
	 * @param context
	 * 		The context.
	 * @param phoneListener
	 * 		Phone listener.
	 */
	public static void getPhoneNumByImsi(Context context, PhoneListener phoneListener)
	{
		FlowApi.context = context.getApplicationContext();

		store = new SdkStatusStore(FlowApi.context);

		String timestamp = formatTimestamp();
		String channel = FlowApi.getChannel(context);
		String appid = FlowApi.store.getAppid();
		// The code passed to the sign is the appid, so the reqTime, channel and appid headers must
		// carry exactly the values used here.
		String sign = FlowApi.buildSign(channel, timestamp, appid);
		String imsi = DeviceIds.getImsi(context);

		RequestParams headerParams = new RequestParams();

		headerParams.clear();

		headerParams.put("reqTime", timestamp);
		headerParams.put("channel", channel);
		headerParams.put("version", "1");
		headerParams.put("sign", sign);
		headerParams.put("appid", appid);

		RequestParams requestParams = new RequestParams();

		requestParams.clear();

		requestParams.put("imsi", imsi);
		requestParams.put("osType", "Android");
		requestParams.put("sysVersion", String.valueOf(SdkInfo.sdkInt));
		requestParams.put("sdkVersion", "1.3_20171110");

		// The unikey is this 6-character prefix followed by 26 random lowercase hex digits, 32
		// characters in all.
		String key = "010005";

		char[] HEX_CHAR = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

		for (int i = 0; i < 26; i++)
		{
			// Math.round of a value in [0, 15) yields an index from 0 to 15. Index 0 covers only
			// [0, 0.5) and 15 only [14.5, 15), so those two digits come up half as often as the
			// others.
			int index = (int) Math.round(Math.random() * (HEX_CHAR.length - 1));

			char ch = HEX_CHAR[index];

			key = key + ch;
		}

		String urlStat = "getPhoneNumByImsiNet.do?unikey=" + key;

		HttpRequester httpRequester = new HttpRequester(new HttpConnector());

		// This lookup uses base URL B, while the other three requests use base URL A.
		httpRequester.sendAsync(FlowApi.buildUrl(urlStat), "POST", headerParams, requestParams, new PhoneNumCallback(phoneListener));
	}

	/**
	 * Check user.
	 *
	 * @param context
	 * 		the application context.
	 * @param phoneNumber
	 * 		phone number.
	 * @param listener
	 * 		response listener.
	 */
	public static void checkUser(Context context, String phoneNumber, ResultCallback listener)
	{
		FlowApi.context = context.getApplicationContext();

		store = new SdkStatusStore(FlowApi.context);

		String timestamp = formatTimestamp();
		String channel = FlowApi.getChannel(context);
		String imei = DeviceIds.getImei(context);
		String imsi = DeviceIds.getImsi(context);
		String appid = FlowApi.store.getAppid();
		String sign = FlowApi.buildSign(channel, timestamp, appid);

		RequestParams headerParams = new RequestParams();

		headerParams.clear();

		headerParams.put("reqTime", timestamp);
		headerParams.put("channel", channel);
		headerParams.put("version", "1");
		headerParams.put("sign", sign);
		headerParams.put("appid", appid);

		RequestParams requestParams = new RequestParams();

		requestParams.clear();

		if (imei != null)
		{
			requestParams.put("imei", imei);
		}

		if (imsi != null)
		{
			requestParams.put("imsi", imsi);
		}

		// A phone number of exactly 24 characters is sent as given; any other length falls back to
		// the value from store.getPhoneNumEncry().
		if (phoneNumber.length() != 24)
		{
			requestParams.put("phone", FlowApi.store.getPhoneNumEncry());
		}
		else
		{
			requestParams.put("phone", phoneNumber);
		}

		requestParams.put("osType", "Android");
		requestParams.put("sysVersion", String.valueOf(SdkInfo.sdkInt));
		requestParams.put("sdkVersion", "1.3_20171110");
		// Only the user check sends idkey.
		requestParams.put("idkey", FlowApi.store.getIdKey());

		HttpRequester httpRequester = new HttpRequester(new HttpConnector());

		httpRequester.sendAsync(FlowApi.appendBaseUrl("chkUser.do"), "POST", headerParams, requestParams, new CheckUserCallback(listener));
	}

	/**
	 * Get user flow info.
	 *
	 * @param context
	 * 		the application context.
	 * @param phoneNumber
	 * 		phone number.
	 * @param listener
	 * 		response listener.
	 */
	public static void getUserFlowInfo(Context context, String phoneNumber, StatusCallback listener)
	{
		FlowApi.context = context.getApplicationContext();

		store = new SdkStatusStore(FlowApi.context);

		String timestamp = formatTimestamp();
		String channel = FlowApi.getChannel(context);
		String imei = DeviceIds.getImei(context);
		String imsi = DeviceIds.getImsi(context);
		String appid = FlowApi.store.getAppid();
		String sign = FlowApi.buildSign(channel, timestamp, appid);

		RequestParams headerParams = new RequestParams();

		headerParams.clear();

		headerParams.put("reqTime", timestamp);
		headerParams.put("channel", channel);
		headerParams.put("version", "1");
		headerParams.put("sign", sign);
		headerParams.put("appid", appid);

		RequestParams requestParams = new RequestParams();

		requestParams.clear();

		if (null != imei)
		{
			requestParams.put("imei", imei);
		}

		if (null != imsi)
		{
			requestParams.put("imsi", imsi);
		}

		// Unlike checkUser, the phone number is sent as given with no length check.
		requestParams.put("phone", phoneNumber);
		requestParams.put("osType", "Android");
		requestParams.put("sysVersion", String.valueOf(SdkInfo.sdkInt));
		requestParams.put("sdkVersion", "1.3_20171110");

		HttpRequester httpRequester = new HttpRequester(new HttpConnector());

		httpRequester.sendAsync(FlowApi.appendBaseUrl("getUserFlowInfo.do"), "POST", headerParams, requestParams, new FlowInfoCallback(listener));
	}

	/**
	 * Get url list.
	 *
	 * @param context
	 * 		the application context.
	 * @param url
	 * 		unused.
	 * @param cpid
	 * 		the channel.
	 * @param appid
	 * 		the app id.
	 * @param listener
	 * 		response listener.
	 */
	public static void getH5UrlList(Context context, String url, String cpid, String appid, PhoneListener listener)
	{
		FlowApi.context = context.getApplicationContext();

		// The store is still created here because UrlListCallback saves the returned list into
		// FlowApi.store.
		store = new SdkStatusStore(FlowApi.context);

		String timestamp = formatTimestamp();
		String imei = DeviceIds.getImei(context);
		String imsi = DeviceIds.getImsi(context);
		// Channel and appid come from the arguments here, not from the store as in the other
		// requests.
		String channel = cpid;
		String sign = FlowApi.buildSign(channel, timestamp, appid);

		RequestParams headerParams = new RequestParams();

		headerParams.clear();

		headerParams.put("reqTime", timestamp);
		headerParams.put("channel", channel);
		headerParams.put("version", "1");
		headerParams.put("sign", sign);
		headerParams.put("appid", appid);

		RequestParams requestParams = new RequestParams();

		requestParams.clear();

		if (null != imei)
		{
			requestParams.put("imei", imei);
		}

		if (null != imsi)
		{
			requestParams.put("imsi", imsi);
		}

		requestParams.put("osType", "Android");
		requestParams.put("sysVersion", String.valueOf(SdkInfo.sdkInt));
		requestParams.put("sdkVersion", "1.3_20171110");

		HttpRequester httpRequester = new HttpRequester(new HttpConnector());

		httpRequester.sendAsync(FlowApi.appendBaseUrl("getH5UrlList.do"), "POST", headerParams, requestParams, new UrlListCallback(listener));
	}

	/**
	 * Append url.
	 *
	 * @param path
	 * 		the path.
	 *
	 * @return base url.
	 */
	public static String appendBaseUrl(String path)
	{
		// The path is appended directly, so every base ends with a slash and the path must not
		// start with one.
		return FlowApi.getBaseUrlA() + path;
	}

	/**
	 * Append url.
	 *
	 * @param path
	 * 		the path.
	 *
	 * @return base url.
	 */
	public static String buildUrl(String path)
	{
		return FlowApi.getBaseUrlB() + path;
	}

	/**
	 * Get base url A.
	 *
	 * @return base url A.
	 */
	private static String getBaseUrlA()
	{
		if (SdkConfig.host != null)
		{
			// A configured host takes precedence over debug mode and is always reached over plain
			// http, using the host string as given.
			return "http://" + SdkConfig.host + "/sdk-service/ipconvergence/";
		}

		// Debug mode 1 selects the plain-http server; any other value selects the https one.
		return store.getDebugMode() == 1 ? "http://203.0.113.1:9093/sdk-service/ipconvergence/"
				: "https://auth.sdk.example:9094/sdk-service/ipconvergence/";
	}

	/**
	 * Get base url B.
	 *
	 * @return base url B.
	 */
	private static String getBaseUrlB()
	{
		if (SdkConfig.host != null)
		{
			// With a configured host, base URL B is the same as base URL A.
			return getBaseUrlA();
		}

		// Outside debug mode, B uses plain http where A uses https.
		return store.getDebugMode() == 1 ? "http://203.0.113.1:9093/sdk-service/ipconvergence/"
				: "http://vpn.sdk.example:9093/sdk-service/ipconvergence/";
	}
}
