/*
 * Downloads a URL either into a file sink, reporting success as a boolean, or as bytes, returning
 * the body or null. URLs on the gateway host are first rewritten onto the configured API base URL.
 */
package me.ixvelin.single.ui.image;

import me.ixvelin.single.MyApplication;
import me.ixvelin.single.network.NetworkUtil;
import me.ixvelin.single.network.ServerConfig;

public class ImageDownloadHelper {
	public static boolean downloadToFile(String url, FileDownloadSink sink){
		boolean success = false;
        // Without a network connection, no request is made and false is returned.
        if (NetworkUtil.isNetworkAvailable()) {
        	// The rewrite replaces the gateway prefix (the trailing /? makes the slash optional)
        	// with the API base URL. It then turns every ? into #, collapses ## to ?, and turns
        	// any remaining # into ?. Example: a??b becomes a##b, then a?b.
        	if (url.contains("http://gateway.example/")) {
                url = url.replaceAll("http://gateway.example/?", ServerConfig.getApiBaseUrl()).replaceAll("[?]", "#").replaceAll("##", "?").replaceAll("#", "?");
            }
        	DownloadTask task = new HttpDownloader(url.endsWith(".jpg")).download(url, 60, sink);
        	if(task != null && task.isSuccess()){
        		success = true;
        	}
        }
		return success;
	}
	public static byte[] downloadBytes(String url, DownloadSink sink){
        // Unlike downloadToFile, there is no network check here and the timeout is 30 seconds.
        HttpDownloader httpDownloader = new HttpDownloader(url.endsWith(".jpg"));
        if (url.contains("http://gateway.example/")) {
            url = url.replaceAll("http://gateway.example/?", ServerConfig.getApiBaseUrl()).replaceAll("[?]", "#").replaceAll("##", "?").replaceAll("#", "?");
        }
        DownloadTask downloadTask = httpDownloader.download(url, 30, sink);
        if (downloadTask != null && downloadTask.isSuccess()) {
            return downloadTask.getData();
        }
        return null;
	}
}
