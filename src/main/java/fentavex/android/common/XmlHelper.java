/*
 * Loads an XML file into a DOM and reads elements from it by tag name. Each step passes null
 * onward on failure: loadDocument returns null if parsing throws, getRoot and getNodeList return
 * null for null input, and getSingleNodeContent turns that into an empty string. A missing file or
 * tag therefore yields "" rather than an exception. getTagXml works the other way, wrapping text
 * in a matching open and close tag.
 */
package fentavex.android.common;

import java.io.File;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlHelper {
	public static Document loadDocument(String path){
		Document dom = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			File fileXml = new File(path);
			dom = db.parse(fileXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dom;
		
	}
	
	public static Element getRoot(Document doc){
		if(doc == null)
			return null;
		return doc.getDocumentElement();
	}
	
	public static Element getRoot(String path){
		return getRoot(loadDocument(path));
	}
	
	public static String getSingleNodeContent(Element root, String tag) {
		Node node = getSingleNode(root, tag);
		return node == null ? "" : node.getTextContent();
	}
	
	public static Node getSingleNode(Element root, String tag) {
		NodeList tmp = getNodeList(root, tag);
		// Takes the first match in document order, and any later elements with the same tag are
		// ignored.
		return (tmp != null && tmp.getLength() > 0) ? tmp.item(0) : null;
	}
	
	public static NodeList getNodeList(Element root, String tag) {
		if (root == null || tag == null || tag.length() <= 0) {	
			return null;
		}
		return root.getElementsByTagName(tag);
	}
	
	public static String getTagXml(String tagName, String textContents){
		// Both %1$s uses take the tag name, so ("a", "b") gives "<a>b</a>". The text is inserted
		// as is, without escaping.
		return String.format(Locale.CHINA, "<%1$s>%2$s</%1$s>", tagName, textContents);
	}
}
