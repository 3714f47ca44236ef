/*
 * Describes a download proxy: whether it can be used, its host, and extra request headers.
 */
package me.ixvelin.single.ui.image;

import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;

public interface ProxyConfig {

    public boolean isAvailable();

    public HttpHost getProxyHost();
    public List<NameValuePair> getHeaders();

}
