package com.elmerio.apk_download;

import java.io.Serializable;

public class FileInfo implements Serializable {
	private long length;

	public void setLength(long length) {
		this.length = length;
	}
}
