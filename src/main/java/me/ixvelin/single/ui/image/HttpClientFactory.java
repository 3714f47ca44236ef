/*
 * Builds an Apache HttpClient that knows only the http and https schemes.
 */
package me.ixvelin.single.ui.image;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class HttpClientFactory {

    /**
     * A client over a thread-safe connection manager: http on port 80, https on 443 through
     * TrustAllSocketFactory.
     */
    public static HttpClient create(HttpParams params) {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", new TrustAllSocketFactory(), 443));
        // The thread-safe manager lets several threads share this one client and its connection
        // pool; the same params configure both the manager and the client.
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    }
}
