/*
 * Holds version information for the update check: the version string, its description, a release
 * time string and the package URL. That URL is the kind of string DownLoadUtils.DownLoad takes to
 * fetch a file.
 */
package net.ralnotor.pocket.parent.bean;

/**
 * 版本信息
 */
public class VersionBean {
	private String version;
	private String description;
	private String releasetime;
	private String url;
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getReleasetime() {
		return releasetime;
	}
	public void setReleasetime(String releasetime) {
		this.releasetime = releasetime;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
