/*
 * Builds a movie's photo URL from its id and version, then downloads it to a local file path.
 */
package com.selvovik.imdb.server;

import com.selvovik.imdb.util.IOUtils;

public class RemoteServer {
	
	private static final String remoteServer = "http://photoserver.example";
	
	public static void downloadFile(String movieId, String photoVersion, String targetFilePath) {
		String urlpath = remoteServer + "/photos";
		// Version "1" gives /photos/<id>.jpg; version "2" gives /photos/<id>_2.jpg.
		if("1".equals(photoVersion)) {
			urlpath += "/" + movieId + ".jpg";
		} else {
			urlpath += "/" + movieId+"_"+photoVersion + ".jpg";
		}
		IOUtils.downloadFile(urlpath, targetFilePath);
	}
	
}
