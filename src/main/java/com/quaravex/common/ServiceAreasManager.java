/*
 * Keeps one lazily created shared manager whose list gathers service areas from a response
 * document. loadXml finds the ServiceAreas element under the root and appends one ServiceAreas per
 * ServiceArea child.
 */
package com.quaravex.common;

import fentavex.android.common.XmlHelper;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServiceAreasManager {
	
	private static final String Tag_ServiceAreas = "ServiceAreas";
	private static final String Tag_ServiceArea = "ServiceArea";
    private static ServiceAreasManager ServiceAreasInstance = null;
    
    public ArrayList<ServiceAreas> ServiceAreaList=new ArrayList<ServiceAreas>(); 
    
    public ArrayList<ServiceAreas> getServiceAreaList() {
		return ServiceAreaList;
	}
	public void setServiceAreaList(ArrayList<ServiceAreas> serviceAreaList) {
		ServiceAreaList = serviceAreaList;
	}
	public static ServiceAreasManager getServiceAreaInstance()
    {
        // Created on the first call; later calls return the same instance and its accumulated
        // list.
        if(ServiceAreasInstance == null)
        {
        	ServiceAreasInstance = new ServiceAreasManager();
        }
        return ServiceAreasInstance;
    }
	
	 public void loadXml(Document dom)
	    {
	    	// Any exception is printed and ends the loop; areas added before it stay in the list.
	    	try
	    	{
	            Element root = dom.getDocumentElement();
	            Element areasNode = (Element)XmlHelper.getSingleNode(root, Tag_ServiceAreas);
	            
	            NodeList tmpServiceAreaArr = XmlHelper.getNodeList(areasNode, Tag_ServiceArea);
	            for(int i=0;i<tmpServiceAreaArr.getLength();i++)
	            {
	                Element tmpElement = (Element)tmpServiceAreaArr.item(i);
	                ServiceAreas tmp = ServiceAreas.load(tmpElement);
	                // Entries are appended and never cleared, so loading two documents keeps both
	                // sets, duplicates included.
	                ServiceAreaList.add(tmp);
	            }
	    	}
	    	catch(Exception e){e.printStackTrace();}
	    	
	    }

}
