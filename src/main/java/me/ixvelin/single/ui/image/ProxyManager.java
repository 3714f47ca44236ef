/*
 * One eagerly built ProxyManager hands every caller the same ProxyConfig, and that config's
 * answers never change.
 */
package me.ixvelin.single.ui.image;

import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;

/**
 * Hands out the proxy config of the downloads: always available, going direct with no extra
 * headers.
 */
public class ProxyManager {
    private static final ProxyManager instance = new ProxyManager();

    /**
     * The host and the header list come back as null, not as empty objects, so callers of
     * getProxyConfig must take null to mean no proxy and no extra headers.
     */
    private final ProxyConfig proxyConfig = new ProxyConfig() {
        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public HttpHost getProxyHost() {
            return null;
        }

        @Override
        public List<NameValuePair> getHeaders() {
            return null;
        }
    };

    public static ProxyManager getInstance() {
        return instance;
    }

    public ProxyConfig getProxyConfig() {
        return proxyConfig;
    }
}
