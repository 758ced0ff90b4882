/*
 * Holds lists of messages, resource files, statistics and reports parsed from XML or JSON files.
 * It offers several independent shared instances (search, local, post, favorites, admin and
 * others), each created on first request and each keeping its own lists. The loader methods append
 * parsed items to the lists and set flag_1, flag_2 or flag_3 once they add something. The sort
 * methods reorder a list newest first by its time string. Category views are cached copies of msgs
 * built on demand, and getRes groups the sorted reports by message id within runs that share the
 * first ten characters of addtime.
 */
package com.quaravex.common;

import fentavex.android.common.DateTimeHelper;
import fentavex.android.common.FileHelper;
import fentavex.android.common.JsonHelper;
import fentavex.android.common.StringHelper;
import fentavex.android.common.XmlHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MsgManager {

	private static MsgManager searchInstance = null;
	private static MsgManager localInstance = null;
	private static MsgManager postInstance = null;
	private static MsgManager favoritesInstance = null;
	private static MsgManager adminInstance = null;
	
	private static MsgManager wiQuanMsgInstance = null;
	private static MsgManager showTypeInstance = null;
	
	private static final String Tag_Msgs = "Msgs";
	private static final String Tag_Msg = "Msg";
	private static final String Tag_ResFiles = "ResFiles";
	private static final String Tag_ResFile = "ResFile";
	private static final String Tag_Re = "Report";
	private static final String Tag_Res = "Reports";
	private static final String Tag_MS = "MsgStatistic";
	private static final String Tag_MSs = "MsgStatistics";
	
	public int getReport_start() {
		return report_start;
	}


	public void setReport_start(int report_start) {
		this.report_start = report_start;
	}


	public int getSend_start() {
		return send_start;
	}


	public void setSend_start(int send_start) {
		this.send_start = send_start;
	}


	public int getStart() {
		return start;
	}


	public void setStart(int start) {
		this.start = start;
	}


	private boolean first=true;
	/**
	 * flag_1, flag_2 and flag_3 turn true when loadXml or loadWiQuanXml, loadMSXml and loadREXml
	 * add an item; nothing here resets them.
	 */
	private boolean flag_1=false;
	
	public boolean isFirst() {
		return first;
	}


	public void setFirst(boolean first) {
		this.first = first;
	}


	public boolean isFlag_1() {
		return flag_1;
	}


	public void setFlag_1(boolean flag_1) {
		this.flag_1 = flag_1;
	}


	public boolean isFlag_2() {
		return flag_2;
	}


	public void setFlag_2(boolean flag_2) {
		this.flag_2 = flag_2;
	}


	public boolean isFlag_3() {
		return flag_3;
	}


	public void setFlag_3(boolean flag_3) {
		this.flag_3 = flag_3;
	}


	private boolean flag_2=false;
	private boolean flag_3=false;
	public int start=0;
	public int send_start=0;
	public int report_start =0;
	
	
	/**
	 * Seen-id set used by loadXml: it maps each loaded message id to "true" so repeated ids are
	 * skipped; clear() leaves it intact.
	 */
	public HashMap<String, String> isin = new HashMap<String, String>();
	public ArrayList<Msg> msgs = new ArrayList<Msg>();
	private ArrayList<ResFile> resFiles = new ArrayList<ResFile>();
	
	private String currCategory = "-1"; // all
	private volatile boolean isInitCategory = false;
	private ArrayList<Msg> categoryMsgs = new ArrayList<Msg>();
	
	/**
	 * Filter value matched against cate2Id in initCategory2; unlike currCategory it has no
	 * show-all value.
	 */
	private String currCategory2 = "1";
	private volatile boolean isInitCategory2 = false;
	private ArrayList<Msg> categoryMsgs2 = new ArrayList<Msg>();
	
	public ArrayList<Msg> send = new ArrayList<Msg>();
	public ArrayList<Msg> not = new ArrayList<Msg>();
	public ArrayList<Msg> admin_search = new ArrayList<Msg>();
	public ArrayList<MsgS> admin_ms = new ArrayList<MsgS>();
	public ArrayList<Report> admin_re = new ArrayList<Report>();
	public ArrayList<Reports> admin_res = new ArrayList<Reports>();
	/**
	 * Running totals filled by loadMSXml: the sum of every sendcount and the sum of every
	 * sendsize, which MsgS.load has already divided by 1024; they grow across calls.
	 */
	public long time = 0;
	public long size = 0;
	public ArrayList<ResFile> reFiles = new ArrayList<ResFile>();
	public ArrayList<ResFile> sendFiles = new ArrayList<ResFile>();
	
	/**
	 * Counters filled by the message loaders: slot 0 counts every added message, and the slot
	 * equal to the parsed cateId counts that category, so cateId must parse to 0 through 6.
	 */
	public int[] num = new int[7];
	public ArrayList<ResFile> getSendFiles() {
		return sendFiles;
	}


	public void setSendFiles(ArrayList<ResFile> sendFiles) {
		this.sendFiles = sendFiles;
	}


	/**
	 * Resets the message lists and counters but not isin, reFiles, sendFiles or the admin lists,
	 * so loadXml still skips ids it saw before.
	 */
	public void clear() {
		msgs.clear();
		send.clear();
		not.clear();
		resFiles.clear();
		for(int i=0 ; i<7 ; i++)
			num[i] = 0;
	}
	
	public void clearFile()
	{
		resFiles.clear();
	}
	
	/**
	 * Each getter creates its own instance on first call; the seven instances share no lists.
	 */
	public static MsgManager getSearchInstance() {
		if (searchInstance == null) {
			searchInstance = new MsgManager();
		}
		return searchInstance;
	}

	public static MsgManager getLocalInstance() {
		if (localInstance == null) {
			localInstance = new MsgManager();
		}
		return localInstance;
	}

	public static MsgManager getPostInstance() {
		if (postInstance == null) {
			postInstance = new MsgManager();
		}
		return postInstance;
	}
	
	public static MsgManager getWiQuanMsgInstance() {
		if (wiQuanMsgInstance == null) {
			wiQuanMsgInstance = new MsgManager();
		}
		return wiQuanMsgInstance;
	}
	

	public static MsgManager getFavoritesInstance() {
		if (favoritesInstance == null) {
			favoritesInstance = new MsgManager();
		}
		return favoritesInstance;
	}
	public static MsgManager getAdminInstance() {
		if (adminInstance == null) {
			adminInstance = new MsgManager();
		}
		return adminInstance;
	}

	
	public static MsgManager getShowTypeInstance() {
		if (showTypeInstance == null) {
			showTypeInstance = new MsgManager();
		}
		return showTypeInstance;
	}

	
	public ArrayList<ResFile> getResFiles() {
		return resFiles;
	}

	public void setResFiles(ArrayList<ResFile> resFiles) {
		this.resFiles = resFiles;
	}
	
	public String getCurrCategory() {
		return currCategory;
	}
	
	public String getCurrCategory2() {
		return currCategory2;
	}
	

	/**
	 * Rebuilds categoryMsgs only when the value actually changes; setting the same category keeps
	 * the cached list.
	 */
	public void setCurrCategory(String currCategory) {
		if(!this.currCategory.equals(currCategory))
		{
			this.currCategory = currCategory;
			System.out.println("Category:"+this.currCategory);
			isInitCategory = false;
			initCategory();
		}
	}
	
	/**
	 * Always rebuilds categoryMsgs2, even when the value is unchanged.
	 */
	public void setCurrCategory2(String currCategory2) {
		this.currCategory2 = currCategory2;
		isInitCategory2 = false;
		initCategory2();
	}
	
	/**
	 * categoryMsgs is a snapshot of msgs. Messages added later appear only after
	 * reloadCategoryMsgs() or a category change.
	 */
	private void initCategory() {
		isInitCategory = true;
		categoryMsgs.clear();
		if (currCategory.equals("-1")) {
			categoryMsgs.addAll(msgs);
		} else {
			for (int i = 0; i < msgs.size(); i++) {
				// A message whose cateId is null never matches, because equals is called on
				// currCategory.
				if (currCategory.equals(msgs.get(i).cateId)) {
					categoryMsgs.add(msgs.get(i));
				}
			}
		}
	}
	
	private void initCategory2() {
		isInitCategory2 = true;
		categoryMsgs2.clear();
		for (int i = 0; i < msgs.size(); i++) {
			if (currCategory2.equals(msgs.get(i).cate2Id)) {
				// Keeps a message only if the user preference for its cateId, read through
				// isLikeItem, is on.
				if (isLikeItem(msgs.get(i)))
					categoryMsgs2.add(msgs.get(i));
			}
		}
	}

	/**
	 * Only msgs is taken from the parsed copy; other lists stay as they are, and a null parse
	 * result leaves msgs unchanged.
	 */
	public void loadJson(String fileName) {
		String json = FileHelper.readFileString(fileName);
		MsgManager tmp = JsonHelper.parseObject(json, MsgManager.class);
		if (tmp != null) {
			this.msgs = tmp.msgs;
		}
	}

	/**
	 * Writes the whole instance as JSON, so loadJson can later restore its msgs list.
	 */
	public synchronized void saveJson(String fileName) {
		FileHelper.writeFile(fileName, JsonHelper.toJson(this));
	}
	
	public void loadXml(String fileName) {
		try {
			Document dom = XmlHelper.loadDocument(fileName);
			Element root = dom.getDocumentElement();
			Element tmpMsgsNode = (Element) XmlHelper.getSingleNode(root, Tag_Msgs);
			NodeList tmpMsgArr = XmlHelper.getNodeList(tmpMsgsNode, Tag_Msg);
			for (int i = 0; i < tmpMsgArr.getLength(); i++) {
				Element tmpElement = (Element) tmpMsgArr.item(i);
				Msg tmp = Msg.load(tmpElement);
				// Duplicate ids are skipped before any list or counter changes.
				if(isin.get(tmp.id)==null){
				isin.put(tmp.id,"true");
					// An isInline of "true" puts the message in send, any other value in not;
					// every new message also goes into msgs.
					if(tmp.isInline.equals("true"))
					  send.add(tmp);
					else
						not.add(tmp);
				  msgs.add(tmp);
				  flag_1 = true;
				  num[0]++;
				  num[StringHelper.toInt(tmp.cateId)]++;
				}
			}
			Element tmpResFilesNode = (Element) XmlHelper.getSingleNode(root, Tag_ResFiles);
			NodeList tmpResFileArr = XmlHelper.getNodeList(tmpResFilesNode, Tag_ResFile);
			for (int i = 0; i < tmpResFileArr.getLength(); i++) {
				Element tmpElement = (Element) tmpResFileArr.item(i);
				ResFile tmp = ResFile.load(tmpElement);
				resFiles.add(tmp);
			}
		} catch (Exception e) {
			// Failures are printed and swallowed; items added before the failure stay in the
			// lists.
			e.printStackTrace();
		}
	
	}
	
	
	
	/**
	 * Same as loadXml, except that messages are neither checked against isin nor split into send
	 * and not, so loading the same file twice adds each message twice.
	 */
	public void loadWiQuanXml(String fileName) {
		try {
			Document dom = XmlHelper.loadDocument(fileName);
			Element root = dom.getDocumentElement();
			Element tmpMsgsNode = (Element) XmlHelper.getSingleNode(root, Tag_Msgs);
			NodeList tmpMsgArr = XmlHelper.getNodeList(tmpMsgsNode, Tag_Msg);
			for (int i = 0; i < tmpMsgArr.getLength(); i++) {
				Element tmpElement = (Element) tmpMsgArr.item(i);
				Msg tmp = Msg.load(tmpElement);
				 msgs.add(tmp);
				  flag_1 = true;
				  num[0]++;
				  num[StringHelper.toInt(tmp.cateId)]++;
				}
			Element tmpResFilesNode = (Element) XmlHelper.getSingleNode(root, Tag_ResFiles);
			NodeList tmpResFileArr = XmlHelper.getNodeList(tmpResFilesNode, Tag_ResFile);
			for (int i = 0; i < tmpResFileArr.getLength(); i++) {
				Element tmpElement = (Element) tmpResFileArr.item(i);
				ResFile tmp = ResFile.load(tmpElement);
				resFiles.add(tmp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	
	/**
	 * Loads statistics into admin_ms and their resource files into sendFiles; flag_2 turns true
	 * once a statistic is read.
	 */
	public void loadMSXml(String fileName) {
		try {
			Document dom = XmlHelper.loadDocument(fileName);
			Element root = dom.getDocumentElement();
			Element tmpMsgsNode = (Element) XmlHelper.getSingleNode(root, Tag_MSs);
			NodeList tmpMsgArr = XmlHelper.getNodeList(tmpMsgsNode, Tag_MS);
			for (int i = 0; i < tmpMsgArr.getLength(); i++) {
				Element tmpElement = (Element) tmpMsgArr.item(i);
				MsgS tmp = MsgS.load(tmpElement);
				admin_ms.add(tmp);
				time = time + tmp.sendcount;
				size = size + tmp.sendsize;
				flag_2 = true;
			}
			
			Element tmpResFilesNode = (Element) XmlHelper.getSingleNode(root, Tag_ResFiles);
			NodeList tmpResFileArr = XmlHelper.getNodeList(tmpResFilesNode, Tag_ResFile);
			for (int i = 0; i < tmpResFileArr.getLength(); i++) {
				Element tmpElement = (Element) tmpResFileArr.item(i);
				ResFile tmp = ResFile.load(tmpElement);
				sendFiles.add(tmp);
			}
			} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Loads reports into admin_re and their resource files into reFiles; flag_3 turns true once a
	 * report is read.
	 */
	public void loadREXml(String fileName) {
		try {
			Document dom = XmlHelper.loadDocument(fileName);
			Element root = dom.getDocumentElement();
			Element tmpMsgsNode = (Element) XmlHelper.getSingleNode(root, Tag_Res);
			NodeList tmpMsgArr = XmlHelper.getNodeList(tmpMsgsNode, Tag_Re);
			for (int i = 0; i < tmpMsgArr.getLength(); i++) {
				Element tmpElement = (Element) tmpMsgArr.item(i);
				Report tmp = Report.load(tmpElement);
				admin_re.add(tmp);
				flag_3 = true;
			}
			
			
			Element tmpResFilesNode = (Element) XmlHelper.getSingleNode(root, Tag_ResFiles);
			NodeList tmpResFileArr = XmlHelper.getNodeList(tmpResFilesNode, Tag_ResFile);
			for (int i = 0; i < tmpResFileArr.getLength(); i++) {
				Element tmpElement = (Element) tmpResFileArr.item(i);
				ResFile tmp = ResFile.load(tmpElement);
				reFiles.add(tmp);
			}
			} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Sorts the reports, then groups them. Each report whose flag is true starts a group, and the
	 * inner scan pulls in later reports with the same mid, clearing their flag so the outer loop
	 * skips them. Example: sorted A(mid 7), B(mid 9), C(mid 7) with the same ten-character prefix
	 * give one group of A and C and one of B. admin_res is rebuilt on each call.
	 */
	public List<Reports>  getRes()
	{
		sort3();
		admin_res.clear();
		for(int i=0;i<admin_re.size();i++){
			Report tmp1 = admin_re.get(i);
			if(tmp1.flag){
			Reports tmp2 = new Reports();
			tmp2.addtime = tmp1.addtime;
			tmp2.img = tmp1.img;
			tmp2.content = tmp1.content;
			tmp2.title = tmp1.title;
			String time = tmp1.addtime.substring(0, 10);
			tmp2.reports.add(tmp1);
			tmp2.mid = tmp1.mid;
			tmp1.flag =false;
			// Type 32 is counted in slot 4; any other type indexes num directly by its parsed
			// value.
			int slot = StringHelper.toInt(tmp1.type);
			if(slot == 32)
				slot=4;
			tmp2.num[slot]++;
			for(int j=i+1;j<admin_re.size();j++){
				Report tmp3 = admin_re.get(j);
				// The scan stops at the first report whose first ten addtime characters differ, so
				// only reports adjacent after sort3 can join the group.
				if(tmp3.addtime.substring(0, 10).equals(time)==false)
					break;
				if(tmp1.mid.equals(tmp3.mid)){
					tmp2.count ++;
					admin_re.get(j).flag=false;
					tmp2.reports.add(tmp3);
					int nextSlot = StringHelper.toInt(tmp3.type);
					if(nextSlot == 32)
						nextSlot=4;
					tmp2.num[nextSlot]++;
				}			
			}
			// Only the group leader's flag is restored; merged reports keep flag false.
			tmp1.flag = true;
			admin_res.add(tmp2);
			}
		}	
		return admin_res;
	}
	/**
	 * Returns the first message with this id, or null for a null or empty id or when nothing
	 * matches.
	 */
	public Msg getMsg(final String id) {
		if (!StringHelper.isNullOrEmpty(id)) {
			for (int i = 0; i < msgs.size(); i++) {
				if (id.equals(msgs.get(i).id)) {
					return msgs.get(i);
				}
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Acts on the instance it is called on. Only the first matching id is removed.
	 */
	public void delPostMsgById(final String id){
		for (int i = 0; i < msgs.size(); i++) {
			if(msgs.get(i).id.equals(id)){
				msgs.remove(i);
				break ;
			}
		}
	}
	
	/**
	 * Works on the favorites instance whichever instance it is called on, and removes only the
	 * first match.
	 */
	public void delFavoritesMsgById(final String id){
		for (int i = 0; i < MsgManager.getFavoritesInstance().msgs.size(); i++) {
			if(MsgManager.getFavoritesInstance().msgs.get(i).id.equals(id)){
				MsgManager.getFavoritesInstance().msgs.remove(i);
				break ;
			}
		}
	}
	
/**
 * Removes every favorite whose cate2Id equals cate2; walking from the end keeps the indices of
 * unvisited items valid after each removal.
 */
public void delFavoritesAllMsgById(final String cate2){
		
		int size = MsgManager.getFavoritesInstance().msgs.size();
		for(int i=size-1 ; i>=0 ; i--)
		 {
			 if(MsgManager.getFavoritesInstance().msgs.get(i).cate2Id.equals(cate2))
				 MsgManager.getFavoritesInstance().msgs.remove(i);
		 }
	}
	
	public int getNewCount() {
		int count = 0;
		for (int i = 0; i < msgs.size(); i++) {
			if (msgs.get(i).isNew) {
				count++;
			}
		}
		return count;
	}
	
	public ArrayList<Msg> getCategoryMsgs() {
		if (!isInitCategory) {
			initCategory();
		}
		return categoryMsgs;
	}
	public ArrayList<Msg> getCategoryMsgs2() {
		if (!isInitCategory2) {
			initCategory2();
		}
		return categoryMsgs2;
	}
	
	public void reloadCategoryMsgs() {
		initCategory();
	}
	
	public void reloadCategoryMsgs2() {
		initCategory2();
	}
	
	/**
	 * The first message with the same id decides: the result is true only if its ver also matches,
	 * and no id match gives false.
	 */
	public boolean haveThisMsg(Msg tt) {
		String id = tt.id;
		String ver = tt.ver;
		for (int i = 0; i < msgs.size(); i++) {
			if (msgs.get(i).id.equals(id)) {
				return msgs.get(i).ver.equals(ver);
			}
		}
		return false;
	}
	
	/**
	 * Returns the index of the first message with the same id, or -1.
	 */
	public int haveOldMsg(Msg tt) {
		String id = tt.id;
		for (int i = 0; i < msgs.size(); i++) {
			if (msgs.get(i).id.equals(id)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Removes each message for which TimeHelper.dateContrast(endTime) returns true, walking
	 * backwards so removals don't shift unvisited items.
	 */
	public void cleanPastDate(){
		TimeHelper timeHelp = new TimeHelper();
		int size = msgs.size();
		for(int i=size-1 ; i>=0 ; i--)
		{
			if(timeHelp.dateContrast(msgs.get(i).endTime))
				msgs.remove(i);
		}
	}
	
	/**
	 * Maps categories 1 to 6 to AppConfig preference flags; any other number gives false, and a
	 * non-numeric cateId makes Integer.parseInt throw.
	 */
	public boolean isLikeItem(Msg item){
		int cate = Integer.parseInt(item.cateId);
		switch(cate){
		case 1:
				return AppConfig.getInstance().like_eat;
		case 2:
			return AppConfig.getInstance().like_fun;
		case 3:
			return AppConfig.getInstance().like_go;
		case 4:
			return AppConfig.getInstance().like_xx;
		case 5:
			return AppConfig.getInstance().like_shop;
		case 6:
			return AppConfig.getInstance().like_gy;
		default:
			return false;
		}
		
	}


	/**
	 * Insertion sort, newest first by releaseTime. Each dated message goes before the first entry
	 * that is undated or older, so equal times keep their order and undated messages end up last
	 * in input order. Example: times t1, none, t3, t2 with t3 > t1 > t2 end as t3, t1, t2, none.
	 * An exception is printed and leaves msgs as it was.
	 */
	public void sort() {

		try {
			List<Msg> tmpMsgs = new ArrayList<Msg>();
			for (Msg msg : msgs) {
				Date date = DateTimeHelper.toDataTime(msg.releaseTime);
				if (date == null) {
					tmpMsgs.add(msg);
					continue;
				}
				int index = 0;
				for (int i = 0; i < tmpMsgs.size(); i++) {
					Msg tmpMsg = tmpMsgs.get(i);
					Date tmpDate = DateTimeHelper.toDataTime(tmpMsg.releaseTime);
					if (tmpDate == null) {
						index = i;
						break;
					}
					if (date.after(tmpDate)) {
						index = i;
						break;
					}
					
					index = i+1;
				}
				tmpMsgs.add(index, msg);
			}
			msgs.clear();
			msgs.addAll(tmpMsgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same ordering as sort, applied to admin_ms, but any exception propagates to the caller.
	 */
	public void sort2() {

			List<MsgS> tmpMsgs = new ArrayList<MsgS>();
			for (MsgS msg : admin_ms) {
				Date date = DateTimeHelper.toDataTime(msg.releaseTime);
				if (date == null) {
					tmpMsgs.add(msg);
					continue;
				}
				int index = 0;
				for (int i = 0; i < tmpMsgs.size(); i++) {
					MsgS tmpMsg = tmpMsgs.get(i);
					Date tmpDate = DateTimeHelper.toDataTime(tmpMsg.releaseTime);
					if (tmpDate == null) {
						index = i;
						break;
					}
					if (date.after(tmpDate)) {
						index = i;
						break;
					}
					
					index = i+1;
				}
				tmpMsgs.add(index, msg);
			}
			admin_ms.clear();
			admin_ms.addAll(tmpMsgs);
	}
	
	/**
	 * Same ordering as sort, applied to admin_re by addtime; getRes calls it first so its prefix
	 * scan sees reports in this order.
	 */
	public void sort3() {

		List<Report> tmpMsgs = new ArrayList<Report>();
		for (Report msg : admin_re) {
			Date date = DateTimeHelper.toDataTime(msg.addtime);
			if (date == null) {
				tmpMsgs.add(msg);
				continue;
			}
			int index = 0;
			for (int i = 0; i < tmpMsgs.size(); i++) {
				Report tmpMsg = tmpMsgs.get(i);
				Date tmpDate = DateTimeHelper.toDataTime(tmpMsg.addtime);
				if (tmpDate == null) {
					index = i;
					break;
				}
				if (date.after(tmpDate)) {
					index = i;
					break;
				}
				
				index = i+1;
			}
			tmpMsgs.add(index, msg);
		}
		admin_re.clear();
		admin_re.addAll(tmpMsgs);
	}
	
	/**
	 * Drops the post, local and favorites instances so that their next getter builds an empty one;
	 * the other four instances are kept.
	 */
	public static void free() {
		postInstance = null;
		localInstance = null;
		favoritesInstance = null;
	}
}
