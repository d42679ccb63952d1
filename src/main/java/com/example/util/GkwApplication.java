/*
 * The application object owns the one download map for the process; every caller of getFileMap
 * gets the same instance.
 */
package com.example.util;

import android.app.Application;

import com.example.file.mode.DownloadFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The application: holds the one map of downloads, keyed by resource id, that the download
 * tasks fill and the screens read (from several threads).
 */
public class GkwApplication extends Application {

	/**
	 * A ConcurrentHashMap, because DownFileTask writes to it while screens read from it and
	 * background threads update its entries; it accepts no null keys or values.
	 */
	private final Map<String, DownloadFile> fileMap = new ConcurrentHashMap<String, DownloadFile>();

	public Map<String, DownloadFile> getFileMap() {
		return fileMap;
	}
}
