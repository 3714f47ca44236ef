/*
 * Helpers for Apache HttpClient params and for building GET URLs with encoded query parameters.
 */
package me.ixvelin.single.ui.image;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpUtils {

    /**
     * Protocol settings for new client params: HTTP/1.1 with UTF-8 content.
     */
    public static void configure(Context context, HttpParams params) {
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
    }

    /**
     * Settings for a created client's params: no "Expect: 100-continue" handshake.
     */
    public static void applyDefaults(Context context, HttpParams params) {
        // Without the handshake, a request body is sent at once rather than after the server's 100
        // Continue reply.
        HttpProtocolParams.setUseExpectContinue(params, false);
    }

    /**
     * Appends the params, URL-encoded, as the query, or to the query the uri already has.
     */
    public static String appendParams(String uri, List<? extends NameValuePair> params) {
        // Example: "a?x=1" with y=2 gives "a?x=1&y=2", and "a" gives "a?y=2"; names and values are
        // form-encoded as UTF-8.
        return uri + (uri.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, HTTP.UTF_8);
    }
}
