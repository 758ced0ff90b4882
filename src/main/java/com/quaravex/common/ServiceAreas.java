/*
 * Holds one service area as plain strings for id, name, longitude, latitude and place type.
 * load(String) parses XML text into a DOM document and hands its root to load(Element), which
 * copies the matching child elements' text into a new instance; the manager calls load(Element)
 * directly for each area node.
 */
package com.quaravex.common;

import fentavex.android.common.XmlHelper;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ServiceAreas {

	private static final String Tag_Id = "Id";
	private static final String Tag_Name = "Name";
	private static final String Tag_Lng = "Lng";
	private static final String Tag_Lat = "Lat";
	private static final String Tag_PlaceTypeId = "PlaceTypeId";
	
	public String id="";
	public String name=""; 
	public String lng=""; 
	public String lat=""; 
	public String placeTypeId=""; 

	public static ServiceAreas load(String data)
	{

			ServiceAreas tmp = new ServiceAreas();
			try {
				DocumentBuilder db = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				// A null data string throws here and is caught, so the caller gets the empty
				// instance built above.
				ByteArrayInputStream xmlstream = new ByteArrayInputStream(data.getBytes());
				Document dom = db.parse(xmlstream);
				
				Element r = dom.getDocumentElement();
				tmp = ServiceAreas.load(r);
				
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			// On any parse failure this is the empty instance, with every field still an empty
			// string.
			return tmp;
		
	}
	/**
	 * Package-private; lng and lat stay as text, with no numeric parsing or range check.
	 */
	static ServiceAreas load(Element r)
	{
		ServiceAreas tmp = new ServiceAreas();
		try {
			tmp.id = XmlHelper.getSingleNodeContent(r, Tag_Id);
			tmp.name = XmlHelper.getSingleNodeContent(r, Tag_Name);
			tmp.lng = XmlHelper.getSingleNodeContent(r, Tag_Lng);
			tmp.lat = XmlHelper.getSingleNodeContent(r, Tag_Lat);
			tmp.placeTypeId = XmlHelper.getSingleNodeContent(r, Tag_PlaceTypeId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmp;
	}
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getPlaceTypeId() {
		return placeTypeId;
	}
	public void setPlaceTypeId(String placeTypeId) {
		this.placeTypeId = placeTypeId;
	}
	
}
