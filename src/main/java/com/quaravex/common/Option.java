/*
 * Holds one option's id and contents text, which load reads from the Id and Contents children of
 * an XML element.
 */
package com.quaravex.common;

import fentavex.android.common.XmlHelper;

import org.w3c.dom.Element;

public class Option {
	private static final String Tag_OptionId = "Id";
	private static final String Tag_Contents = "Contents";
	
	private String optionId;
	private String contents;
	public String getOptionId() {
		return optionId;
	}
	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}
	public String getContents() {
		return contents;
	}
	public void setContents(String contents) {
		this.contents = contents;
	}
	
	/**
	 * Exceptions are swallowed, so any field not read stays null and the object is still returned.
	 */
	public static Option load(Element option) {
		Option tmp = new Option();
		try {
			tmp.setOptionId(XmlHelper.getSingleNodeContent(option, Tag_OptionId));
			tmp.setContents(XmlHelper.getSingleNodeContent(option, Tag_Contents));
		} catch (Exception e) {}
		return tmp;
	}
}
