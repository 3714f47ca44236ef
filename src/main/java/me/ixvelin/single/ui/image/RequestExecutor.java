/*
 * Contract for running one HTTP download into a sink and returning its DownloadTask. RequestParams
 * bundles headers, form values, offset, timeout and buffer size.
 */
package me.ixvelin.single.ui.image;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;

public interface RequestExecutor {
	
	static class RequestParams{
		public HashMap<String, String> headers;
		public ArrayList<? extends NameValuePair> params;
		public long offset = 0L;
		public int timeoutSeconds = 0;
		public int bufferSize = 10240;
	}
	
	DownloadTask execute(String url, RequestParams params, DownloadSink sink);
}
