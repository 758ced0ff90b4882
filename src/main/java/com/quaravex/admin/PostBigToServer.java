/*
 * Sends an administrator's message and its media to a remote HTTP service, then mirrors the
 * results into the admin lists. Each request takes the key and token held by the shared
 * PostMsgHelper and writes the reply text to a scratch XML file on external storage. PostMsgHelper
 * or MsgManager then reads that file into a status code or into stored state. postFile must run
 * before postMsg, because postMsg sends the server paths that postFile records in
 * PostMsgHelper.local. On ResultCode 0, postMsg calls detail to file the edited message into the
 * send or not list.
 */
package com.quaravex.admin;

import android.os.Environment;
import android.text.TextUtils;

import com.quaravex.common.Msg;
import com.quaravex.common.MsgManager;
import com.quaravex.common.ResFile;

import fentavex.android.common.FileHelper;
import fentavex.android.common.HttpHelper;
import fentavex.android.common.XmlHelper;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PostBigToServer {

	private static final String Tag_Msgs = "Msgs";
	private static final String Tag_Msg = "Msg";
	
	/**
	 * Resolves both paths canonically, which collapses .. segments and follows symlinks, then
	 * requires the target to lie strictly below the QuaravexClient folder. Appending the separator
	 * stops a sibling such as QuaravexClient2 from matching, and the folder itself does not count.
	 * Any IOException during resolution yields false.
	 */
	private static boolean isInClientFolder(String path) {
		try {
			String base = new File(FileHelper.getSdCardPath("QuaravexClient")).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Uploads each non-empty image, then each non-empty video of the shared msg, one request per
	 * file. For each upload it records local entry to server path in local. Returns 2 as soon as a
	 * reply is empty, 1 as soon as loadXml reports failure, otherwise 0. Files uploaded before an
	 * early return stay recorded.
	 */
	public static int postFile() throws Exception{		
		for (int i = 0; i < PostMsgHelper.getPostMsgHelper().msg.imgs.size(); i++) {
			if(!TextUtils.isEmpty(PostMsgHelper.getPostMsgHelper().msg.imgs.get(i))){
				// Image entries are relative to the QuaravexClient folder, so the external storage
				// root and that folder are prefixed: the entry /Files/a.jpg becomes
				// <root>/QuaravexClient/Files/a.jpg.
				String filePath = Environment.getExternalStorageDirectory().getPath()+
						"/QuaravexClient"+
						PostMsgHelper.getPostMsgHelper().msg.imgs.get(i);
				// Skips paths that contain Files but not admin; a path containing both words, or
				// neither, is uploaded.
				if(!(filePath.contains("Files") && !filePath.contains("admin"))){
					System.out.println("上传图片："+filePath);
					String post=HttpHelper.postFile(filePath, "http://api.backend.example/Apis/Wx/FileUpload.aspx?key="+PostMsgHelper.getPostMsgHelper().key+"&token="+PostMsgHelper.getPostMsgHelper().token);
					System.out.println(post);
					if(TextUtils.isEmpty(post)){
						return 2;
					}else{
						// loadXml reads by file name, so the reply is first written to
						// admintemp.xml, which every request here overwrites.
						FileHelper.writeFile(FileHelper.getSdCardPath("QuaravexClient/admintemp.xml"), post);
						String fileName = FileHelper.getSdCardPath("QuaravexClient/admintemp.xml");
						int isOk = PostMsgHelper.getPostMsgHelper().loadXml(fileName);
						if(isOk==1){
							return 1;
						}
						// loadXml has just appended the reply's ResFile entries to imgFiles, and
						// latest() returns the local path of the last one, so the picked file is
						// mapped to the path the server assigned.
						PostMsgHelper.getPostMsgHelper().local.put(PostMsgHelper.getPostMsgHelper().msg.imgs.get(i), PostMsgHelper.getPostMsgHelper().latest());
					}
				}
			}
		}
		for (int i = 0; i < PostMsgHelper.getPostMsgHelper().msg.videos.size(); i++) {
			if(!TextUtils.isEmpty(PostMsgHelper.getPostMsgHelper().msg.videos.get(i))){
				// Unlike image entries, video entries are absolute paths and are used as given.
				String filePath = PostMsgHelper.getPostMsgHelper().msg.videos.get(i);
				// The skip rule differs from the image one: a video is skipped only when its path
				// contains both Files and QuaravexClient.
				if(!(filePath.contains("Files") && filePath.contains("QuaravexClient"))){
					System.out.println("上传视频路径为："+filePath);
					String post=HttpHelper.postFile(filePath, "http://api.backend.example/Apis/Wx/FileUpload.aspx?key="+PostMsgHelper.getPostMsgHelper().key+"&token="+PostMsgHelper.getPostMsgHelper().token);
					System.out.println(post);
					if(TextUtils.isEmpty(post)){
						return 2;
					}else{
						FileHelper.writeFile(FileHelper.getSdCardPath("QuaravexClient/admintemp.xml"), post);
						String fileName = FileHelper.getSdCardPath("QuaravexClient/admintemp.xml");
						int isOk = PostMsgHelper.getPostMsgHelper().loadXml(fileName);
						if(isOk==1){
							return 1;
						}
						PostMsgHelper.getPostMsgHelper().local.put(PostMsgHelper.getPostMsgHelper().msg.videos.get(i), PostMsgHelper.getPostMsgHelper().latest());
						// The uploaded video is also copied under QuaravexClient at the
						// server-assigned path, but only when that target resolves inside the
						// client folder.
						String topath = FileHelper.getSdCardPath("QuaravexClient"+PostMsgHelper.getPostMsgHelper().latest());
						if(isInClientFolder(topath)){
							FileHelper.copy(PostMsgHelper.getPostMsgHelper().msg.videos.get(i), topath);
						}
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * Builds one GET query from the shared msg and the server paths gathered by postFile, sends
	 * it, and on ResultCode 0 calls detail. Text fields are URL-encoded, while ids, the inline
	 * flag and price are appended as they are. Empty entries are removed from msg.imgs and
	 * msg.videos along the way.
	 */
	public static int postMsg(){
		System.out.println("开始上传文字信息");
		Msg msg = PostMsgHelper.getPostMsgHelper().msg;
		StringBuffer temp = new StringBuffer();
		StringBuffer parm = new StringBuffer();
		parm.append("key="+PostMsgHelper.getPostMsgHelper().key+"&token="+PostMsgHelper.getPostMsgHelper().token);
		
		parm.append("&Title="+URLEncoder.encode(msg.title));
		parm.append("&MsgId="+msg.id);
		parm.append("&CateId="+msg.cateId);
		parm.append("&Cate2Id="+msg.cate2Id);
		parm.append("&IsInline="+msg.isInline);
		parm.append("&Intro="+URLEncoder.encode(msg.intro));
		parm.append("&Contents="+URLEncoder.encode(msg.contents));
		parm.append("&StartTime="+URLEncoder.encode(msg.startTime));
		parm.append("&EndTime="+URLEncoder.encode(msg.endTime));
		parm.append("&Price="+msg.price);
		parm.append("&Address="+URLEncoder.encode(msg.address));
		parm.append("&BusinessInfo="+URLEncoder.encode(msg.businessInfo));
		
		//循环生成标签
		parm.append("&ImgTags=");
		// Walks backwards so that removing an empty entry does not shift indices still to visit.
		// Tags are read at the same index, so imgTags must be at least as long as imgs. Both image
		// loops run in reverse, so tags and paths line up: imgs [a,b] with tags [x,y] give
		// ImgTags=y;x; and Imgs=<b>;<a>;.
		for (int i = msg.imgs.size()-1; i >=0 ; i--) {
			if(TextUtils.isEmpty(msg.imgs.get(i))){
				msg.imgs.remove(i);
				continue;
			}else{
				parm.append(URLEncoder.encode(msg.imgTags.get(i))+";");
			}
		}
		
		//url路径
		parm.append("&Imgs=");
		for (int i = msg.imgs.size()-1; i >=0 ; i--) {
			if(TextUtils.isEmpty(msg.imgs.get(i))){
				msg.imgs.remove(i);
				continue;
			}else{
				// Sends the server path that postFile stored for the image, not its local path.
				String url = PostMsgHelper.getPostMsgHelper().local.get(msg.imgs.get(i));
				System.out.println("图片路径---"+url);
				parm.append(URLEncoder.encode(url)+";");
			}
		}
		
		parm.append("&VideoTags=");
		System.out.println("dfdfdd");
		// Counts down over videoTags but indexes videos, so videos must hold at least as many
		// entries as videoTags. When a video is empty, only the video is removed; its tag is left
		// out of the query but stays in videoTags.
		for (int i = msg.videoTags.size()-1; i >=0 ; i--) {
			if(TextUtils.isEmpty(msg.videos.get(i))){
				msg.videos.remove(i);
			}else{
				parm.append(URLEncoder.encode(msg.videoTags.get(i))+";");
			}
		}
		
		System.out.println("size---"+msg.videos.size());
		//路径
		parm.append("&Videos=");
		for (int i = msg.videos.size()-1; i >=0 ; i--) {
			if(TextUtils.isEmpty(msg.videos.get(i))){
				msg.videos.remove(i);
			}else{
				// Videos skipped by postFile have no map entry. For those, the piece after the
				// first QuaravexClient in the path is used and cached:
				// /sd/QuaravexClient/Files/v.mp4 gives /Files/v.mp4.
				String url = PostMsgHelper.getPostMsgHelper().local.get(msg.videos.get(i));
				if(url==null){
					url = msg.videos.get(i).split("QuaravexClient")[1];
					PostMsgHelper.getPostMsgHelper().local.put(msg.videos.get(i), url);
				}
				System.out.println("视频路径----"+url);
				parm.append(URLEncoder.encode(url)+";");
			}
		}
		// Appends a random integer r, so repeated submissions of the same message produce
		// different URLs.
		parm.append("&r="+new Random().nextInt());
		System.out.println("----------------ca");
		String answer = HttpHelper.downString("http://api.backend.example/Apis/Wx/MsgManage.aspx?"+parm.toString());
		if(answer.length()==0)
			return 2;
		else{
			System.out.println(answer);
			FileHelper.writeFile(FileHelper.getSdCardPath("QuaravexClient/admintemp.xml"), answer);
			String fileName = FileHelper.getSdCardPath("QuaravexClient/admintemp.xml");
			int result = PostMsgHelper.getPostMsgHelper().loadResultforapply(fileName);
			// Only ResultCode 0 updates the local lists through detail; any other code is returned
			// with the lists left as they are.
			if (result == 0) {
				detail();
			}
			return result;
		}
	}
	
	/**
	 * Sends an application with no key or token and returns the reply's ResultCode. An empty reply
	 * gives 1 here, not 2 as in the other requests.
	 */
	public static int applyadmin(String username,String phone,String leavemsg){
		String answer = HttpHelper.downString(" http://api.backend.example/Apis/Wx/ManagerApply.aspx?name="+URLEncoder.encode(username)+"&telphone="+URLEncoder.encode(phone)+"&LeaveMsg="+URLEncoder.encode(leavemsg));
		if(answer.length()==0)
			return 1;
		else{
			FileHelper.writeFile(FileHelper.getSdCardPath("QuaravexClient/admintemp.xml"), answer);
			String fileName = FileHelper.getSdCardPath("QuaravexClient/admintemp.xml");
			int result = PostMsgHelper.getPostMsgHelper().loadResultforapply(fileName);
			return result;
		}
	}
	
	/**
	 * Credentials are encoded before the call, so loadResultforlogin stores the encoded username
	 * and password. It also stores the reply's Key and Token, which every later authenticated
	 * request reads.
	 */
	public static int adminLogin(String username,String password){
		username = URLEncoder.encode(username);
		password = URLEncoder.encode(password);
		String answer = HttpHelper.downString("http://api.backend.example/Apis/Wx/Login.aspx?username="+username+"&password="+password);
		if(answer.length()==0)
			return 2;
		else{
			FileHelper.writeFile(FileHelper.getSdCardPath("QuaravexClient/admintemp.xml"), answer);
			String fileName = FileHelper.getSdCardPath("QuaravexClient/admintemp.xml");
			int result = PostMsgHelper.getPostMsgHelper().loadResultforlogin(fileName,username,password);
			return result;
		}
	}
	
	public static int adminchangepw(String oldpassword,String pass,String pass2){
		oldpassword = URLEncoder.encode(oldpassword);
		// pass is encoded before loadResultforpwchang receives it, so the stored password keeps
		// the encoded form that adminLogin stores.
		pass = URLEncoder.encode(pass);
		
		String answer = HttpHelper.downString("http://api.backend.example/Apis/Wx/ChangePass.aspx?oldPass="+oldpassword+"&pass="+pass+"&pass2="+URLEncoder.encode(pass2)+"&key="+PostMsgHelper.getPostMsgHelper().key+"&token="+PostMsgHelper.getPostMsgHelper().token);
		if(answer.length()==0)
			return 2;
		else{
			FileHelper.writeFile(FileHelper.getSdCardPath("QuaravexClient/admintemp.xml"), answer);
			String fileName = FileHelper.getSdCardPath("QuaravexClient/admintemp.xml");
			int result = PostMsgHelper.getPostMsgHelper().loadResultforpwchang(fileName,pass);
			return result;
		}
	}
	
	/**
	 * Deletes a message on the server by id, appended as given, and returns the ResultCode or 2 on
	 * an empty reply. Local lists are not changed here. These synchronized static methods share
	 * the class lock, so they run one at a time.
	 */
	public synchronized static int delete_msg(String id){
		String answer = HttpHelper.downString("http://api.backend.example/Apis/Wx/MsgDel.aspx?key="+PostMsgHelper.getPostMsgHelper().key+"&token="+PostMsgHelper.getPostMsgHelper().token+"&MsgId="+id);
		if(answer.length()==0)
			return 2;
		else{
			System.out.println(answer);
			FileHelper.writeFile(FileHelper.getSdCardPath("QuaravexClient/admintemp.xml"), answer);
			String fileName = FileHelper.getSdCardPath("QuaravexClient/admintemp.xml");
			int result = PostMsgHelper.getPostMsgHelper().loadResultforapply(fileName);
			return result;
		}
	}

	public synchronized static int release_msg(String id)
	{
		// Releases a message by id with the same reply handling as delete_msg; local lists are not
		// changed.
		String answer = HttpHelper.downString("http://api.backend.example/Apis/Wx/MsgRelease.aspx?key="+PostMsgHelper.getPostMsgHelper().key+"&token="+PostMsgHelper.getPostMsgHelper().token+"&MsgId="+id);
		if(answer.length()==0)
			return 2;
		else{
			System.out.println(answer);
			FileHelper.writeFile(FileHelper.getSdCardPath("QuaravexClient/admintemp.xml"), answer);
			String fileName = FileHelper.getSdCardPath("QuaravexClient/admintemp.xml");
			int result = PostMsgHelper.getPostMsgHelper().loadResultforapply(fileName);
			return result;
		}
	}
	/*统计*/
	public synchronized static int get_ms(String url,int start)
	{
		// Fetches ten statistics entries from offset start into its own adminMS.xml. flag_2 is
		// cleared before MsgManager loads the file.
		String answer = HttpHelper.downString("http://api.backend.example/Apis/Wx/GetStatistics.aspx?key="+PostMsgHelper.getPostMsgHelper().key+"&token="+PostMsgHelper.getPostMsgHelper().token+"&start="+start+"&count=10");
		System.out.println("统计信息\n"+answer);
		if(answer.length()==0)
			return 2;
		else{
			FileHelper.writeFile(FileHelper.getSdCardPath("QuaravexClient/adminMS.xml"), answer);
			String pa = FileHelper.getSdCardPath("QuaravexClient/adminMS.xml");
			MsgManager.getAdminInstance().setFlag_2(false);
			MsgManager.getAdminInstance().loadMSXml(pa);
		}
		return 0;
	}
	
	/*处理举报*/
	public synchronized static int get_re(String url,int start)
	{
		// Fetches ten reports from offset start into adminRE.xml. flag_3 is cleared before
		// MsgManager loads them, then each file listed in reFiles is downloaded.
		String answer = HttpHelper.downString("http://api.backend.example/Apis/Wx/GetReporting.aspx?key="+PostMsgHelper.getPostMsgHelper().key+"&token="+PostMsgHelper.getPostMsgHelper().token+"&start="+start+"&count=10");
		System.out.println("举报信息\n"+answer);
		if(answer.length()==0)
			return 2;
		else{
			FileHelper.writeFile(FileHelper.getSdCardPath("QuaravexClient/adminRE.xml"), answer);
			String pa = FileHelper.getSdCardPath("QuaravexClient/adminRE.xml");
			MsgManager.getAdminInstance().setFlag_3(false);
			MsgManager.getAdminInstance().loadREXml(pa);
			
			List<ResFile> downlist = MsgManager.getAdminInstance().reFiles;
			for(int i=0;i<downlist.size();i++)
			{
				String path = FileHelper.getSdCardPath("QuaravexClient" + downlist.get(i).getLocalPath());
				File file = new File(path);
				// A file already on disk is not fetched again, and paths that resolve outside
				// QuaravexClient are skipped.
				if(!file.exists() && isInClientFolder(path))
				{
                    HttpHelper.downFileandwrite(downlist.get(i).getUrl(), path);
				}
			}
		}
		return 0;
	}
	
	/**
	 * Downloads each resource to QuaravexClient plus its local path, using the same existence and
	 * folder checks as the report download loop.
	 */
	public synchronized static void down_send_im(List<ResFile> downlist)
	{
			for(int i=0;i<downlist.size();i++)
			{
				String path = FileHelper.getSdCardPath("QuaravexClient" + downlist.get(i).getLocalPath());
				System.out.println(downlist.get(i).getLocalPath());
				File file = new File(path);
				if(!file.exists() && isInClientFolder(path))
				{
                    HttpHelper.downFileandwrite(downlist.get(i).getUrl(), path);
				}
			}

	}
	
	public synchronized static Msg getLatest(){
		// Requests only the first message (start 0, count 1). The reply is written to admin.xml
		// even when empty, and null is returned in that case. If several Msg nodes come back, the
		// last one parsed is returned.
		String url ="http://api.backend.example/Apis/Wx/GetMsg.aspx?key="+PostMsgHelper.getPostMsgHelper().key+"&token="+PostMsgHelper.getPostMsgHelper().token+"&start="+0+"&count=1";
		String my_string = HttpHelper.downString(url);
		String pa = "QuaravexClient/admin.xml";
		FileHelper.writeSdFile(pa, my_string);
		String path = FileHelper.getSdCardPath(pa);
		if(my_string.length()==0){
			return null;
		}else{
			Document dom=XmlHelper.loadDocument(path);  
			Element root=dom.getDocumentElement();
			NodeList tmpMsgArr= XmlHelper.getNodeList((Element)XmlHelper.getSingleNode(root, Tag_Msgs), Tag_Msg);
			Msg msg = null;
			for(int i=0;i<tmpMsgArr.getLength();i++){			
				Element tmpElement=(Element)tmpMsgArr.item(i);			
				Msg tmp=Msg.load(tmpElement);
				msg = tmp;
			}
			return msg;
		}
	}
	
	/**
	 * Copies the shared msg field by field into a new Msg, skipping empty list entries and
	 * swapping video paths for their server paths from local, then files it. isInline "false"
	 * selects not; any other value selects send.
	 */
	public synchronized static void detail(){
		Msg tnew = new Msg();
        Msg tmp = PostMsgHelper.getPostMsgHelper().msg;
        tnew.id = tmp.id;
		tnew.title = tmp.title;
		tnew.ver = tmp.ver;
		tnew.cateId = tmp.cateId;
		tnew.cate2Id = tmp.cate2Id;
		tnew.isInline = tmp.isInline;
		tnew.startTime = tmp.startTime;
		tnew.endTime = tmp.endTime;
		tnew.address = tmp.address;
		tnew.businessInfo = tmp.businessInfo;
		tnew.collectCount = tmp.collectCount;
		tnew.price = tmp.price;
		tnew.praiseCount = tmp.praiseCount;
		tnew.ver = tmp.ver;
		tnew.contents = tmp.contents;
		tnew.releaseTime = tmp.releaseTime;
		tnew.intro = tmp.intro;
		for(int i=0;i<tmp.imgs.size();i++){
			if(tmp.imgs.get(i).length()!=0)
			tnew.imgs.add(tmp.imgs.get(i));
		}
		for(int i=0;i<tmp.imgTags.size();i++){
			if(tmp.imgTags.get(i).length()!=0)
			tnew.imgTags.add(tmp.imgTags.get(i));
		}
		for(int i=0;i<tmp.videos.size();i++){
			System.out.println("shipin----------"+tmp.videos.get(i));
			if(tmp.videos.get(i).length()!=0)
			tnew.videos.add(PostMsgHelper.getPostMsgHelper().local.get(tmp.videos.get(i)));
		}
		for(int i=0;i<tmp.videoTags.size();i++){
			if(tmp.videoTags.get(i).length()!=0)
			tnew.videoTags.add(tmp.videoTags.get(i));
		}
		// A non-empty id marks a message already in a list. AdminHelper's type gives the list (0
		// send, 1 not, 2 search results) and position gives its index.
		if(tnew.id.length() > 0){
			// One opened from search results is replaced in the list that holds it.
			if(AdminHelper.getInstance().getType() == 2){
				// Turns a search hit into its list and index by finding the same entry in send or
				// not. contains and indexOf use equals, so Msg's equality decides the match.
				Msg old = MsgManager.getAdminInstance().admin_search.get(AdminHelper.getInstance().getPosition());
				AdminHelper.getInstance().setType(MsgManager.getAdminInstance().send.contains(old) ? 0 : 1);
				AdminHelper.getInstance().setPosition((AdminHelper.getInstance().getType() == 0 ? MsgManager.getAdminInstance().send
						: MsgManager.getAdminInstance().not).indexOf(old));
			}
			if(AdminHelper.getInstance().getType() == 1){
				int position = AdminHelper.getInstance().getPosition();
				// The old entry is removed and the copy is inserted at the same index. The order
				// is kept if the message stays in its list; if isInline changed, it lands at that
				// index in the other list.
				MsgManager.getAdminInstance().not.remove(position);
				if(tnew.isInline.equals("false")){
					MsgManager.getAdminInstance().not.add(position, tnew);
				}else{
					MsgManager.getAdminInstance().send.add(position, tnew);
				}
			}
			if(AdminHelper.getInstance().getType() == 0){
				int position = AdminHelper.getInstance().getPosition();
				MsgManager.getAdminInstance().send.remove(position);
				if(tnew.isInline.equals("false")){
					MsgManager.getAdminInstance().not.add(position, tnew);
				}else{
					MsgManager.getAdminInstance().send.add(position, tnew);
				}
			}			
		}else{
			// With no id yet, the id and release time are taken from the newest message on the
			// server. If none is returned, nothing is added to any list.
			Msg latest = getLatest();
			System.out.println(tnew.startTime);
			if(latest!=null){
				tnew.id = latest.id;
				tnew.releaseTime = latest.releaseTime;
				String str = tnew.startTime;
				// A trailing space is appended to both start and end times before the copy is
				// stored.
				tnew.startTime = str+" ";
				str = tnew.endTime;
				tnew.endTime = str+" ";
				// Marks the new id with "true" in isin, then inserts the copy at the top of its
				// list.
				MsgManager.getAdminInstance().isin.put(tnew.id, "true");
				if(tnew.isInline.equals("false")){
					MsgManager.getAdminInstance().not.add(0,tnew);
				}else {
					MsgManager.getAdminInstance().send.add(0,tnew);
				}
			}
		}
	}
}
