/*
 * Keeps the postcards and resource-file entries parsed from a catalogue XML in lazily created
 * static instances. loadXml adds each Postcard under Postcards, keeping only the first with a
 * given id through the isin map, and adds every ResFile under ResFiles. The adapter then matches
 * card paths against ResFile local paths to find download URLs. getPostCard and haveOldMsg search
 * postcards by id, and free drops the static instances so the next getter builds a new empty one.
 */
package com.quaravex.common;

import fentavex.android.common.StringHelper;
import fentavex.android.common.XmlHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PostCardManager
{
    private static PostCardManager PostInstance = null;
    /**
     * getLocalInstance and getPostCardInstance each create their own instance, so their lists are
     * separate.
     */
    private static PostCardManager localInstance = null;
    private static PostCardManager PostCardInstance = null;
    private static final String Tag_PostCards = "Postcards";
    private static final String Tag_PostCard = "Postcard";
    private static final String Tag_ResFiles = "ResFiles";
    private static final String Tag_ResFile = "ResFile";
    private static final String Tag_IsRunning = "IsRunning";
    private static final String Tag_IsRunnings = "IsRunnings";
    private static final ArrayList<PostCard> PostCards = null;
    public static PostCardManager getLocalInstance()
    {
        if (localInstance == null)
        {
        	localInstance = new PostCardManager();
        }
        return localInstance;
    }
    public static PostCardManager getPostCardInstance()
    {
        if (PostCardInstance == null)
        {
        	PostCardInstance = new PostCardManager();
        }
        return PostCardInstance;
    }
    /**
     * Kept in order of first appearance; the adapter indexes it by row position.
     */
    public ArrayList<PostCard> postcards = new ArrayList<PostCard>();
    private ArrayList<ResFile> resFiles = new ArrayList<ResFile>();
    /**
     * Holds every id seen across all loadXml calls on this instance, so loading the same document
     * again adds no postcards.
     */
    public HashMap<String, String> isin = new HashMap<String, String>();
    public ArrayList<PostCard> IsRunnings = new ArrayList<PostCard>();
    public ArrayList<ResFile> getResFiles()
    {
        return resFiles;
    }

    public void setResFiles(ArrayList<ResFile> resFiles)
    {
        // Replaces the list reference; the adapter reads it again through getResFiles on each use.
        this.resFiles = resFiles;
    }
    public void loadXml(String doc_PostCards)
    {
        try
        {
        	Document dom = XmlHelper.loadDocument(doc_PostCards);
            //存储所有PostCard
            Element root = dom.getDocumentElement();
            // Any exception stops loading, leaving whatever postcards and ResFiles were added
            // before it.
            NodeList tmpPostCardArr = XmlHelper.getNodeList((Element) XmlHelper.getSingleNode(root, Tag_PostCards), Tag_PostCard);
            for (int i = 0; i < tmpPostCardArr.getLength(); i++)
            {
                Element tmpElement = (Element) tmpPostCardArr.item(i);
                PostCard tmp = PostCard.load(tmpElement);
                // A later Postcard with an id already in isin is ignored, so the first one is
                // kept.
                if(isin.get(tmp.id)==null){
                	isin.put(tmp.id,"true");
                	postcards.add(tmp);
                }
            }
            //存储所有resFiles
            NodeList tmpResFileArr = XmlHelper.getNodeList((Element) XmlHelper.getSingleNode(root, Tag_ResFiles), Tag_ResFile);
            for (int i = 0; i < tmpResFileArr.getLength(); i++)
            {
                Element tmpElement = (Element) tmpResFileArr.item(i);
                ResFile tmp = ResFile.load(tmpElement);
                // ResFile entries are added with no id check, so each call appends all of them.
                resFiles.add(tmp);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 根据id获取postcard，如果没有对应的返回null
     * 
     * @param id
     *            要获取的postcard的id
     * @return
     */
    public PostCard getPostCard(String id)
    {
        // A null or empty id returns null without searching.
        if (!StringHelper.isNullOrEmpty(id))
        {
            for (int i = 0; i < postcards.size(); i++)
            {
                if (id.equals(postcards.get(i).id)){
                	return postcards.get(i);
                }
            }
            return null;
        }
        else
        {
            return null;
        }
    }
    
   public int haveOldMsg(PostCard pc){
	   String id = pc.id; 
	   for (int i=0;i<postcards.size();i++){
		   // Returns the index of the first postcard with the same id, or -1 when none matches.
		   if (postcards.get(i).id.equals(id))return i;
	   }
	   return -1 ;
   }
   
  public static void free(){

       PostInstance = null;
       localInstance= null;
       PostCardInstance = null;
   }
}
