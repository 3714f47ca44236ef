/*
 * Packs a URL's timeout, offset and headers into RequestParams and hands them, with a sink, to a
 * RequestExecutor, returning that executor's DownloadTask. The no-argument constructor uses
 * BasicRequestExecutor and the one-argument constructor uses DefaultHttpExecutor. createClient
 * separately builds an Apache HttpClient with timeouts, no redirect following and
 * browser-compatible cookies.
 */
package me.ixvelin.single.ui.image;

import java.util.ArrayList;
import java.util.HashMap;

import me.ixvelin.single.MyApplication;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpDownloader {
	
	private RequestExecutor executor;
	
	public HttpDownloader() {
		executor = new BasicRequestExecutor();
	}
	
	public HttpDownloader(boolean randomServer) {
		executor = new DefaultHttpExecutor();
	}
	
	private DownloadTask executeRequest(String url, ArrayList<NameValuePair> parameters, int timeoutSeconds, long offset, DownloadSink sink, NameValuePair... headers) {
    	RequestExecutor.RequestParams requestParams = new RequestExecutor.RequestParams();
    	
    	requestParams.params = parameters;
    	requestParams.timeoutSeconds = timeoutSeconds;
    	requestParams.offset = offset;
    	
        // Headers become a map keyed by name, so a repeated name keeps only its last value; with
        // no headers, requestParams.headers stays unset.
        if (headers != null && headers.length > 0) {
            HashMap<String, String> headerMap = new HashMap<String, String>();
            for (NameValuePair pair : headers) {
                headerMap.put(pair.getName(), pair.getValue());
            }
            requestParams.headers = headerMap;
        }
        
        // Without a sink, the body goes to a new ByteCollector, which DownloadTask.getData can
        // later read back.
        DownloadSink executeSink = sink;
        if(executeSink == null){
        	executeSink = new ByteCollector();
        }
		return executor.execute(url, requestParams, executeSink);
    }
	
	public static final HttpClient createClient(int timeout) {
        return HttpClientFactory.create(createParams(timeout));
    } 
	
	private static final HttpParams createParams(int timeout) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        // Timeouts arrive in seconds and are set in milliseconds, so 60 gives 60000 ms for both
        // connecting and reading.
        HttpConnectionParams.setConnectionTimeout(params, timeout * 1000);
        HttpConnectionParams.setSoTimeout(params, timeout * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        // Don't handle redirects -- return them to the caller.
        HttpClientParams.setRedirecting(params, false);
        HttpProtocolParams.setUserAgent(params, "android");
        HttpUtils.configure(MyApplication.getInstance(), params);
        HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
        return params;
    }
	
	public DownloadTask download(String url, int timeoutSeconds, DownloadSink sink){
		// Passes an offset of -1 and no headers.
		return download(url, timeoutSeconds, -1, sink);
	}
    
	public DownloadTask download(String url, int timeoutSeconds, long offset, DownloadSink sink, NameValuePair... headers){
    	// Form parameters are always null on this path.
    	return executeRequest(url, null, timeoutSeconds, offset, sink, headers);
    }
}
