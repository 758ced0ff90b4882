/*
 * Reads a questionnaire XML into static fields: its id, its title and a list of Topic objects
 * built from the Topics/Topic elements. A second loadXml overload takes an already parsed document
 * and reads only ResultCode. All state is static, so every instance and caller sees the same
 * values.
 */
package com.quaravex.common;

import fentavex.android.common.XmlHelper;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class QuestionManager
{
    private static QuestionManager QuestionInstance = null;
    private static final String Tag_ResultCode = "ResultCode";

    private static final String Tag_QuestionnaireId = "QuestionnaireId";
    private static final String Tag_Title = "Title";
    private static final String Tag_Topics = "Topics";
    private static final String Tag_Topic = "Topic";
    
    public static QuestionManager getQuestionInstance()
    {
        if (QuestionInstance == null)
        {
        	QuestionInstance = new QuestionManager();
        }
        return QuestionInstance;
    }
    /**
     * Static, so these values persist across instances until a later load replaces them.
     */
    public static String resultCode;
    public static String questionnaireId;
    public static String title;
    /**
     * Only appended to, in document order, by loadXml(String) and never cleared here.
     */
    public static ArrayList<Topic> Topics = new ArrayList<Topic>();
    public static ArrayList<Option> options = new ArrayList<Option>();
    public void loadXml(String doc_question)
    {
        try
        {
        	Document dom = XmlHelper.loadDocument(doc_question);
            //存储 QuestionnaireId 和 Title
            Element root = dom.getDocumentElement();

           

            // If either lookup throws, the catch ends the load, so the topic loop is skipped and
            // Topics keeps its earlier contents.
            questionnaireId = XmlHelper.getSingleNode(root, Tag_QuestionnaireId).getTextContent();
            title = XmlHelper.getSingleNode(root, Tag_Title).getTextContent();
            
            //存储所有Topic
            NodeList tmpTopicArr = XmlHelper.getNodeList((Element) XmlHelper.getSingleNode(root, Tag_Topics), Tag_Topic);
            // Each Topic element is turned into a Topic by Topic.load and added to the shared
            // list.
            for (int i = 0; i < tmpTopicArr.getLength(); i++)
            {
                Element tmpElement = (Element) tmpTopicArr.item(i);
                Topic tmp = Topic.load(tmpElement);
                Topics.add(tmp);
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Reads only ResultCode from an already parsed document. Without a document or a ResultCode
     * it is "1", the request's error.
     */
    public void loadXml(Document dom)
    {
        resultCode = "1";
        try
        {
        	resultCode = XmlHelper.getSingleNode(dom.getDocumentElement(), Tag_ResultCode).getTextContent();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
