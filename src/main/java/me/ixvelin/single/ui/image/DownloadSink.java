/*
 * Callbacks a download pushes its response into: opening, progress with sizes, byte chunks,
 * failure codes and closing.
 */
package me.ixvelin.single.ui.image;

public interface DownloadSink {
	
	boolean open(String url);
	
    boolean write(byte[] buffer, int offset, int count) throws Throwable;

    boolean isReady() throws Throwable;
    
    void onFailed(int code) throws Throwable;
    
    boolean onProgress(long currentSize, long totalSize) throws Throwable;

    boolean close() throws Throwable;
}
