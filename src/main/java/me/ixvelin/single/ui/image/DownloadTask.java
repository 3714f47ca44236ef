/*
 * Holds the outcome of one download: URL, error code, byte counts, a numeric state and the sink
 * that received the body. State 0 counts as success and 1, 2 and 5 as in progress. getData pulls
 * the body back out only when the sink is a ByteCollector.
 */
package me.ixvelin.single.ui.image;

import java.io.IOException;

public class DownloadTask {

    /**
     * 请求的URL
     */
    public String url;

    /**
     * 错误码
     */
    public int errorCode = -1;

    /**
     * 实际下载的字节数
     */
    public long downloadedBytes = -1;

    /**
     * 文件总大小
     */
    public long totalSize;

    public DownloadSink sink;

    /**
     * 状态 0 成功 1 开始下载 2 正在读取 5 准备开始
     */
    public int state = 0;

    public boolean readFromFile = false;

    public boolean cancelled = false;

    public boolean chunked = false;

    public boolean gzipped = false;

    public boolean isSuccess() {
        return state == 0;
    }

    public boolean isInProgress() {
        return state == 1 || state == 2 || state == 5;
    }

    /**
     * Any state other than 1, 2 or 5, including success 0, gives the unknown text.
     */
    public String getStatusText() {
        String ret = "未知";
        switch (state) {
            case 1:
                ret = "开始下载时";
                break;
            case 2:
                ret = "正在读取时";
                break;
            case 5:
                ret = "准备开始时";
        }
        return ret;
    }

    public byte[] getData() {
        if (sink == null || !(sink instanceof ByteCollector)) {
            return null;
        }
        ByteCollector collector = (ByteCollector) sink;
        if (!isSuccess() || collector.getResult() == null) {
            return null;
        }
        // readFromFile chooses decompress over the plain bytes; a decompress exception is printed
        // and null is returned.
        if (!readFromFile) {
            return collector.getBytesOrNull();
        } else {
            try {
                return collector.decompress();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
