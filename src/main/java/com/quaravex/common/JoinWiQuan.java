/*
 * Holds one record read from XML, with every field a string that starts empty. load(String) parses
 * the raw text into a DOM, with DOCTYPE declarations refused where the parser supports that
 * feature, and hands the root element to load(Element). That overload reads each field from the
 * child element named by the matching Tag_ constant. Both catch every exception and still return
 * an object, so a failed parse gives an instance whose unread fields keep their empty defaults,
 * never null.
 */
package com.quaravex.common;

import fentavex.android.common.XmlHelper;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JoinWiQuan {
	public String id = "";
	public String name = "";
	public String icon = "";
	public String intro = "";
	public String addtime = ""; // 加入时间
	public String starttime = "";
	public String endtime = "";

	public static JoinWiQuan load(String data) {
		JoinWiQuan tmp = new JoinWiQuan();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 禁止DOCTYPE，防止外部实体解析（解析器不支持时忽略）
			try {
				factory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			ByteArrayInputStream inputStream = new ByteArrayInputStream(
					data.getBytes());
			Document dom = builder.parse(inputStream);
			Element root = dom.getDocumentElement();
			// The document's root element itself is treated as the record, so its field elements
			// must sit under the root.
			tmp = JoinWiQuan.load(root);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmp;
	}

	/**
	 * Package-private so JoinWiQuanManager can build a record from each element of a larger
	 * response; an exception midway keeps the fields already read.
	 */
	static JoinWiQuan load(Element root) {
		JoinWiQuan tmp = new JoinWiQuan();
		try {

			// 类型Id
			tmp.id = XmlHelper.getSingleNodeContent(root, Tag_Id);
			// 名字
			tmp.name = XmlHelper.getSingleNodeContent(root, Tag_Name);
			// 图标
			tmp.icon = XmlHelper.getSingleNodeContent(root, Tag_Icon);
			// 简介
			tmp.intro = XmlHelper.getSingleNodeContent(root, Tag_Intro);
			tmp.addtime = XmlHelper.getSingleNodeContent(root, Tag_AddTime);
			tmp.starttime = XmlHelper.getSingleNodeContent(root, Tag_StartTime);
			tmp.endtime = XmlHelper.getSingleNodeContent(root, Tag_EndTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmp;
	}

	private static final String Tag_Id = "Id";
	private static final String Tag_Name = "Name";
	private static final String Tag_Icon = "Icon";
	private static final String Tag_Intro = "Intro";
	private static final String Tag_AddTime = "AddTime";
	private static final String Tag_StartTime = "StartTime";
	private static final String Tag_EndTime = "EndTime";

}
