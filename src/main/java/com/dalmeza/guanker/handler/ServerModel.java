/*
 * Holds the server addresses that the account manager checks before treating a user as logged in,
 * and builds them from an XML server list. getServers walks the document with a pull parser,
 * copying attributes of the CCS, CMS, PORTAL and USER_INFO elements into one new model, and
 * returns it when the SERVER_LIST element closes. Null input, a parse or read failure, or a
 * document that ends without closing SERVER_LIST gives null.
 */
package com.dalmeza.guanker.handler;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ServerModel
{
    private String sipHost = null;
    private String sipsPort = null;
    private String sipPort = null;
    private String cms = null;
    private String portal = null;
    private String scId = null;

    public String getSipHost()
    {
        return sipHost;
    }

    public void setSipHost(String sipHost)
    {
        this.sipHost = sipHost;
    }

    public String getSipsPort()
    {
        return sipsPort;
    }

    public void setSipsPort(String sipsPort)
    {
        this.sipsPort = sipsPort;
    }

    public String getSipPort()
    {
        return sipPort;
    }

    public void setSipPort(String sipPort)
    {
        this.sipPort = sipPort;
    }

    public String getCms()
    {
        return cms;
    }

    public void setCms(String cms)
    {
        this.cms = cms;
    }

    public String getPortal()
    {
        return portal;
    }

    public void setPortal(String portal)
    {
        this.portal = portal;
    }

    public String getScId()
    {
        return scId;
    }

    public void setScId(String scId)
    {
        this.scId = scId;
    }

    public boolean isValid()
    {
        // Needs SIP host, SIP port, CMS URL and ScId; sipsPort and portal may be missing. Each
        // value comes from an XML attribute, so an absent attribute leaves its field null and the
        // model invalid.
        return !(sipHost == null || sipPort == null || cms == null || scId == null);
    }

    /**
     * Example: SERVER_LIST containing CCS with Host and SipPort, CMS with URL and USER_INFO with
     * ScId yields a valid model whose sipsPort and portal are null.
     */
    public static ServerModel getServers(String xml)
    {
        if (xml == null)
            return null;
        ServerModel servers =new ServerModel();
        XmlPullParser parser = Xml.newPullParser();
        try
        {
            parser.setInput(new StringReader(xml));
            int eventCode = parser.getEventType();
            while (eventCode != XmlPullParser.END_DOCUMENT)
            {
                switch (eventCode)
                {
                    case XmlPullParser.START_DOCUMENT: // 文档开始事件
                        break;
                    case XmlPullParser.START_TAG: // 开始元素事件
                        String name = parser.getName();
                        // SERVER_LIST carries no attributes that are read; it matters only at its
                        // end tag.
                        if (name.equals("SERVER_LIST"))
                        {
                        }
                        else if (name.equals("CCS"))
                        {
                            // A repeated element overwrites the earlier values, so the last one
                            // wins.
                            servers.setSipHost(parser.getAttributeValue(null, "Host"));
                            servers.setSipsPort(parser.getAttributeValue(null, "SipsPort"));
                            servers.setSipPort(parser.getAttributeValue(null, "SipPort"));
                        }
                        else if (name.equals("CMS"))
                        {
                            servers.setCms(parser.getAttributeValue(null,"URL"));
                        }
                        else if (name.equals("PORTAL"))
                        {
                            servers.setPortal(parser.getAttributeValue(null,"URL"));
                        }
                        else if (name.equals("USER_INFO"))
                        {
                            servers.setScId(parser.getAttributeValue(null,"ScId"));
                        }
                        break;
                    case XmlPullParser.END_TAG: // 结束元素事件
                        // Returning here ignores everything after the list; matching elements that
                        // appear before this end tag are read wherever they sit.
                        if (parser.getName().equals("SERVER_LIST"))
                        {
                            return servers;
                        }
                        break;
                }
                eventCode = parser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Reached after an exception or when the document ends without a SERVER_LIST end tag.
        return null;
    }
}
