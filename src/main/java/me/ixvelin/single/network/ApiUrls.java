/*
 * Holds the API and upload host prefixes, each ending in "?" so query parameters can be appended
 * directly. getDefaultHost lets the system property me.ixvelin.single.apiHost replace the built-in
 * API host.
 */
package me.ixvelin.single.network;

public class ApiUrls {
	private static String defaultHost = "http://203.0.113.10/?";

	private static String uploadHost = "http://upload.app.example/uploadBulkMobile.php?";

	public static String baseUrl = defaultHost;

	public static String uploadUrl = uploadHost;

	public static String getDefaultHost() {
		return System.getProperty("me.ixvelin.single.apiHost", defaultHost);
	}
}
