/*
 * Parses a response read from a stream, which is one header line of "key:value" pairs separated by
 * semicolons followed by a body of raw bytes. load reads the header up to a newline, and splitArg
 * then stores each pair in keyVal and sets statusCode, type and size from their keys. readPacket
 * then reads exactly size bytes into datas. Subclasses see every pair through processPrivate, and
 * getVal returns "" for any absent key.
 */
package com.quaravex.common.protocol;

import fentavex.android.common.StringHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class Response {
	public static final String Key_StatusCode = "statuscode";
	public static final String Key_Type = "type";
	public static final String Key_Size = "size";
	public static final int StatusCode_Ok = 200;
	public static final int StatusCode_NotFound = 404;
	public static final int StatusCode_Error = 400;
	public static final int Type_Msg = 0;
	public static final int Type_File = 1;
	public static final int Type_PostMsg = 2;
	public static final int Type_PostUpdate = 3;
	public static final int Type_Disconnect = 4;

	/**
	 * Stays StatusCode_Error until a statuscode pair is parsed.
	 */
	private int statusCode = StatusCode_Error;
	private int type = Type_Msg;
	private int size = 0;
	private byte[] datas = null;
	private String command = "";
	protected HashMap<String, String> keyVal = new HashMap<String, String>();

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public byte[] getDatas() {
		return datas;
	}

	public void setDatas(byte[] datas) {
		this.datas = datas;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void load(InputStream inputStream) throws IOException {
		command = readLine(inputStream);
		splitArg();
		// Runs after splitArg because size comes from the header; without a size key size stays 0
		// and datas becomes null.
		datas = readPacket(inputStream, size);
	}

	public String getVal(String key) {
		if (key == null || key.length() <= 0) {
			return "";
		}

		if (!keyVal.containsKey(key)) {
			return "";
		}

		return keyVal.get(key);
	}

	// header line has the form "key:value;key:value;..."
	private void splitArg() {
		String[] args = command.split(";");
		for (int i = 0; i < args.length; i++) {
			// Limit 2 keeps later colons in the value, so "type:a:b" gives key "type" and value
			// "a:b"; pieces without a colon or with an empty key are skipped.
			String[] kv = args[i].split(":", 2);
			if (kv.length < 2 || kv[0].length() <= 0) {
				continue;
			}

			initCommon(kv[0], kv[1]);
		}
	}

	private void initCommon(String key, String val) {
		// A repeated key overwrites the earlier value, both here and in the parsed fields.
		keyVal.put(key, val);
		if (Key_StatusCode.equals(key)) {
			statusCode = StringHelper.toInt(val, StatusCode_Error);
		} else if (Key_Type.equals(key)) {
			type = StringHelper.toInt(val, Type_Msg);
		} else if (Key_Size.equals(key)) {
			size = StringHelper.toInt(val, 0);
		}

		// Called for every pair, including the three common keys, after the common fields are set.
		processPrivate(key, val);
	}

	protected void processPrivate(String key, String val) {

	}

	/**
	 * Reads one byte at a time so nothing past the newline is consumed, and each byte becomes one
	 * char; the newline is dropped, and at stream end the text read so far is returned, or "" if
	 * none.
	 */
	public static String readLine(InputStream inputStream) throws IOException {
		String str = "";
		byte[] buffer = new byte[1];
		while (inputStream.read(buffer) != -1) {
			if ((char) buffer[0] == '\n') {
				break;
			}

			str += (char) buffer[0];
		}

		return str;
	}

	public static byte[] readPacket(InputStream inputStream, int size)
			throws IOException {
		if (size > 0) {
			byte[] buffer = new byte[1024];
			int sum = 0;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
			while (true) {
				// Caps each read at the bytes still owed, so with size 2500 the reads are at most
				// 1024, 1024 and 452, and the following message is left unread.
				int len = inputStream.read(buffer, 0, Math.min(buffer.length, size - sum));
				// If the stream ends early, the returned array is shorter than size.
				if (len == -1) {
					break;
				}
				outputStream.write(buffer, 0, len);
				sum += len;
				if (sum >= size) {
					break;
				}
			}

			return outputStream.toByteArray();
		}

		// A size of zero or less yields null rather than an empty array.
		return null;
	}
}
