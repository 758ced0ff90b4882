package com.quaravex.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import fentavex.android.common.FileHelper;
import fentavex.android.common.StringHelper;
import fentavex.android.common.XmlHelper;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One message, read from a Msg element of a Msgs list and kept in the JSON stores (datas.json,
 * favorites.json, ...). Strings and lists are never null.
 */
public class Msg {
	private static final String Tag_Id = "MsgId";
	private static final String Tag_Title = "Title";
	private static final String Tag_Ver = "Ver";
	private static final String Tag_CateId = "CateId";
	private static final String Tag_Cate2Id = "Cate2Id";
	private static final String Tag_IsInline = "IsInline";
	private static final String Tag_ShowType = "ShowType";
	private static final String Tag_Intro = "Intro";
	private static final String Tag_Contents = "Contents";
	private static final String Tag_StartTime = "StartTime";
	private static final String Tag_EndTime = "EndTime";
	private static final String Tag_ReleaseTime = "ReleaseTime";
	private static final String Tag_Price = "Price";
	private static final String Tag_Address = "Address";
	private static final String Tag_BusinessInfo = "BusinessInfo";
	private static final String Tag_CollectCount = "CollectCount";
	private static final String Tag_PraiseCount = "PraiseCount";
	private static final String Tag_Imgs = "Imgs";
	private static final String Tag_Img = "Img";
	private static final String Tag_ImgTags = "ImgTags";
	private static final String Tag_ImgTag = "ImgTag";
	private static final String Tag_Videos = "Videos";
	private static final String Tag_Video = "Video";
	private static final String Tag_VideoTags = "VideoTags";
	private static final String Tag_VideoTag = "VideoTag";
	private static final String Tag_Files = "Files";
	private static final String Tag_File = "File";
	private static final String Tag_FileTags = "FileTags";
	private static final String Tag_FileTag = "FileTag";
	private static final String Tag_Icons = "Icons";
	private static final String Tag_Icon = "Icon";

	public String id = "";
	public String title = "";
	public String ver = "";
	/** Category 1..6 (see MsgManager.isLikeItem). */
	public String cateId = "";
	public String cate2Id = "";
	/** "true" once released, "false" while a draft. */
	public String isInline = "";
	/** List row layout: "1" one icon, "2" three icons, "4" text only. */
	public String showtype = "";
	public String intro = "";
	public String contents = "";
	public String startTime = "";
	public String endTime = "";
	/** "yyyy-MM-dd HH:mm:ss". */
	public String releaseTime = "";
	public String price = "";
	public String address = "";
	public String businessInfo = "";
	public int collectCount = 0;
	public int praiseCount = 0;
	/** Server paths, each beginning with "/" (see ResFile); a tag list runs parallel to its path list. */
	public ArrayList<String> imgs = new ArrayList<String>();
	public ArrayList<String> imgTags = new ArrayList<String>();
	public ArrayList<String> videos = new ArrayList<String>();
	public ArrayList<String> videoTags = new ArrayList<String>();
	public ArrayList<String> files = new ArrayList<String>();
	public ArrayList<String> fileTags = new ArrayList<String>();
	public ArrayList<String> icons = new ArrayList<String>();
	public boolean isNew = false;
	public boolean isDel = false;

	private transient Bitmap firstImg = null;

	/**
	 * Decodes the first of imgs once, from rootPath + path on the SD card. Files over 204800 bytes
	 * are not decoded; a failed decode leaves firstImg null and a later call tries again.
	 */
	public void loadFirstImg(final String rootPath) {
		if (firstImg != null || imgs.size() <= 0 || StringHelper.isNullOrEmpty(imgs.get(0))) {
			return;
		}
		String filePath = FileHelper.getSdCardPath(rootPath + imgs.get(0));
		File file = new File(filePath);
		if (file.length() > 204800) {
			Log.d("test", "[loadFirstImg()] 文件太大：" + filePath);
			return;
		}
		try {
			firstImg = BitmapFactory.decodeFile(filePath);
		} catch (Exception e) {
		}
	}

	public void loadFirstImg() {
		loadFirstImg("//QuaravexClient//");
	}

	public Bitmap getFirstImg() {
		return firstImg;
	}

	/**
	 * Reads one Msg element. Tags (each optional; a missing one leaves its field "", 0 or empty):
	 * <pre>
	 * &lt;Msg&gt;
	 *   &lt;MsgId/&gt; &lt;Title/&gt; &lt;Ver/&gt; &lt;CateId/&gt; &lt;Cate2Id/&gt; &lt;IsInline/&gt; &lt;ShowType/&gt;
	 *   &lt;Intro/&gt; &lt;Contents/&gt; &lt;StartTime/&gt; &lt;EndTime/&gt; &lt;ReleaseTime/&gt;
	 *   &lt;Price/&gt; &lt;Address/&gt; &lt;BusinessInfo/&gt; &lt;CollectCount/&gt; &lt;PraiseCount/&gt;
	 *   &lt;Imgs&gt;&lt;Img/&gt;...&lt;/Imgs&gt;       &lt;ImgTags&gt;&lt;ImgTag/&gt;...&lt;/ImgTags&gt;
	 *   &lt;Videos&gt;&lt;Video/&gt;...&lt;/Videos&gt;   &lt;VideoTags&gt;&lt;VideoTag/&gt;...&lt;/VideoTags&gt;
	 *   &lt;Files&gt;&lt;File/&gt;...&lt;/Files&gt;     &lt;FileTags&gt;&lt;FileTag/&gt;...&lt;/FileTags&gt;
	 *   &lt;Icons&gt;&lt;Icon/&gt;...&lt;/Icons&gt;
	 * &lt;/Msg&gt;
	 * </pre>
	 * List entries are kept in order, empty ones included, so each tag stays at its path's index.
	 * Never returns null.
	 */
	public static Msg load(Element root) {
		Msg tmp = new Msg();
		try {
			tmp.id = XmlHelper.getSingleNodeContent(root, Tag_Id);
			tmp.title = XmlHelper.getSingleNodeContent(root, Tag_Title);
			tmp.ver = XmlHelper.getSingleNodeContent(root, Tag_Ver);
			tmp.cateId = XmlHelper.getSingleNodeContent(root, Tag_CateId);
			tmp.cate2Id = XmlHelper.getSingleNodeContent(root, Tag_Cate2Id);
			tmp.isInline = XmlHelper.getSingleNodeContent(root, Tag_IsInline);
			tmp.showtype = XmlHelper.getSingleNodeContent(root, Tag_ShowType);
			tmp.intro = XmlHelper.getSingleNodeContent(root, Tag_Intro);
			tmp.contents = XmlHelper.getSingleNodeContent(root, Tag_Contents);
			tmp.startTime = XmlHelper.getSingleNodeContent(root, Tag_StartTime);
			tmp.endTime = XmlHelper.getSingleNodeContent(root, Tag_EndTime);
			tmp.releaseTime = XmlHelper.getSingleNodeContent(root, Tag_ReleaseTime);
			tmp.price = XmlHelper.getSingleNodeContent(root, Tag_Price);
			tmp.address = XmlHelper.getSingleNodeContent(root, Tag_Address);
			tmp.businessInfo = XmlHelper.getSingleNodeContent(root, Tag_BusinessInfo);
			tmp.collectCount = StringHelper.toInt(XmlHelper.getSingleNodeContent(root, Tag_CollectCount));
			tmp.praiseCount = StringHelper.toInt(XmlHelper.getSingleNodeContent(root, Tag_PraiseCount));
			loadList(root, Tag_Imgs, Tag_Img, tmp.imgs);
			loadList(root, Tag_ImgTags, Tag_ImgTag, tmp.imgTags);
			loadList(root, Tag_Videos, Tag_Video, tmp.videos);
			loadList(root, Tag_VideoTags, Tag_VideoTag, tmp.videoTags);
			loadList(root, Tag_Files, Tag_File, tmp.files);
			loadList(root, Tag_FileTags, Tag_FileTag, tmp.fileTags);
			loadList(root, Tag_Icons, Tag_Icon, tmp.icons);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmp;
	}

	private static void loadList(Element root, String listTag, String itemTag, ArrayList<String> list) {
		Element listElement = (Element) XmlHelper.getSingleNode(root, listTag);
		NodeList items = XmlHelper.getNodeList(listElement, itemTag);
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.getLength(); i++) {
			list.add(items.item(i).getTextContent());
		}
	}
}
