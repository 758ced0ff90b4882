package com.quaravex.common;

import fentavex.android.common.XmlHelper;

import org.w3c.dom.Element;

/**
 * One file a reply names, read from a ResFile element:
 * <pre>
 * &lt;ResFile&gt;
 *   &lt;LocalPath&gt;/Files/2014/a.jpg&lt;/LocalPath&gt;
 *   &lt;Url&gt;http://host/Files/2014/a.jpg&lt;/Url&gt;
 * &lt;/ResFile&gt;
 * </pre>
 * LocalPath is the server path, beginning with "/": the path asked for with "reqfile" on the Wi信
 * server, the entry the message lists (Msg.imgs, videos, files, icons) and, after "QuaravexClient",
 * the file's place on the SD card. Url is where the file is downloaded over HTTP.
 */
public class ResFile {
	private static final String Tag_LocalPath = "LocalPath";
	private static final String Tag_Url = "Url";

	private String localPath = "";
	private String url = "";

	public String getLocalPath() {
		return localPath;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Never returns null; a missing element leaves its field "".
	 */
	public static ResFile load(Element root) {
		ResFile tmp = new ResFile();
		tmp.localPath = XmlHelper.getSingleNodeContent(root, Tag_LocalPath);
		tmp.url = XmlHelper.getSingleNodeContent(root, Tag_Url);
		return tmp;
	}
}
