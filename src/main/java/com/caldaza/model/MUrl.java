package com.caldaza.model;

/** An address for a web screen; isEncrypted is kept as given and never decoded here. */
public class MUrl {

	private String url;
	private boolean isEncrypted;

	public MUrl(String url, boolean isEncrypted) {
		this.url = url;
		this.isEncrypted = isEncrypted;
	}

	public String getUrl() {
		return url;
	}

	public boolean isEncrypted() {
		return isEncrypted;
	}
}
