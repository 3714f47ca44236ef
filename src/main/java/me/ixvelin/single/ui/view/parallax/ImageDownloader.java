/*
 * Downloads a URL to a file path on a background task, making up to three attempts. It reports
 * progress, failure or the saved path to one listener. execute starts a DownloadTask whose
 * doInBackground runs the attempts and publishes fractions. onProgressUpdate and onPostExecute
 * then forward these to the listener. The listener field is read only when each callback fires.
 */
package me.ixvelin.single.ui.view.parallax;

import android.util.Log;

import me.ixvelin.single.network.BackgroundTask;
import me.ixvelin.single.ui.framework.StringUtil;
import me.ixvelin.single.ui.image.FileDownloadSink;
import me.ixvelin.single.ui.image.ImageDownloadHelper;

public class ImageDownloader {
    private String url;
    private String path;
    private DownloadListener listener;
    public void execute(String url,String path) {
        this.url = url;
        this.path = path;
        // The task takes url and path from its params, not from these fields.
        new DownloadTask().execute(new String[] { this.url,this.path});
    }

    public void setListener(DownloadListener listener){
        this.listener = listener;
    }
    private class DownloadTask extends BackgroundTask<String, Float, String>{
        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            String path = params[1];
            Log.e("---","path:"+path);
            final int RETRY_TIMES = 3;
            boolean result = false;
            // Stops at the first successful attempt. Each attempt gets a fresh sink, so byte and
            // write counters restart at zero. After three failures, result stays false.
            for(int attempt =0;!result && attempt < RETRY_TIMES; attempt ++){
                result = ImageDownloadHelper.downloadToFile(url, new FileDownloadSink(path) {
                    long total,downloaded;
                    int counter = 0;
                    @Override
                    public boolean onProgress(long downloaded, long total) {
                        // Only total is kept, as the divisor in write; the downloaded argument is
                        // ignored in favour of the sink's own running sum.
                        this.total = total;
                        return super.onProgress(downloaded, total);
                    }

                    @Override
                    public boolean write(byte[] buffer, int offset, int size){
                        downloaded += size;
                        // Progress is published on every fifth write (counter 0, 5, 10…) when the
                        // size is known. For example, 400 of 1000 bytes gives 0.4.
                        if(counter ++ % 5 ==0 && total > 0){
                            float progress = downloaded * 1.0f / total;
                            publishProgress(progress);
                        }
                        return super.write(buffer, offset, size);
                    }
                });
            }

            // A null result tells onPostExecute that every attempt failed.
            return !result?null:path;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null or empty result means failure; anything else is the saved path.
            if(StringUtil.isEmpty(result)){
                if(listener !=null){
                    listener.onFailed();
                }
            }else {
                if(listener!=null){
                    listener.onCompleted(result);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);
            if(listener !=null){
                // Each publishProgress call sends one value, so only the first is forwarded.
                listener.onProgress(values[0]);
            }
        }
    }

    public interface DownloadListener{
        void onFailed();
        void onProgress(float progress);
        void onCompleted(String path);
    }
}
