/*
 * Holds one report entry read from an XML element. load copies child element text into public
 * string fields, then sets content to a fixed label that typeContent picks from the numeric report
 * type.
 */
package com.quaravex.common;

import fentavex.android.common.StringHelper;
import fentavex.android.common.XmlHelper;

import org.w3c.dom.Element;

public class Report {
	public Report() {
		
	}
	private static final String Tag_Id = "Id";
	private static final String Tag_MId = "MsgId";
	private static final String Tag_Title="Title";
	private static final String Tag_Add="AddTime";
	private static final String Tag_Type="ReportType";
	private static final String Tag_Cont="Contents";
	private static final String Tag_Img="Img";

	public String id = "";
	public String mid = "";//msgid
	public String addtime="";
	public String title="";
	public String type="";
	public String content="";//type对应的
	public String img="";
	
	public boolean flag=true;
	
	public static Report load(Element r)
	{

		Report tmp = new Report();
		// If any lookup throws, the exception is printed and the partly filled report is still
		// returned, with unread fields left as empty strings.
		try {
			tmp.id = XmlHelper.getSingleNodeContent(r, Tag_Id);
			tmp.title=XmlHelper.getSingleNodeContent(r, Tag_Title);
			tmp.mid=XmlHelper.getSingleNodeContent(r, Tag_MId);
			tmp.type=XmlHelper.getSingleNodeContent(r, Tag_Type);
			tmp.addtime=XmlHelper.getSingleNodeContent(r, Tag_Add);
			tmp.content=XmlHelper.getSingleNodeContent(r, Tag_Cont);				
			
			// content ends up holding the label that typeContent picks for the parsed type.
			tmp.content=typeContent(StringHelper.toInt(tmp.type,32));		
			tmp.img=XmlHelper.getSingleNodeContent(r, Tag_Img);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tmp;

	}
	/**
	 * Maps 1, 2 and 3 to their own labels; any other value, such as 0, 4 or a negative number,
	 * gets the fourth label.
	 */
	public static String typeContent(int type)
	{
		String res="";
		if(1==type)
		{res="正文或图片有误";}
		else if(2==type)
		{res="低俗、不合法的内容";}
		else if(3==type)
		{res="虚假诈骗等信息";}
		else
		{res="我有话要说";}
		return res;
	}
}
