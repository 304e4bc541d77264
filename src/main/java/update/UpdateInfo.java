/*
 * Holds the three strings read from the update document. Each field stays null until its setter
 * runs, and the parser treats a null version as no update at all.
 */
package update;

/**
 * 服务器上update.xml的内容：最新版本号、安装包地址、更新说明
 */
public class UpdateInfo {
	private String version;
	private String url;
	private String description;

	public String getVersion() {
		return version;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
