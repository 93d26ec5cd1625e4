package com.elmerio.apk_download;

import java.io.Serializable;

/** The file a download fills: its name, its full length and how much of it is done. */
public class FileInfo implements Serializable {
	private String fileName;
	private long length;
	private long finished;

	public FileInfo(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getFinished() {
		return finished;
	}

	public void setFinished(long finished) {
		this.finished = finished;
	}

	@Override
	public String toString() {
		return "FileInfo [fileName=" + fileName + ", length=" + length + ", finished=" + finished + "]";
	}
}
