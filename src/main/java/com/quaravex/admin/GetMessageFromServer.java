/*
 * Fetches one message at a time from a server into an XML file, then downloads the resource files
 * referred to by the parsed message, postcard and group lists, writing each under a root folder on
 * the SD card. get() builds a request from the PostMsgHelper key and token and the admin cursor in
 * MsgManager, stores the reply, reloads admin.xml and takes its resource list into downlist. The
 * walk methods step through a manager's list from p_start and match each referenced local path
 * against downlist by exact string equality. They fetch only files that are missing and that
 * resolve inside the root. p_start is shared by four of the walks and is never reset here, so a
 * later walk on the same instance starts where the previous one stopped.
 */
package com.quaravex.admin;

import com.quaravex.common.JoinWiQuan;
import com.quaravex.common.JoinWiQuanManager;
import com.quaravex.common.Msg;
import com.quaravex.common.MsgManager;
import com.quaravex.common.PostCard;
import com.quaravex.common.PostCardManager;
import com.quaravex.common.ResFile;

import fentavex.android.common.FileHelper;
import fentavex.android.common.HttpHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class GetMessageFromServer {
	/**
	 * Resource list read by every download method; it comes from the second constructor or is
	 * replaced by get(), and stays null with the first constructor until get() gets a non-empty
	 * reply.
	 */
	List<ResFile> downlist;
	/**
	 * Local copy of the admin cursor, reread from MsgManager at the start of each get().
	 */
	int start = 0;
	/**
	 * Advanced once per list item by getAllFiles, getFirstImageFile, getGroupImage and
	 * getAllWiQuanFiles, so a call resumes after the last item handled.
	 */
	int p_start = 0;          //appadmin的文件下载序数
	String url;
	String path;
	/**
	 * Position of the postcard image chosen by getFirstImageFile; it keeps its value from one
	 * postcard to the next.
	 */
	int index;
	/**
	 * Last target path worked out for a renamed video; filenewpath does the same for attached
	 * files.
	 */
	String videosnewpath;
	String filenewpath;
	/**
	 * For get(): "key=" is appended straight onto url, so url must already end with its query
	 * separator.
	 */
	public GetMessageFromServer(String url, String path) {
		this.url = url;
		this.path = path;
	}
	/**
	 * For the download walks when the resource list is already known; url and path stay null.
	 */
	public GetMessageFromServer(List<ResFile> resFiles) {
		this.downlist=resFiles;
	}
	/**
	 * Compares canonical paths, so "../" segments in a server path cannot escape the base. The
	 * separator suffix stops a sibling such as "QuaravexClientX" from matching. If resolution fails
	 * this returns false and the file is skipped.
	 */
	private static boolean isUnder(String baseName, String target) {
		try {
			String base = new File(FileHelper.getSdCardPath(baseName)).getCanonicalPath();
			return new File(target).getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Returns 0 when the reply is empty, 1 when the reloaded admin data lists no resource files,
	 * and 2 when there are files to fetch.
	 */
	public synchronized int get() throws InterruptedException {
		start = MsgManager.getAdminInstance().getStart();
		int downFlag = 0;
		String myurl;
		// Asks for a single item at the cursor, e.g. start 4 gives "...&start=4&count=1".
		myurl = url + "key=" + PostMsgHelper.getPostMsgHelper().key
				+ "&" + "token=" + PostMsgHelper.getPostMsgHelper().token
				+ "&start=" + start + "&count=1";
		String xmlstr = null;
		xmlstr = HttpHelper.downString(myurl);
		// The cursor moves past this slot only when a reply came; after an empty one the next call
		// asks for the same slot again.
		if (xmlstr.length() > 0)
			MsgManager.getAdminInstance().setStart(start + 1);
		// The reply is written to path even when empty, so an empty reply replaces the previous
		// contents.
		FileHelper.writeSdFile(path, xmlstr);
		System.out.println(xmlstr);
		if (xmlstr.length() == 0)
			return downFlag;
		// The data is reloaded from the fixed admin.xml under QuaravexClient, which need not be
		// the path just written.
		String fileName = FileHelper.getSdCardPath("QuaravexClient" + "/admin.xml");
		MsgManager.getAdminInstance().setFlag_1(false);
		MsgManager.getAdminInstance().loadXml(fileName);
		// Sorting comes before getResFiles, so downlist reflects the sorted data.
		MsgManager.getAdminInstance().sort();
		downlist=MsgManager.getAdminInstance().getResFiles();
		if(downlist.size()==0)
			downFlag = 1;
		else
			downFlag = 2;
		return downFlag;
	}

	/**
	 * For each post message from p_start, each video path is matched to the first downlist entry
	 * with the same local path. That file is saved in the same folder under the name from
	 * videoTags at the same index, so videos and videoTags must line up. Always returns 0.
	 */
	public synchronized int getAllFiles() {
		String local = null;
		String adminpath=null;
		while (p_start < MsgManager.getPostInstance().msgs.size()) {
			Msg tmp = MsgManager.getPostInstance().msgs.get(p_start);
			for (int i = 0; i < tmp.videos.size(); i++) {
				local = tmp.videos.get(i);
				for (int j = 0; j < downlist.size(); j++) {
					if (local.equals(downlist.get(j).getLocalPath())) {
						adminpath = FileHelper.getSdCardPath("QuaravexClient"
								+ downlist.get(j).getLocalPath());// 写入到文件的本地地址
						// The extension is taken from the last dot of the whole path, e.g. ".mp4"
						// from ".../v/a1.mp4".
						String oritype = adminpath.substring(
								adminpath.lastIndexOf("."), adminpath.length());
						videosnewpath = adminpath.substring(0, adminpath
								.lastIndexOf("/") + 1)
								+ tmp.videoTags.get(i);
						// A tag that already contains the extension is used as is: tag "intro.mp4"
						// keeps ".../v/intro.mp4", while tag "intro" becomes ".../v/intro.mp4" in
						// the else branch.
						if (videosnewpath.contains(oritype)) {
							File videosnew = new File(videosnewpath);
							// An existing file is not fetched again, and a target resolving
							// outside QuaravexClient is skipped without notice.
							if (!videosnew.exists() && isUnder("QuaravexClient", videosnewpath)) {
								HttpHelper.downFileandwrite(downlist.get(j).getUrl(), videosnewpath);
								System.out.println(downlist.get(j).getUrl());
								System.out.println(videosnew.length());
							}
						} else {
							videosnewpath = videosnewpath + oritype;
							File videosnew = new File(videosnewpath);
							if (!videosnew.exists() && isUnder("QuaravexClient", videosnewpath)) {
								HttpHelper.downFileandwrite(downlist.get(j).getUrl(), videosnewpath);
								System.out.println(downlist.get(j).getUrl());
								System.out.println(videosnew.length());
							}
						}
						// Only the first matching entry is used, so duplicates in downlist are not
						// downloaded twice.
						break;
					}
				}
			}


			p_start++;
		}
		return 0;
	}

	/**
	 * For each postcard from p_start, fetches only the card at the first isrunnings entry equal to
	 * "0". If there is no such entry, index keeps its previous value (0 before any match).
	 */
	public synchronized int getFirstImageFile() {
		String local = null;
		String adminpath;
		while (p_start < PostCardManager.getPostCardInstance().postcards.size()) {
			PostCard tmp = PostCardManager.getPostCardInstance().postcards.get(p_start);
			for(int i=0;i<tmp.isrunnings.size();i++)
				if(tmp.isrunnings.get(i).equals("0")){
					index=i;
					break;
				}
			local=tmp.cards.get(index);
			for (int j = 0; j < downlist.size(); j++) {
				if (local.equals(downlist.get(j).getLocalPath())) {
					adminpath = FileHelper.getSdCardPath("QuaravexClient"
							+ downlist.get(j).getLocalPath());// 写入到文件的本地地址
					File firstPostcard = new File(adminpath);
					if (!firstPostcard.exists() && isUnder("QuaravexClient", adminpath)) {
						HttpHelper.downFileandwrite(downlist.get(j).getUrl(), adminpath);
						System.out.println(downlist.get(j).getUrl());
						System.out.println(firstPostcard.length());
					}
					break;
				}
			}
			p_start++;
		}
		return 0;
	}
	/**
	 * id counts from 1, so "1" selects postcards index 0; a non-numeric id throws
	 * NumberFormatException. Every card of that one postcard is fetched, and p_start is left
	 * untouched.
	 */
	public synchronized int getPostCardImageFile(String id) {
		String local = null;
		String adminpath;
		int postCardid=Integer.parseInt(id)-1; 
        PostCard tmp = PostCardManager.getPostCardInstance().postcards.get(postCardid);
		for(int j=0;j<tmp.cards.size();j++){
        local =tmp.cards.get(j);
		for (int i = 0; i < downlist.size(); i++) {
			if (local.equals(downlist.get(i).getLocalPath())) {
				adminpath = FileHelper.getSdCardPath("QuaravexClient"
						+ downlist.get(i).getLocalPath());// 写入到文件的本地地址
				File firstPostcard = new File(adminpath);
				if (!firstPostcard.exists() && isUnder("QuaravexClient", adminpath)) {
					HttpHelper.downFileandwrite(downlist.get(i).getUrl(), adminpath);
					System.out.println(downlist.get(i).getUrl());
					System.out.println(firstPostcard.length());
				}
				break;
			}
		}
		}
		return 0;
	}

	/**
	 * Fetches the single icon of each group from p_start onward.
	 */
	public synchronized int getGroupImage() {
		String local = null;
		String adminpath;
		while (p_start < JoinWiQuanManager.getWiQuanInstance().WiQuanList.size()) {
			JoinWiQuan tmp = JoinWiQuanManager.getWiQuanInstance().WiQuanList.get(p_start);
			 local = tmp.icon; 
			for (int j = 0; j < downlist.size(); j++) {
				if (local.equals(downlist.get(j).getLocalPath())) {
					// Group icons live under QuaravexWiQuan rather than QuaravexClient, and the
					// containment check uses the same root.
					adminpath = FileHelper.getSdCardPath("QuaravexWiQuan"
							+ downlist.get(j).getLocalPath());// 写入到文件的本地地址
					File groupIcon = new File(adminpath);
					if (!groupIcon.exists() && isUnder("QuaravexWiQuan", adminpath)) {
						HttpHelper.downFileandwrite(downlist.get(j).getUrl(), adminpath);
						System.out.println(downlist.get(j).getUrl());
						System.out.println(groupIcon.length());
					}
					break;
				}
			}
			p_start++;
		}
		return 0;
	}
	
	/**
	 * Runs four passes over each WiQuan message. Images and icons are saved at their own local
	 * paths, while videos and files are renamed by videoTags and fileTags as in getAllFiles. Each
	 * tag list must line up index by index with its path list.
	 */
	public synchronized int getAllWiQuanFiles() {
		String local = null;
		String adminpath=null;
		while (p_start < MsgManager.getWiQuanMsgInstance().msgs.size()) {
			Msg tmp = MsgManager.getWiQuanMsgInstance().msgs.get(p_start);
			for (int i = 0; i < tmp.imgs.size(); i++) {
				local = tmp.imgs.get(i);
				for (int j = 0; j < downlist.size(); j++) {
					if (local.equals(downlist.get(j).getLocalPath())) {
						adminpath = FileHelper.getSdCardPath("QuaravexClient"
								+ downlist.get(j).getLocalPath());// 写入到文件的本地地址
						File photo = new File(adminpath);
						if (!photo.exists() && isUnder("QuaravexClient", adminpath)) {
							HttpHelper.downFileandwrite(downlist.get(j).getUrl(), adminpath);
							System.out.println(downlist.get(j).getUrl());
							System.out.println(photo.length());
						}
						break;
					}
				}
			}
			for (int i = 0; i < tmp.videos.size(); i++) {
				local = tmp.videos.get(i);
				for (int j = 0; j < downlist.size(); j++) {
					if (local.equals(downlist.get(j).getLocalPath())) {
						adminpath = FileHelper.getSdCardPath("QuaravexClient"
								+ downlist.get(j).getLocalPath());// 写入到文件的本地地址
						String oritype = adminpath.substring(
								adminpath.lastIndexOf("."), adminpath.length());
						videosnewpath = adminpath.substring(0, adminpath
								.lastIndexOf("/") + 1)
								+ tmp.videoTags.get(i);
						if (videosnewpath.contains(oritype)) {
							File videosnew = new File(videosnewpath);
							if (!videosnew.exists() && isUnder("QuaravexClient", videosnewpath)) {
								HttpHelper.downFileandwrite(downlist.get(j).getUrl(), videosnewpath);
								System.out.println(downlist.get(j).getUrl());
								System.out.println(videosnew.length());
							}
						} else {
							videosnewpath = videosnewpath + oritype;
							File videosnew = new File(videosnewpath);
							if (!videosnew.exists() && isUnder("QuaravexClient", videosnewpath)) {
								HttpHelper.downFileandwrite(downlist.get(j).getUrl(), videosnewpath);
								System.out.println(downlist.get(j).getUrl());
								System.out.println(videosnew.length());
							}
						}
						break;
					}
				}
			}


			// Same rename rule as the videos, written to filenewpath.
			for (int i = 0; i < tmp.files.size(); i++) {
				local = tmp.files.get(i);
				for (int j = 0; j < downlist.size(); j++) {
					if (local.equals(downlist.get(j).getLocalPath())) {
						adminpath = FileHelper.getSdCardPath("QuaravexClient"
								+ downlist.get(j).getLocalPath());// 写入到文件的本地地址
						String oritype = adminpath.substring(
								adminpath.lastIndexOf("."), adminpath.length());
						filenewpath = adminpath.substring(0, adminpath
								.lastIndexOf("/") + 1)
								+ tmp.fileTags.get(i);
						if (filenewpath.contains(oritype)) {
							File filenew = new File(filenewpath);
							if (!filenew.exists() && isUnder("QuaravexClient", filenewpath)) {
								HttpHelper.downFileandwrite(downlist.get(j).getUrl(), filenewpath);
								System.out.println(downlist.get(j).getUrl());
								System.out.println(filenew.length());
							}
						} else {
							filenewpath = filenewpath + oritype;
							File filenew = new File(filenewpath);
							if (!filenew.exists() && isUnder("QuaravexClient", filenewpath)) {
								HttpHelper.downFileandwrite(downlist.get(j).getUrl(), filenewpath);
								System.out.println(downlist.get(j).getUrl());
								System.out.println(filenew.length());
							}
						}
						break;
					}
				}
			}
			// Icons keep their server-given local path, with no renaming.
			for (int i = 0; i < tmp.icons.size(); i++) {
				local = tmp.icons.get(i);
				for (int j = 0; j < downlist.size(); j++) {
					if (local.equals(downlist.get(j).getLocalPath())) {
						adminpath = FileHelper.getSdCardPath("QuaravexClient"
								+ downlist.get(j).getLocalPath());// 写入到文件的本地地址
						File icon = new File(adminpath);
						if (!icon.exists() && isUnder("QuaravexClient", adminpath)) {
							HttpHelper.downFileandwrite(downlist.get(j).getUrl(), adminpath);
							System.out.println(downlist.get(j).getUrl());
							System.out.println(icon.length());
						}
						break;
					}
				}
			}
			// Moved on only after all four passes, so a message is never half-handled across
			// calls.
			p_start++;
		}
		return 0;
	}
	
}
