package me.ixvelin.single.ui.image;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileDownloadSink implements DownloadSink {
	private FileOutputStream outputStream;
	private File file = null;

	/**
	 * An empty path leaves file null. Otherwise missing parent folders and an empty file are
	 * created up front.
	 */
	public FileDownloadSink(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			File f = new File(filePath).getAbsoluteFile();
			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			file = f;
		}
	}

	@Override
	public void onFailed(int errorCode) {
		isReady();
	}

	@Override
	public boolean onProgress(long currentSize, long totalSize) {
		// The body starts at currentSize (0, or the offset of a resumed download): the bytes before
		// it stay and the body is written after them.
		try {
			outputStream.getChannel().truncate(Math.max(currentSize, 0));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	@Override
	public boolean open(String url) {
		if (file == null) {
			return false;
		}
		try {
			// Opening appends, so the file keeps its bytes until onProgress cuts it where the body
			// starts.
			outputStream = new FileOutputStream(file, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean write(byte[] buf, int offset, int length) {
		// A write before a successful open writes nothing but still reports true.
		if (outputStream != null) {
			try {
				outputStream.write(buf, offset, length);
				// Flushing each chunk keeps what has arrived on disk if the download stops midway.
				outputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public boolean close() {
		boolean ret = true;
		try {
			// Safe to call before open or after a failed open.
			if (outputStream != null) {
				outputStream.close();
			}
		} catch (IOException e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}

}
