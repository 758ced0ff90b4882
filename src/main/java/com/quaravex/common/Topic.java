/*
 * Builds a topic (id, type, title) and its ordered options from XML. load(String) parses text to a
 * DOM document and passes the root element to load(Element). That method reads the three fields,
 * then builds each Option child of the Options element through Option.load and appends it in
 * document order.
 */
package com.quaravex.common;

import fentavex.android.common.XmlHelper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Topic {
	private static final String Tag_TopicId = "Id";
	private static final String Tag_TopicType = "Type";
	private static final String Tag_TopicTitle = "Title";
	private static final String Tag_Option = "Option";
	private static final String Tag_Options = "Options";

	public String topicid="";
	public String topictype="";
	public String topictitle="";

	public ArrayList<Option> options=new ArrayList<Option>();
	
	 public static Topic load(String data)
	    {
	            Topic tmp = new Topic();
	            try
	            {
	                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	                // A null or malformed data string is caught below, returning a topic with
	                // empty fields and no options.
	                ByteArrayInputStream xmlstream = new ByteArrayInputStream(data.getBytes());
	                Document dom = db.parse(xmlstream);
	                Element r = dom.getDocumentElement();
	                tmp = Topic.load(r);
	            }
	            catch (Exception e) {e.printStackTrace();}
	            return tmp;
	        
	    }
	  static Topic load(Element r)
	    {
	        Topic tmp = new Topic();
	        // An exception midway keeps the fields and options read before it; later ones stay
	        // empty.
	        try 
	        {
	            tmp.topicid = XmlHelper.getSingleNodeContent(r, Tag_TopicId);
	            tmp.topictype = XmlHelper.getSingleNodeContent(r, Tag_TopicType);
	            tmp.topictitle = XmlHelper.getSingleNodeContent(r, Tag_TopicTitle);
	            
	            Element elmOptions=(Element)XmlHelper.getSingleNode(r, Tag_Options);
	            // A topic without an Options element is returned with an empty options list and is
	            // not treated as an error.
	            if (elmOptions == null) {return tmp;}
	            NodeList options = XmlHelper.getNodeList(elmOptions, Tag_Option);
	            for (int i = 0; i < options.getLength(); i++)
	            {
	                Element option = (Element)options.item(i);
	                Option opt=Option.load(option);
	                tmp.options.add(opt);               
	            }
	            

	        } catch (Exception e) { e.printStackTrace(); }
	        return tmp;
	    }
	
	
	
	
}
