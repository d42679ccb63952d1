/*
 * Holds the progress of one download as a plain bean. The size and state fields are volatile
 * because a background download thread writes them while UI code reads them, and volatile makes
 * each write visible to the other thread.
 */
package com.example.file.mode;

/**
 * One download of the application's file map: written by DownFileTask, read by the screens.
 */
public class DownloadFile {

	private int id;
	private String fileName;
	private String thumb_url;
	/**
	 * Bytes received so far; with fileSize it gives the progress fraction, for example 512 of 2048
	 * is 25 percent.
	 */
	private volatile long downloadSize;
	private volatile long fileSize;
	/**
	 * Each field is volatile on its own; reading size and state together is not atomic, so a
	 * reader may see a new size with an old state.
	 */
	private volatile String downloadState;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getThumb_url() {
		return thumb_url;
	}

	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(String downloadState) {
		this.downloadState = downloadState;
	}
}
