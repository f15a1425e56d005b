/*
 * Plain holder for one version entry. versionCode, url and content have both getters and setters,
 * while version and description only have setters, so code reading this object gets only
 * versionCode, url and content.
 */
package com.zallelin.Individual;

/**
 * 版本更新信息, read from the server's version XML.
 */
public class UpdateInfoBean {

	private int versionCode;
	private String version;
	private String url;
	private String description;
	private String content;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
