/*
 * Downloads a URL with an Apache HttpClient GET and streams the body into a DownloadSink,
 * reporting the outcome in a returned DownloadTask. execute passes its arguments to
 * executeRequest. executeRequest first checks the proxy config, the URI and the sink. It then
 * builds the request, adding the range, caller headers, gzip and proxy settings, runs it, and
 * copies the body in buffer-sized chunks. Early exits and failures set task.state codes, and the
 * finally block releases the stream, request, connection manager and sink.
 */
package me.ixvelin.single.ui.image;

import android.text.TextUtils;
import android.util.Log;

import com.mato.sdk.proxy.Proxy;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Iterator;

import me.ixvelin.single.MyApplication;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class DefaultHttpExecutor implements RequestExecutor {

    private long offset = 0;
    
	private DownloadTask executeRequest(boolean isGetRequest, String uri,RequestParams params, DownloadSink sink) {
		log("method: "+(isGetRequest ? "Get" :"Post")+", execute :" + uri);

		// Timeout in seconds; only a positive params.timeoutSeconds overrides it, so 0 or a
		// negative value keeps 30.
		int timeout = 30;

		if (params != null && params.timeoutSeconds > 0) {
			timeout = params.timeoutSeconds;
		}

		DownloadTask task = new DownloadTask();
		task.sink = sink;

		// A missing or unavailable proxy config ends the call with state 7 before the sink is
		// opened or any network work starts.
		ProxyConfig proxyConfig = ProxyManager.getInstance().getProxyConfig();
		if (proxyConfig == null || !proxyConfig.isAvailable()) {

			task.state = 7;
			return task;
		}
		if (TextUtils.isEmpty(uri)) {

			task.state = 6;
			return task;
		}

		// The sink must accept the URI first; a refusal gives state 5, and the sink is not closed
		// on that path.
		if (sink != null && !sink.open(uri)) {
			task.state = 5;
			return task;
		}

		task.url = uri;
		HttpClient client = null;
		HttpUriRequest request = null;
		InputStream is = null;

		try {

			if (isGetRequest) {
				
	             if (params != null) {
				        //RequestParams encoding
	                 if(params.params != null){
	                     // Query parameters are appended to the URI before HttpGet is built, so
	                     // they go into the request line.
	                     uri = HttpUtils.appendParams(uri, params.params);
	                 }
	                
					}
				request = new HttpGet(uri);
			}

			// Stays 0 unless params.offset is positive; an offset of 5000 sends "RANGE:
			// bytes=5000-" and starts downloadedBytes at 5000, so progress counts from the resumed
			// point.
			long offset = 0;
			if (params != null) {
				if (params.offset > 0) {
					offset = params.offset;
					request.addHeader("RANGE", "bytes=" + offset+ "-");
					task.downloadedBytes = offset;
				}
			}

			// addHeader appends, so a caller header with an existing name adds a second value
			// rather than replacing it.
			if (params != null && params.headers != null) {
				Iterator<String> keys = params.headers.keySet().iterator();
				while (keys.hasNext()) {
				    
					String key = keys.next();
					String value = params.headers.get(key);
					request.addHeader(key, value);
				}
			}

			// add gzip support
			request.addHeader("Accept-Encoding", "gzip");

			client = HttpDownloader.createClient(timeout);
			
			HttpUtils.applyDefaults(MyApplication.getInstance(), client.getParams());
			// A global proxy address, if set, becomes the default proxy; errors here are only
			// printed, so the download goes on.
			try {

	             // set download proxy
	             if (null != Proxy.getAddress()) {
	                 HttpHost proxy = new HttpHost(Proxy.getAddress().getHost(),
	                         Proxy.getAddress().getPort());
	                 client.getParams()
	                         .setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
	             }
             } catch (Exception e) {
                 e.printStackTrace();
             }


    	     // A host from the config is set after the global one and overrides it; the config's
    	     // headers are added only when that host exists.
    	     if (proxyConfig != null) {
	            HttpHost proxy = proxyConfig.getProxyHost();
	            
				if (proxy != null) {
	
				     if(proxyConfig.getHeaders()!=null) {
				         for (NameValuePair nameValuePair : proxyConfig.getHeaders()) {  
				             request.addHeader(nameValuePair.getName(), nameValuePair.getValue());  
				         } 
				     }
				     
				    client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
		     }


			HttpContext context = new BasicHttpContext();
			HttpResponse response;

			// Any exception from execute gives state 4 and returns without calling sink.onFailed,
			// though the finally block still cleans up.
			try {
				response = client.execute(request, context);
			} catch (Exception e) {
				task.state = 4;
				e.printStackTrace();
				Log.e("System.err", "execute Exception ="+uri);
				return task;
			}

			int statusCode = response.getStatusLine().getStatusCode();
			// The HTTP status is kept as errorCode even on success.
			task.errorCode = statusCode;
			log("statusCode :" + statusCode +"##"+uri);

			if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {

				long contentLength = response.getEntity().getContentLength();
				task.totalSize = contentLength;

				// test the response is chunked or not.
				Header transferEncoding = response.getLastHeader("Transfer-Encoding");
				if (transferEncoding != null && "chunked".equalsIgnoreCase(transferEncoding.getValue())) {
					task.chunked = true;
				}

				// test the response is gzipped or not.

				task.gzipped = GzipChecker.isGzipped(response.getEntity());

				log("contentLength : " + contentLength + ", trunked : "
						+ task.chunked + ", gzip: "
						+ task.gzipped);

				// For a 206 reply the length covers only the remaining bytes, e.g. offset 5000
				// with 3000 left reports (5000, 3000); a false reply stops with state 1.
				if (sink != null &&  !sink.onProgress(offset, contentLength)) {
					task.state = 1;
					return task;
				}

				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				
				
				// 10 KiB (10240 bytes) unless params.bufferSize is positive.
				int bufferSize = 10 * 1024;
				if (params != null) {
					if(params.bufferSize > 0){
						bufferSize = params.bufferSize;
					}
				}
				byte[] buffer = new byte[bufferSize];
				int len = 0;

				// Without a sink the body is still read and dropped; a refused write stops the
				// loop with state 2.
				while ((len = is.read(buffer, 0, bufferSize)) > 0) {
					if (sink != null) {
						if (!sink.write(buffer, 0, len)) {
							task.state = 2;
							break;
						}
					}
				}
				entity.consumeContent();

				// The sink is told the data is ready only when task.isSuccess() holds after the
				// loop.
				if (sink != null && task.isSuccess()) {
					sink.isReady();
				}

			} else {
				// Any status other than 200 or 206 gives state 3, and the status is passed to the
				// sink.
				task.state = 3;
				if (sink != null) {
					sink.onFailed(statusCode);
				}

			}

		}catch (ClientProtocolException e) {
			// Protocol, timeout, I/O and other errors all give state 3 and report 4 to the sink
			// instead of an HTTP status; a throw from onFailed is caught so cleanup still runs.
			task.state = 3;
			if (sink != null) {
				try {
					sink.onFailed(4);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			e.printStackTrace();
		}
		catch (SocketTimeoutException exception) {
			task.state = 3;
			if (sink != null) {
				try {
					sink.onFailed(4);
				} catch (Throwable t) {
				}
			}
	        Log.e("System.err", "SocketTimeoutException =" + uri);
		} catch (IOException e) {
			task.state = 3;
			if (sink != null) {
				try {
					sink.onFailed(4);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			e.printStackTrace();
		} catch (Throwable e) {
		    task.state = 3;
            if (sink != null) {
                try {
                    sink.onFailed(4);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            e.printStackTrace();
		} finally {
			
			// Each cleanup step catches its own exception so one failure doesn't skip the rest; a
			// new client is made per call, so its connection manager is shut down here.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (request != null) {
				try {
					request.abort();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (client != null) {
				try {
					client.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (sink != null) {
				try {
					sink.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		log("isCancel : " + task.isInProgress() + ", reason :" + task.getStatusText());

		return task;
	}

	private void log(String content) {
		Log.d("DefaultHttpExecutor", content);
	}

	@Override
	public DownloadTask execute(String uri,RequestParams params, DownloadSink sink) {
		// Always sends true, so every call is a GET.
		return executeRequest(true,uri, params, sink);
	}



}
