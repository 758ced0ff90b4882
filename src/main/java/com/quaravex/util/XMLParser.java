package com.quaravex.util;

import fentavex.android.common.HttpHelper;
import fentavex.android.common.XmlHelper;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Fetches an XML reply over HTTP and reads it.
 */
public class XMLParser {

	/**
	 * The reply body, or "" when the request fails.
	 */
	public String getXmlFromUrl(String url) {
		return HttpHelper.downString(url);
	}

	/**
	 * Null when xml is null, empty or not well-formed.
	 */
	public Document getDomElement(String xml) {
		if (xml == null || xml.length() <= 0) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {
				// the parser does not know the feature: parse with its defaults
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Text of the first element named tag under item, or "" when there is none.
	 */
	public String getValue(Element item, String tag) {
		return XmlHelper.getSingleNodeContent(item, tag);
	}
}
