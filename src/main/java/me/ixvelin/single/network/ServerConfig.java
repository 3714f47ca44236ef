/*
 * Gives the API base URL, which is ApiUrls' default host.
 */
package me.ixvelin.single.network;

public class ServerConfig {
	public static String getApiBaseUrl() {
		return ApiUrls.getDefaultHost();
	}
}
