/*
 * Static values shared across the app: relative paths for the cached XML and JSON data files, the
 * server host and port, a global message list, and the running and connection-status flags.
 */
package com.quaravex.common;

import java.util.ArrayList;

public class DataHelper {
	/**
	 * These use the same "//QuaravexClient//" form as the AppConfig path, which is resolved through
	 * FileHelper.getSdCardPath.
	 */
	public static final String FilePath_PostXml = "//QuaravexClient//msgs.xml";
	public static final String FilePath_JoinWiQuanXml = "//QuaravexClient//joinwiquan.xml";
	public static final String FilePath_WiQuanMsgXml = "//QuaravexClient//WiQuanMsg.xml";
	public static final String FilePath_QuestionnaireXml = "//QuaravexClient//QuestionNaire.xml";
	public static final String FilePath_PostCardXml = "//QuaravexClient//postcard.xml";

	public static final String FilePath_LocalJson = "//QuaravexClient//datas.json";
	public static final String FilePath_FavoritesJson = "//QuaravexClient//favorites.json";
	public static final String FilePath_WiQuanJson = "//QuaravexClient//wiquans.json";
	public static final String FilePath_WiQuanMsgJson = "//QuaravexClient//wiMsgdatas.json";

	public static final String FilePath_wiMsgXml = "//QuaravexClient//wiMsg.xml";

	/**
	 * Neither the port nor the host is final, so an assignment anywhere changes the address for
	 * every later reader.
	 */
	public static int serverPort = 8880;
	public static String serverHost = "192.168.43.1";

	/**
	 * One list instance shared by every class that references DataHelper.msgsList.
	 */
	public static ArrayList<Msg> msgsList = new ArrayList<Msg>();

	public static boolean isAppRunning = false;

	/**
	 * Starts at 0; other code assigns its values.
	 */
	public static int connectStatus = 0;
}
