/*
 * Holds, as one lazily created shared instance, the state the admin request code works on: the
 * message being edited, the key and token from login, uploaded file records, and the map from
 * local to server paths. Its loaders parse a reply XML file by name, return its ResultCode as an
 * int, and some also store fields from the reply.
 */
package com.quaravex.admin;

import com.quaravex.common.Msg;
import com.quaravex.common.ResFile;

import fentavex.android.common.StringHelper;
import fentavex.android.common.XmlHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PostMsgHelper {

	private static PostMsgHelper postMsgHelper = null;
	private static final String Tag_ResFiles = "ResFiles";
	private static final String Tag_ResFile = "ResFile";
	
	public Msg msg = new Msg();
	public String key;
	public String token;
	public String username;
	public String password;
	public ArrayList<ResFile> imgFiles=new ArrayList<ResFile>();
	public String photoDesc = null;
	public HashMap<String, String> local = new HashMap<String, String>();
	
	public String getPhotoDesc() {
		return photoDesc;
	}

	public void setPhotoDesc(String photoDesc) {
		this.photoDesc = photoDesc;
	}

	public static PostMsgHelper getPostMsgHelper(){
		if(postMsgHelper==null)
			postMsgHelper = new PostMsgHelper();
		return postMsgHelper;
	}	
	
	/**
	 * Empties the draft's four lists and both upload records; msg's other fields, key, token and
	 * credentials are kept.
	 */
	public void clear(){
		msg.videos.clear();
		msg.videoTags.clear();
		msg.imgs.clear();
		msg.imgTags.clear();
		imgFiles.clear();
		local.clear();
	}	
	
	/**
	 * Returns 1 when ResultCode is "1" or when any step throws, such as a missing file or node.
	 * Otherwise every ResFile in the reply is appended to imgFiles and 0 is returned. Earlier
	 * entries are kept, so imgFiles grows with each upload.
	 */
	public int loadXml(String fileName){
		try {
			Document dom=XmlHelper.loadDocument(fileName);
			Element root=dom.getDocumentElement();
			String resultCode = XmlHelper.getSingleNodeContent(root, "ResultCode");
			if(resultCode.equals("1"))
				return 1;
			Element elFiles=(Element)XmlHelper.getSingleNode(root, Tag_ResFiles);
			//获得文件数组
			NodeList tmpResFileArr= XmlHelper.getNodeList(elFiles, Tag_ResFile); 
			for(int i=0;i<tmpResFileArr.getLength();i++){			
				Element tmpElement=(Element)tmpResFileArr.item(i);			
				ResFile tmp=ResFile.load(tmpElement);
				imgFiles.add(tmp);
			}
		} catch (Exception e) {
			return 1;
		}
		return 0;
	}
	
	public int loadResultforapply(String fileName){
		Document dom=XmlHelper.loadDocument(fileName);
		Element root = dom.getDocumentElement();
		String resultCode = XmlHelper.getSingleNodeContent(root, "ResultCode");		
		return StringHelper.toInt(resultCode);
	}
	
	public int loadResultforlogin(String fileName,String username,String password){
		Document dom=XmlHelper.loadDocument(fileName);
		Element root = dom.getDocumentElement();
		String resultCode = XmlHelper.getSingleNodeContent(root, "ResultCode");
		this.key = XmlHelper.getSingleNodeContent(root, "Key");
		this.token = XmlHelper.getSingleNodeContent(root, "Token");
		this.username = username;
		this.password = password;
		System.out.println("username="+this.username);
		return StringHelper.toInt(resultCode);
	}
	
	public int loadResultforpwchang(String fileName,String password){
		Document dom=XmlHelper.loadDocument(fileName);
		Element root = dom.getDocumentElement();
		String resultCode = XmlHelper.getSingleNodeContent(root, "ResultCode");
		// The new password is stored only when ResultCode is "0".
		if(resultCode.equals("0"))
			this.password = password;
		return StringHelper.toInt(resultCode);
	}
	
	public String latest(){
		// Returns the local path of the most recently appended ResFile. With an empty imgFiles,
		// size-1 is -1 and get throws IndexOutOfBoundsException.
		int size = this.imgFiles.size()-1;
		return imgFiles.get(size).getLocalPath();
	}
}
