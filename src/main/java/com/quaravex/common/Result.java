/*
 * Parses a result envelope from an XML element into code, info, count and version strings plus a
 * list of resource-file entries. load fills the scalar fields first, then walks the ResFile
 * children under ResFiles, building each with ResFile.load and appending it in document order.
 */
package com.quaravex.common;

import fentavex.android.common.XmlHelper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Result {
	
	private static final String Tag_ResultCode = "ResultCode";
	private static final String Tag_ResultInfo = "ResultInfo";
	private static final String Tag_ResultCount = "ResultCount";
	private static final String Tag_Ver = "Ver";
	private static final String Tag_ResFiles = "ResFiles";
	private static final String Tag_ResFile = "ResFile";
	
	private String resultCode;
    private String resultInfo;
    private String resultCount;
    private String ver;
    private List<ResFile> resFiles;
    
    //构造方法
    public Result(){
    	// Every field starts non-null, so getters return empty strings and an empty list until
    	// set.
    	this.resultCode = "";
    	this.resultInfo = "";
    	this.resultCount = "";
    	this.ver = "";
    	this.resFiles = new ArrayList<ResFile>();
    }
    
	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public String getResultInfo() {
		return resultInfo;
	}
	public void setResultInfo(String resultInfo) {
		this.resultInfo = resultInfo;
	}
	public String getResultCount() {
		return resultCount;
	}
	public void setResultCount(String resultCount) {
		this.resultCount = resultCount;
	}
	public String getVer() {
		return ver;
	}
	public void setVer(String ver) {
		this.ver = ver;
	}
	/**
	 * Returns the live list, so additions made by callers change this result.
	 */
	public List<ResFile> getResFiles() {
		return resFiles;
	}
	public void setResFiles(List<ResFile> resFiles) {
		this.resFiles = resFiles;
	}

	public static Result load(Element ele){
		Result tmp = new Result();
		// Any exception is swallowed without printing, and the partly filled result is returned.
		try {
			tmp.setResultCode(XmlHelper.getSingleNodeContent(ele, Tag_ResultCode));
			tmp.setResultInfo(XmlHelper.getSingleNodeContent(ele, Tag_ResultInfo));
			tmp.setResultCount(XmlHelper.getSingleNodeContent(ele, Tag_ResultCount));
			tmp.setVer(XmlHelper.getSingleNodeContent(ele, Tag_Ver));
			
			Element tmpRnode = (Element)XmlHelper.getSingleNode(ele, Tag_ResFiles);
			NodeList nl1 = XmlHelper.getNodeList(tmpRnode, Tag_ResFile);
            // With no ResFile list, the result is returned with the fields read so far and an
            // empty resource list.
            if(nl1==null)return tmp;
           
            for(int i=0;i<nl1.getLength();i++)
            {
                Element tmpEle1 = (Element)nl1.item(i);
                tmp.getResFiles().add(ResFile.load(tmpEle1));
            }
            
		} catch (Exception e) {
			
		}
		
		return tmp;
	}
    
}
