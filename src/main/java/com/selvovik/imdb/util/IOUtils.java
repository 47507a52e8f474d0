/*
 * Copies the content at a URL into a local file and closes streams without throwing, logging any
 * close failure.
 */
package com.selvovik.imdb.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class IOUtils {
	
	private static final String LOG_TAG = "IOUtils";

	public static void downloadFile(String fromUrl, String toFilePath) {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		
		try {
			File toFile = new File(toFilePath);
			File toFileParent = toFile.getParentFile();
			// Missing parent directories are created first, because FileOutputStream cannot create
			// a file in a directory that does not exist.
			if(!toFileParent.exists()) toFileParent.mkdirs();
			
			URL submitUrl = new URL(fromUrl);
			bis = new BufferedInputStream(submitUrl.openStream(), 4096);
			bos = new BufferedOutputStream(new FileOutputStream(new File(toFilePath)));
			
			byte[] buffer = new byte[1024];
		    int offset = 0;
		    // read returns the number of bytes it filled, so only that many are written, and -1
		    // marks the end of the stream.
		    while((offset=bis.read(buffer)) != -1) {
		    	bos.write(buffer, 0, offset);
		    }
		    bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is rethrown unchecked with only its message, and the finally block still
			// closes both streams.
			throw new RuntimeException(e.getMessage());
		} finally {
			closeStream(bis);
			closeStream(bos);
		}
	}
	
	/**
	 * A null argument is skipped, so this can be called on streams that were never opened.
	 */
	public static void closeStream(Closeable os) {
		if(os != null) {
			try {
				os.close();
			} catch (IOException e) {
				Log.e(LOG_TAG, e.getMessage());
			}
		}
	}
	
}
