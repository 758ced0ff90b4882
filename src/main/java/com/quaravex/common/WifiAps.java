/*
 * Holds one Wi-Fi access point record as strings: id, SSID, coordinates, place type, address and
 * description. load(String) parses XML text into a DOM document and hands its root element to
 * load(Element), which copies each matching child element's text; WifiApsManager calls
 * load(Element) directly for each entry.
 */
package com.quaravex.common;

import fentavex.android.common.XmlHelper;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WifiAps {

	private static final String Tag_Id = "Id";
	private static final String Tag_Address = "Address";
	private static final String Tag_Description = "Description";
	private static final String Tag_Lng = "Lng";
	private static final String Tag_Lat = "Lat";
	private static final String Tag_PlaceTypeId = "PlaceTypeId";
	private static final String Tag_Ssid = "Ssid";
	
	public String id="";
	public String ssid="";
	public String lng="";
	public String lat="";
	public String placeTypeId ="";
	public String address ="";
	public String description="";
	
	public static WifiAps load(String data)
	{
			WifiAps tmp = new WifiAps();
			try {
				DocumentBuilder db = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				// Parse failures, including null data, are printed and leave the caller with an
				// all-empty record.
				ByteArrayInputStream xmlstream = new ByteArrayInputStream(data.getBytes());
				Document dom = db.parse(xmlstream);
				
				Element r = dom.getDocumentElement();
				tmp = WifiAps.load(r);
				
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			return tmp;
	}
	
	/**
	 * Fields are read in a fixed order; if one lookup throws, the fields after it remain empty
	 * strings.
	 */
	static WifiAps load(Element r)
	{
		WifiAps tmp = new WifiAps();
		try {
			tmp.id = XmlHelper.getSingleNodeContent(r, Tag_Id);
			tmp.ssid = XmlHelper.getSingleNodeContent(r, Tag_Ssid);
			tmp.lng = XmlHelper.getSingleNodeContent(r, Tag_Lng);
			tmp.lat = XmlHelper.getSingleNodeContent(r, Tag_Lat);
			tmp.placeTypeId = XmlHelper.getSingleNodeContent(r, Tag_PlaceTypeId);
			tmp.address = XmlHelper.getSingleNodeContent(r, Tag_Address);
			tmp.description = XmlHelper.getSingleNodeContent(r, Tag_Description);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmp;
	}
}
