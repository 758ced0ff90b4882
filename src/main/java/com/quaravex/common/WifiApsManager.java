/*
 * Collects Wi-Fi access points from a response document into a lazily created shared manager.
 * loadXml locates the WifiAps element under the root and turns each WifiAp child into a WifiAps
 * record.
 */
package com.quaravex.common;

import fentavex.android.common.XmlHelper;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WifiApsManager {

	private static final String Tag_WifiAps = "WifiAps";
	private static final String Tag_WifiAp = "WifiAp";
    private static WifiApsManager wifiApsInstance = null;
    
    public ArrayList<WifiAps> WifiApList=new ArrayList<WifiAps>(); 
    
    public ArrayList<WifiAps> getWifiApList() {
		return WifiApList;
	}

	public void setWifiApList(ArrayList<WifiAps> wifiApList) {
		WifiApList = wifiApList;
	}

	/**
	 * Made on the first call; every later call returns the same manager with its accumulated list.
	 */
	public static WifiApsManager getWifiInstance()
    {
        if(wifiApsInstance == null)
        {
        	wifiApsInstance = new WifiApsManager();
        }
        return wifiApsInstance;
    }
    
    public void loadXml(Document dom)
    {
    	try
    	{
            Element root = dom.getDocumentElement();
            Element apsNode = (Element)XmlHelper.getSingleNode(root, Tag_WifiAps);
            
            NodeList tmpWiFiApArr = XmlHelper.getNodeList(apsNode, Tag_WifiAp);
            for(int i=0;i<tmpWiFiApArr.getLength();i++)
            {
                Element tmpElement = (Element)tmpWiFiApArr.item(i);
                WifiAps tmp = WifiAps.load(tmpElement);
                // Appends without clearing, so repeated loads add to earlier entries; an exception
                // ends the loop but keeps records already added.
                WifiApList.add(tmp);
            }
    	}catch(Exception e){e.printStackTrace();}
    	
    }
}
