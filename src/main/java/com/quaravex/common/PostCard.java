/*
 * Turns one postcard XML element into a PostCard that holds an id, a name, a recommend flag and
 * two lists filled in document order: card image paths and per-card running flags. load(String)
 * parses text, with DOCTYPE declarations turned off where the parser allows it, and passes the
 * root element to load(Element), which reads the Cards/Card and IsRunnings/IsRunning children.
 * loadFirstImg later uses both lists to pick one card and caches its decoded bitmap for
 * getFirstImg. The public index field keeps the chosen card position between calls.
 */
package com.quaravex.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import fentavex.android.common.FileHelper;
import fentavex.android.common.StringHelper;
import fentavex.android.common.XmlHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PostCard
{
    /**
     * Element names looked up under a postcard element; Card and IsRunning are the items nested
     * inside Cards and IsRunnings.
     */
    private static final String Tag_Id = "Id";
    private static final String Tag_Name = "Name";
    private static final String Tag_IsRecommend = "IsRecommend";
    private static final String Tag_Cards = "Cards";
    private static final String Tag_Card = "Card";
    private static final String Tag_IsRunning = "IsRunning";
    private static final String Tag_IsRunnings = "IsRunnings";
    
    /**
     * These start as empty strings and load(Element) replaces them with whatever XmlHelper returns
     * for each tag.
     */
    public String id = "";
    public String name = "";
    public String isrecommend = "";
    public String isrunning="";
    public boolean isNew=false;
    /**
     * loadFirstImg reads cards and isrunnings by shared position, so entry i of one is taken to
     * describe entry i of the other.
     */
    public ArrayList<String> cards = new ArrayList<String>();
    public ArrayList<String> isrunnings = new ArrayList<String>();
    
    /**
     * Stays null until a decode succeeds, so loadFirstImg keeps retrying on each call until then.
     */
    private Bitmap firstImg = null;
    
    /**
     * Loads the preview bitmap at most once; after a successful decode later calls return at once.
     * The card chosen is the first whose isrunnings entry is "0" among the entries that have a
     * card. If there is none, the current value of index is used: 0 at first, or whatever an
     * earlier call left.
     */
    public void loadFirstImg(String rootPath)
    {
        if (firstImg == null && cards != null)
        {
            if (cards.size() > 0)
            {
            	// The loop is bounded by both sizes so get(i) stays in range for both lists; e.g.
            	// cards [a,b,c] and isrunnings ["1","0"] stop at i=1 and pick b.
            	for(int i = 0;i<isrunnings.size() && i<cards.size();i++){
            		if(isrunnings.get(i).equals("0")){
            			index = i;
            			break;
            		}
            	}
                // The card path is appended straight to rootPath and then mapped onto the SD card
                // by FileHelper.
                String filePath = FileHelper.getSdCardPath(rootPath+cards.get(index));
                File file = new File(filePath);
                // Files over 204800 bytes are skipped without decoding, so firstImg stays null and
                // the size check runs again next call; File.length is 0 for a missing file, so
                // that case goes on to the decode.
                if (file.length()>200*1024){
                	Log.d("test", "[loadFirstImg()] 文件太大："+filePath);
                	return;
                }
                try
                {
                    BitmapFactory.Options op = new BitmapFactory.Options();   
                    op.outHeight = 300;   
                    op.outWidth = 400;   
                    // decodeFile returns null for a missing or undecodable file, which leaves
                    // firstImg null just like a failure.
                    firstImg = BitmapFactory.decodeFile(filePath,op);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    public void loadFirstImg()
    {
        // The root is joined directly to the card path, e.g. "//QuaravexClient//" + "a.jpg".
        loadFirstImg("//QuaravexClient//");
    }
    
    public Bitmap getFirstImg()
    {
        return firstImg;
    }
    /**
     * tmp is created before the try, so any parse failure returns an empty PostCard rather than
     * null.
     */
    public static PostCard load(String s_PostCard)
    {
        PostCard tmp = new PostCard();
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
            try
            {
                // With this feature on, a document that contains any DOCTYPE fails to parse and
                // the empty PostCard is returned.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (Exception e)
            {
                // 解析器不支持该特性时按默认设置解析
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            // getBytes uses the platform default charset, so the bytes handed to the parser depend
            // on that setting.
            ByteArrayInputStream bais = new ByteArrayInputStream(s_PostCard.getBytes());
            Document dom = builder.parse(bais);
            Element root = dom.getDocumentElement();
            tmp = load(root);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return tmp;
    }
    /**
     * PostCardManager.loadXml calls this for each Postcard element; an exception partway leaves
     * the fields read so far and is only printed.
     */
    static PostCard load(Element elm)
    {
        PostCard tmp = new PostCard();
        try
        {
            tmp.id = XmlHelper.getSingleNodeContent(elm, Tag_Id);
            tmp.name = XmlHelper.getSingleNodeContent(elm, Tag_Name);
            tmp.isrecommend = XmlHelper.getSingleNodeContent(elm,Tag_IsRecommend);
            // Without a Cards element the cards list stays empty.
            Element elmImgs = (Element)XmlHelper.getSingleNode(elm, Tag_Cards);
            if (elmImgs != null)
            {
                NodeList imgs = XmlHelper.getNodeList(elmImgs, Tag_Card);
                for (int i = 0; i < imgs.getLength(); i++)
                {
                    String img = imgs.item(i).getTextContent();
                    // Blank Card entries are dropped, so cards holds only non-empty paths.
                    if (!StringHelper.isNullOrEmpty(img))
                    {
                        tmp.cards.add(img);
                    }
                }
            }
            Element elmisrunning = (Element)XmlHelper.getSingleNode(elm, Tag_IsRunnings);
            if (elmisrunning != null)
            {
                NodeList isrunnings = XmlHelper.getNodeList(elmisrunning, Tag_IsRunning);
                for (int i = 0; i < isrunnings.getLength(); i++)
                {
                    String isrunning = isrunnings.item(i).getTextContent();
                    // Blanks are dropped here independently of cards, so the two lists line up by
                    // position only while neither has dropped an earlier entry.
                    if (!StringHelper.isNullOrEmpty(isrunning))
                    {
                        tmp.isrunnings.add(isrunning);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return tmp;
    }
    
    /**
     * Starts at 0 and is only changed by loadFirstImg, which keeps the last chosen position.
     */
    public int index;
    

}
