/*
 * Holds one message-statistics record read from an XML element, as used by MsgManager.loadMSXml,
 * plus an optional cached image. load fills the fields from child elements, turning the send count
 * into an int and the send size into whole kilobytes. loadFirstImg decodes the file named by img
 * under a path from FileHelper.getSdCardPath at most once, and getFirstImg returns that bitmap or
 * null.
 */
package com.quaravex.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import fentavex.android.common.FileHelper;
import fentavex.android.common.StringHelper;
import fentavex.android.common.XmlHelper;

import java.io.File;

import org.w3c.dom.Element;

public class MsgS {
	private static final String Tag_Id = "MsgId";
	private static final String Tag_Title = "Title";
	private static final String Tag_CateId = "CateId";
	private static final String Tag_Collect = "CollectCount";
	private static final String Tag_Praise = "PraiseCount";
	private static final String Tag_SendCount = "SendCount";
	private static final String Tag_SendSize = "SendSize";
	private static final String Tag_Release = "ReleaseTime";
	private static final String Tag_Img = "Img";
	
	public String id = "";
	public String title = "";
	public String cateId = "";
	public String collectcount = "";
	public String praisecount = "";
	public int sendcount = 0;
	public int sendsize = 0;
	public String releaseTime = "";
	public String img = "";
	private Bitmap firstImg = null;

	
	public MsgS() {
		super();
	}

	
	/**
	 * Returns early when a bitmap is already cached or img is null. Files over 204800 bytes are
	 * skipped with a debug log. A missing file has length 0 and still reaches decodeFile, which
	 * leaves firstImg null when it cannot decode.
	 */
	public void loadFirstImg(final String rootPath) {
		if (firstImg != null || img == null) {
			return;
		}
		String filePath = FileHelper.getSdCardPath(rootPath + img);
		File file = new File(filePath);
		if (file.length() > 204800) {
			Log.d("test", "[loadFirstImg()] 文件太大："+filePath);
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

	public static MsgS load(Element root) {
		MsgS tmp = new MsgS();
		try {
			tmp.id = XmlHelper.getSingleNodeContent(root, Tag_Id);
			tmp.title = XmlHelper.getSingleNodeContent(root, Tag_Title);
			tmp.cateId = XmlHelper.getSingleNodeContent(root, Tag_CateId);
			tmp.collectcount = XmlHelper.getSingleNodeContent(root, Tag_Collect);
			tmp.praisecount = XmlHelper.getSingleNodeContent(root, Tag_Praise);
			tmp.sendcount = StringHelper.toInt(XmlHelper.getSingleNodeContent(root, Tag_SendCount));
			// Integer division by 1024, so for example 5000 becomes 4.
			tmp.sendsize = StringHelper.toInt(XmlHelper.getSingleNodeContent(root, Tag_SendSize))/1024;
			tmp.releaseTime = XmlHelper.getSingleNodeContent(root, Tag_Release);
			tmp.img = XmlHelper.getSingleNodeContent(root, Tag_Img);
		} catch (Exception e) {
			// An exception leaves the fields not yet read at their defaults, and the partly filled
			// object is still returned.
			e.printStackTrace();
		}
		return tmp;
	}

	
}
