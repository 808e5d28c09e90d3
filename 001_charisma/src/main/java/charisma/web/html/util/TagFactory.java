/*
 * Turns a DOM element subtree into a tree of Tag objects, copying each element's attributes and
 * the given CSS map onto its Tag. createTag walks the tree breadth-first, dropping whitespace-only
 * text and, on request, invisible elements. createTagInstance picks the Tag class by element name:
 * only when merge is set do table-related, font and img elements get their own classes, and img
 * tags also receive the protocol, server, port and context root held by the factory.
 */
package charisma.web.html.util;

import charisma.TextNode;
import charisma.sys.common.StringHelper;
import charisma.sys.exception.CharismaException;
import charisma.web.html.merger.tags.MgColTag;
import charisma.web.html.merger.tags.MgImgTag;
import charisma.web.html.merger.tags.MgTableTag;
import charisma.web.html.merger.tags.MgTdTag;
import charisma.web.html.merger.tags.MgThTag;
import charisma.web.html.merger.tags.MgTrTag;
import charisma.web.html.tags.AbstractTag;
import charisma.web.html.tags.FontTag;
import charisma.web.html.tags.Tag;
import charisma.web.html.tags.TagImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class TagFactory
{
    private String protocol = "http";
    private String server = "localhost";
    private int port = 8080;
    private String contextRoot = "";
    /**
     * Read on every createTagInstance call, so setMerge changes the classes built by later calls;
     * the four-argument constructor leaves it false.
     */
    private boolean merge = false;

    public TagFactory(String protocol, String server, int port, String contextRoot){
    	this.protocol = protocol;
    	this.server = server;
    	this.port = port;
    	this.contextRoot = contextRoot;
    }

    public TagFactory(String protocol, String server, int port, String contextRoot, boolean merge){
    	this.protocol = protocol;
    	this.server = server;
    	this.port = port;
    	this.contextRoot = contextRoot;
    	this.merge = merge;
    }
    
	private Tag createTagWithAttributes(Element element, Map cssMap)
	{
		Tag t = createTagInstance(element.getNodeName());

		NamedNodeMap attrs = element.getAttributes();
		Node attr;
		for(int i=attrs.getLength()-1; i>=0; i--)
		{
			attr = attrs.item(i);
			t.setAttribute(attr.getNodeName(), attr.getNodeValue());
		}
		t.setCssMap(cssMap);
		return t;
	}

	public Tag createTag(Element element, Map cssMap, boolean visibleOnly) throws CharismaException
	{
		Tag head = createTagWithAttributes(element, cssMap);
		// When visibleOnly is false, visibility is never checked and every tag is kept. When true,
		// an invisible root gives null.
		if(visibleOnly && !head.isVisible())
			return null;

		// elemList holds built Tags and tagList the DOM Elements they came from, index for index;
		// children are appended while the loop runs, so the lists act as a breadth-first queue
		// with no recursion.
		List elemList = new ArrayList();
		List tagList = new ArrayList();
		elemList.add(head);
		tagList.add(element);

		for(int i=0; i<elemList.size(); i++)
		{
			Tag curTag = (Tag) elemList.get(i);
			Element curElem = (Element) tagList.get(i);

			Node n;
			NodeList nl = curElem.getChildNodes();
			for(int j=0, len=nl.getLength(); j<len; j++)
			{
				n = nl.item(j);
				if (n instanceof Text)
				{
					// Text is trimmed, so whitespace-only runs between tags vanish and the outer
					// spaces of real text are lost; for example "  a;nbsp;b " becomes a text node
					// "a b".
					String text = ((Text) n).getData().trim();
					if (text == null || text.length() <= 0) // 忽略标签间的空格
						continue;
					text = StringHelper.replace(text, HTMLConstants.NBSP_REPLACER, " "); // restore the replaced "&nbsp;"
					curTag.appendChild(new TextNode(text));
				}
				else if(n instanceof Element)
				{
					Element e = (Element)n;
					Tag t = createTagWithAttributes(e, cssMap);
					// A rejected child is never queued, so its whole subtree is skipped, not just
					// the element itself.
					if(!visibleOnly || t.isVisible())
					{
						elemList.add(t);
						tagList.add(e);
						curTag.appendChild(t);
					}
				}
			}
		}
		return head;
	}

	/**
	 * Names are compared case-insensitively; any other name, or any name when merge is off, gives
	 * a TagImpl that keeps the name exactly as given.
	 */
	public Tag createTagInstance(String elementName)
	{
		AbstractTag t = null;
		if (merge)
		{
			if(elementName.equalsIgnoreCase(HTMLTagNames.TAG_TABLE))
			{
				t = new MgTableTag();
			}
			else if(elementName.equalsIgnoreCase(HTMLTagNames.TAG_TR))
			{
				t = new MgTrTag();
			}
			else if(elementName.equalsIgnoreCase(HTMLTagNames.TAG_TD))
			{
				t = new MgTdTag();
			}
			else if(elementName.equalsIgnoreCase(HTMLTagNames.TAG_TH))
			{
				t = new MgThTag();
			}
			else if(elementName.equalsIgnoreCase(HTMLTagNames.TAG_COL))
			{
				t = new MgColTag();
			}											
			else if(elementName.equalsIgnoreCase(HTMLTagNames.TAG_FONT))
			{
				t = new FontTag();
			}
			else if(elementName.equalsIgnoreCase(HTMLTagNames.TAG_IMG))
			{
				MgImgTag imgTag = new MgImgTag();
				imgTag.setProtocal(this.protocol);
				imgTag.setServer(this.server);
				imgTag.setPort(this.port);
				imgTag.setContextRoot(this.contextRoot);
				t = imgTag;
			}
			else
			{
				TagImpl impl = new TagImpl();
				impl.setTagName(elementName);
				t = impl;
			}
		} 
		else
		{
			TagImpl impl = new TagImpl();
			impl.setTagName(elementName);
			t = impl;
		}
		return t;
	}

	public void setMerge(boolean merge)
	{
		this.merge = merge;
	}
}
