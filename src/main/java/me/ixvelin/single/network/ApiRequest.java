/*
 * Builds GET URLs and JSON bodies for the remote API. Each request has its own parameter map,
 * while the device, version, channel and auth values are static and shared by all requests.
 * MyApplication.onCreate sets some of these, and initDeviceInfo fills the rest lazily from the
 * running application, so the application must exist before a URL is built. buildUrl starts from a
 * host prefix, adds the shared values, then adds either every parameter (mode 0) or only the
 * method (mode 1).
 */
package me.ixvelin.single.network;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import me.ixvelin.single.MyApplication;
import me.ixvelin.single.ui.framework.StringUtil;

public class ApiRequest{

	// 0: all params in the url, 1: only the method in the url
	private int mode;
	
	public String tag;
	public String responseFormat = "JsonObject";
	
	private String url;
	private HashMap<String, String> params = new HashMap<String, String>();
	public static String channel = "";
	private static String authToken = "";
	public static String appVersion = "";
	public static String openUdid = "";
	private static String screenSize = "";
	public static String buildVersion = "";
	public static String appName = "";

	private String baseUrl;

	public ApiRequest() {
		this(0);
		initDeviceInfo();
	}

	/**
	 * Any mode other than 0 or 1 becomes 0. This constructor skips initDeviceInfo, but buildUrl
	 * calls it before reading the device values.
	 */
	public ApiRequest(int mode) {
		if (mode == 0 || mode == 1) {
			this.mode = mode;
		} else {
			this.mode = 0;
		}

	}

	/**
	 * Query parameters from the URL are stored first, so later putParam calls cannot replace them.
	 */
	public ApiRequest(String url) {
		this();
		this.url = url;
		parseUrlParams();
	}

	/**
	 * For example, item_getComments is stored as method=item.getComments.
	 */
	public static ApiRequest createMethodRequest(int mode, ApiMethod method) {
		ApiRequest request = new ApiRequest(mode);
		request.putParam("method", method.name().replaceAll("_", "."));
		return request;
	}

	public static ApiRequest fromUrl(String url) {
		return new ApiRequest(url);
	}

	public static ApiRequest createMethod(ApiMethod apiMethod) {
		return createMethodRequest(0, apiMethod);
	}
	
	public static void setChannel(String channel) {
		ApiRequest.channel = channel;
	}
	
	public static void setAppVersion(String appVersion) {
		ApiRequest.appVersion =appVersion;
	}
	
	public static void setAppName(String appName) {
		ApiRequest.appName=appName;
	}

	/**
	 * Each value is computed only while it is still empty, so the first call fills it and later
	 * calls return quickly.
	 */
	private void initDeviceInfo() {
		Context ctx = MyApplication.getInstance();
		if (StringUtil.isEmpty(openUdid)) {
			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			openUdid = tm.getDeviceId();
		}

		if (StringUtil.isEmpty(screenSize)) {
			DisplayMetrics dm = MyApplication.getInstance().getResources().getDisplayMetrics();
			screenSize = dm.widthPixels + "x" + dm.heightPixels;
		}
		
		if (StringUtil.isEmpty(buildVersion)) {
			try {
				buildVersion = MyApplication.getInstance().getPackageManager().getPackageInfo(MyApplication.getInstance().getPackageName(), 0).versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only text after the first "?" is read, and only when "?" is not the first character. Pairs
	 * without exactly one "=" are dropped, so "a=1&b&c=2=3" keeps only a. Values are stored as
	 * found, not URL-decoded.
	 */
	private void parseUrlParams() {
		if (!StringUtil.isEmpty(this.url)) {
			String url=this.url;
			int index = url.indexOf("?");
			if (index > 0) {
				url = url.substring(index + 1);
				String[] pairs = url.split("&");
				for (String pair : pairs) {
					String[] keyValue = pair.split("=");
					if (keyValue != null && keyValue.length == 2) {
						params.put(keyValue[0], keyValue[1]);
					}
				}
			}
		}

	}

	/**
	 * Returns the live map, so changes to it change this request.
	 */
	public HashMap<String, String> getParams() {
		return params;
	}

	public void putParam(String key, String value) {
		this.putParamWithOverwrite(key, value, false);
	}

	/**
	 * Without overwrite, an existing key keeps its value, so the first value put wins.
	 */
	public void putParamWithOverwrite(String key, String value, boolean overwrite) {
		if (!this.params.containsKey(key) || overwrite) {
			try {
				this.params.put(key, value);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public int getMode() {
		return mode;
	}

	public String buildUrl() {
		StringBuilder sb = new StringBuilder();
		if (StringUtil.isEmpty(this.baseUrl)) {
			sb.append(ApiUrls.getDefaultHost());
		} else {
			sb.append(this.baseUrl);
		}

		sb.append("build=").append(buildVersion);
		
		if (!StringUtil.isEmpty(authToken)) {
			// Only tokens containing "+" are encoded, since a raw "+" in a query string is read as
			// a space.
			if (authToken.contains("+")) {
				try {
					sb.append("&auth=").append(URLEncoder.encode(authToken, "utf8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				sb.append("&auth=").append(authToken);
			}
		}
		// Ensures the device values are present even for requests made with the int constructor.
		initDeviceInfo();
		sb.append("&appVersion=").append(ApiRequest.appVersion);
		sb.append("&ch=").append(ApiRequest.channel);
		sb.append("&openudid=").append(openUdid);
		sb.append("&screen=").append(screenSize);
		sb.append("&appName=").append(ApiRequest.appName);
		sb.append("&device=android");
		
		// In mode 0, every non-null value is UTF-8 URL-encoded but the keys are not, and the order
		// follows HashMap iteration rather than insertion.
		if (this.mode == 0) {
			String key = null, value = null;
			for (Iterator<String> iterator = params.keySet().iterator(); iterator
					.hasNext();) {
				try {
					key = iterator.next();
					value = params.get(key);
					if(value!=null){
						sb.append("&").append(key).append("=")
						.append(URLEncoder.encode(value, "utf8"));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else {
			// In mode 1, every other parameter is left out of the URL; toJsonObject can carry
			// them.
			String method = params.get("method");
			if (!StringUtil.isEmpty(method)) {
				sb.append("&method=").append(method);
			}
		}

		return sb.toString();
	}

	/**
	 * Returns null, not an empty object, when there are no parameters.
	 */
	public JSONObject toJsonObject() {
		JSONObject json = null;
		if (this.params.size() > 0) {
			json = new JSONObject();
			String key = null, value = null;
			for (Iterator<String> iterator = this.params.keySet().iterator(); iterator
					.hasNext();) {
				key = iterator.next();
				value = params.get(key);
				try {
					json.put(key, value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return json;
	}

	/**
	 * Reverses the dot conversion, so "album.get" becomes "album_get".
	 */
	public String getMethodName() {
		return params.get("method").replaceAll("[.]", "_");
	}
	
	/**
	 * The copy re-parses the same URL and then takes every entry of this request's map, so its
	 * parameters equal the original's. The mode is copied, and the static values are shared, not
	 * copied.
	 */
	public ApiRequest copy(){
		ApiRequest copy = new ApiRequest();
		if(!StringUtil.isEmpty(this.url)){
			copy.url = url;
		}
		copy.parseUrlParams();
		copy.params.putAll(this.params);
		copy.mode = this.mode;
		return copy;
		
	}
}
