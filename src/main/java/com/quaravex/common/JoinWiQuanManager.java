/*
 * Gathers records and resource-file entries from XML, either a parsed response or a file, and
 * saves the state as JSON. Both loadXml overloads append each WiQuan element as a JoinWiQuan to
 * WiQuanList and each ResFile inside the ResFiles element to resFiles; only the Document overload
 * sets the static resultCode. saveJson writes the whole manager through JsonHelper, while loadJson
 * restores only WiQuanList. getWiQuanInstance lazily creates one shared manager, though the public
 * constructor also allows separate ones.
 */
package com.quaravex.common;

import fentavex.android.common.FileHelper;
import fentavex.android.common.JsonHelper;
import fentavex.android.common.XmlHelper;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JoinWiQuanManager {
	/**
	 * Static, so every instance shares it and each loadXml(Document) call overwrites it.
	 */
	public static String resultCode;
	private static final String Tag_WiQuan = "WiQuan";
	private static final String Tag_ResultCode = "ResultCode";
	private static final String Tag_ResFiles = "ResFiles";
	private static final String Tag_ResFile = "ResFile";

	public ArrayList<JoinWiQuan> WiQuanList = new ArrayList<JoinWiQuan>();

	public ArrayList<JoinWiQuan> getWiQuanList() {
		return WiQuanList;
	}

	public void setWiQuanList(ArrayList<JoinWiQuan> wiQuanList) {
		WiQuanList = wiQuanList;
	}

	private ArrayList<ResFile> resFiles = new ArrayList<ResFile>();

	public ArrayList<ResFile> getResFiles() {
		return resFiles;
	}

	public void setResFiles(ArrayList<ResFile> resFiles) {
		this.resFiles = resFiles;
	}

	public void loadJson(String fileName) {
		String json = FileHelper.readFileString(fileName);
		JoinWiQuanManager tmp = JsonHelper.parseObject(json,
				JoinWiQuanManager.class);
		if (tmp != null) {
			// Only the record list is replaced, and only when parsing succeeds; resFiles keeps its
			// current contents.
			WiQuanList = tmp.WiQuanList;
		}
	}

	public synchronized void saveJson(String fileName) {
		FileHelper.writeFile(fileName, JsonHelper.toJson(this));
	}

	private static JoinWiQuanManager joinWiQuanManagerInstance = null;

	public static JoinWiQuanManager getWiQuanInstance() {
		if (joinWiQuanManagerInstance == null) {
			joinWiQuanManagerInstance = new JoinWiQuanManager();
		}
		return joinWiQuanManagerInstance;
	}

	public void loadXml(Document dom) {
		resultCode = "1"; // 没有应答或没有ResultCode时算作请求错误
		try {
			Element root = dom.getDocumentElement();
			// 获取所有的元素
			NodeList tmpWiQuanArr = XmlHelper.getNodeList(root, Tag_WiQuan);
			// 设置ReultCode
			resultCode = XmlHelper.getSingleNode(root, Tag_ResultCode)
					.getTextContent();
			// 构建微圈实体对象
			for (int i = 0; i < tmpWiQuanArr.getLength(); i++) {
				Element tmpElement = (Element) tmpWiQuanArr.item(i);
				JoinWiQuan tmp = JoinWiQuan.load(tmpElement);
				WiQuanList.add(tmp);
			}
			// 构建资源文件实体对象
			Element wiQuanFileContainer = (Element) XmlHelper.getSingleNode(
					root, Tag_ResFiles);
			NodeList tmpResFileArr = XmlHelper.getNodeList(
					wiQuanFileContainer, Tag_ResFile);
			for (int i = 0; i < tmpResFileArr.getLength(); i++) {
				Element tmpElement = (Element) tmpResFileArr.item(i);
				ResFile tmp = ResFile.load(tmpElement);
				resFiles.add(tmp);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadXml(String fileName) {
		try {
			// Unlike the Document overload, this path leaves resultCode at whatever value it held
			// before.
			Document dom = XmlHelper.loadDocument(fileName);
			Element root = dom.getDocumentElement();
			// 获取所有的元素
			NodeList tmpWiQuanArr = XmlHelper.getNodeList(root, Tag_WiQuan);
			// 构建微圈实体对象
			for (int i = 0; i < tmpWiQuanArr.getLength(); i++) {
				Element tmpElement = (Element) tmpWiQuanArr.item(i);
				JoinWiQuan tmp = JoinWiQuan.load(tmpElement);
				WiQuanList.add(tmp);
			}
			// 构建资源文件实体对象
			Element wiQuanFileContainer = (Element) XmlHelper.getSingleNode(
					root, Tag_ResFiles);
			NodeList tmpResFileArr = XmlHelper.getNodeList(
					wiQuanFileContainer, Tag_ResFile);
			for (int i = 0; i < tmpResFileArr.getLength(); i++) {
				Element tmpElement = (Element) tmpResFileArr.item(i);
				ResFile tmp = ResFile.load(tmpElement);
				resFiles.add(tmp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
